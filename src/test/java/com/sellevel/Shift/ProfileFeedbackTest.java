/*
 * Drives the settings screens under Robolectric to check the profile and feedback pages end to
 * end. openSettings builds the main activity, taps its settings menu item and keeps the resulting
 * preferences controller in a field. openProfile, openFeedback and click all act on that
 * controller, so openSettings must run first in each test. Subscription clicks start services that
 * only execute when ServiceRunner runs them, and a stub Shift server answers them once it is
 * started. Feedback rows are checked by their text and by the intents they start, and the package
 * manager shadow decides which apps appear installed.
 */
package com.sellevel.Shift;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.ServiceRunner;
import stubs.ShiftServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileFeedbackTest {
    /**
     * Address typed into the profile and looked up on the stub server; the subscribe click only
     * sends a request once the email field holds it.
     */
    private static final String EMAIL = "ann@example.com";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until the profile test starts the stub server, which is why tearDown checks it
     * before stopping.
     */
    private ShiftServer server;
    /**
     * Preferences controller shared by openProfile, openFeedback and click; set by openSettings.
     */
    private ActivityController<ActivityPreferences> settings;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // Runs for every test, whether or not a server was started.
        AppState.reset();
    }

    /**
     * Runs every task queued on the main looper, so posted work such as fragment transactions has
     * finished before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityPreferences openSettings() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Lets the main screen finish its posted start-up work before the menu is used.
        idle();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The preferences activity is built from the intent the menu click started, so it receives
        // whatever extras the app put on it.
        settings = Robolectric.buildActivity(ActivityPreferences.class,
                shadowOf(main).getNextStartedActivity()).setup();
        return settings.get();
    }

    private ActivityController<ActivityPreferencesProfile> openProfile() {
        settings.get().findViewById(R.id.textview_profile).performClick();
        Intent next = shadowOf(settings.get()).getNextStartedActivity();
        // Pauses settings as the platform would when another activity covers it; the profile test
        // later resumes it to come back.
        settings.pause();
        return Robolectric.buildActivity(ActivityPreferencesProfile.class, next).setup();
    }

    /**
     * Resets toasts first so toasted() sees only what this click produced, then runs any service
     * the click started so the server round trip completes before returning.
     */
    private void toggle(CheckBox box) {
        ShadowToast.reset();
        box.performClick();
        ServiceRunner.runStartedServices();
    }

    private boolean toasted(int text) {
        return ShadowToast.showedToast(app.getString(text));
    }

    @Test
    public void profileKeepsNameAndEmailAndTheSubscriptionFollowsTheServer() {
        openSettings();
        ActivityController<ActivityPreferencesProfile> profile = openProfile();
        EditText email = (EditText) profile.get().findViewById(R.id.edittext_email);
        CheckBox subscribe = (CheckBox) profile.get().findViewById(R.id.checkbox_subscribe);
        // A plain click rather than toggle: with the email empty the box must stay unchecked, the
        // email field shows the prompt error, and no service is run.
        subscribe.performClick();
        assertFalse(subscribe.isChecked());
        assertEquals(app.getString(R.string.preferences_enter_email_to_subscribe), email.getError());

        ((EditText) profile.get().findViewById(R.id.edittext_name)).setText("Ann Lee");
        email.setText(EMAIL);
        // No server is listening yet, so the request fails, the box stays unchecked, and both the
        // unavailable and the failure toasts appear.
        toggle(subscribe);
        assertFalse(subscribe.isChecked());
        assertTrue(toasted(R.string.server_is_temporarily_unavailable) && toasted(R.string.subscribtion_failed));

        // Once the stub listens on this port, the same click subscribes the address.
        server = ShiftServer.start(18092);
        toggle(subscribe);
        assertTrue(server.isSubscribed(EMAIL));
        assertTrue(subscribe.isChecked());
        assertTrue(toasted(R.string.you_are_subscribed_to_mailing_list));
        // Closes the profile fully and resumes settings, so reopening it reads the saved name and
        // email from scratch.
        profile.pause().stop().destroy();
        settings.resume();

        profile = openProfile();
        subscribe = (CheckBox) profile.get().findViewById(R.id.checkbox_subscribe);
        assertEquals("Ann Lee", ((TextView) profile.get().findViewById(R.id.edittext_name)).getText().toString());
        assertEquals(EMAIL, ((TextView) profile.get().findViewById(R.id.edittext_email)).getText().toString());
        // On reopening, the box starts unchecked and only becomes checked after the started check
        // service runs against the server, so its state comes from the server rather than from the
        // earlier click.
        assertFalse(subscribe.isChecked());
        ServiceRunner.runStartedServices();
        assertTrue(subscribe.isChecked());

        // Clicking the now-checked box cancels the subscription on the server.
        toggle(subscribe);
        assertFalse(server.isSubscribed(EMAIL));
        assertFalse(subscribe.isChecked());
        assertTrue(toasted(R.string.your_subscription_was_cancelled));
    }

    /**
     * Clicks the settings row with the given view id and idles so the fragment transaction
     * commits. It then returns the view of the fragment tagged "feedback"; if no such fragment was
     * added, the call chain throws a null pointer.
     */
    private View openFeedback(int type) {
        settings.get().findViewById(type).performClick();
        idle();
        return settings.get().getSupportFragmentManager().findFragmentByTag("feedback").getView();
    }

    /**
     * Label text, a bar, then the ViewTexts rendering of the rows; compared against texts(), whose
     * first id is the label.
     */
    private String shown(View feedback) {
        return ((TextView) feedback.findViewById(R.id.label)).getText() + "|"
                + ViewTexts.of(feedback.findViewById(R.id.recyclerview_feedback));
    }

    /**
     * Each string followed by a bar: ids whose texts are "A" and "B" give "A|B|", and no ids give
     * an empty string.
     */
    private String texts(int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(app.getString(id)).append('|');
        }
        return out.toString();
    }

    @Test
    public void eachFeedbackTypeShowsItsLabelAndRows() {
        openSettings();
        assertEquals(texts(R.string.we_would_love_to_know_etc, R.string.rate_us, R.string.contact_the_team,
                R.string.spread_a_word_on_twitter, R.string.spread_a_word_on_facebook),
                shown(openFeedback(R.id.textview_feedback_awesome)));
        // Navigating up returns to the settings list so the next feedback row can be clicked; the
        // back press below does the same by a second route.
        assertTrue(settings.get().onSupportNavigateUp());
        idle();
        assertEquals(texts(R.string.if_you_are_unsure_etc_center_or_team, R.string.help_center,
                R.string.contact_the_team), shown(openFeedback(R.id.textview_feedback_could_be_better)));
        settings.get().onBackPressed();
        idle();
        assertEquals(texts(R.string.if_you_are_unsure_etc_team, R.string.contact_the_team),
                shown(openFeedback(R.id.textview_feedback_terrible)));
        // Recreating the activity checks that the open feedback fragment is restored with the last
        // type's label and rows.
        settings.recreate();
        idle();
        assertEquals(texts(R.string.if_you_are_unsure_etc_team, R.string.contact_the_team),
                shown(settings.get().getSupportFragmentManager().findFragmentByTag("feedback").getView()));
    }

    /**
     * Returns the intent started by tapping the row whose whole text equals the given string plus
     * a bar, or null when the tap starts nothing. Throws if no visible row matches.
     */
    private Intent click(RecyclerView rows, int text) {
        // Drains earlier started intents so the intent returned belongs to this tap only.
        while (shadowOf(settings.get()).getNextStartedActivity() != null) {
            // skips the calendar permission request and earlier clicks
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (ViewTexts.of(rows.getChildAt(i)).equals(app.getString(text) + "|")) {
                rows.getChildAt(i).findViewById(R.id.linearlayout_button_feedback).performClick();
                return shadowOf(settings.get()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + app.getString(text));
    }

    /**
     * Fake installed app: a resolve entry whose activity is the package name plus ".Compose", so
     * intents registered with it resolve to that package.
     */
    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Compose";
        return info;
    }

    @Test
    public void feedbackRowsOpenTheStoreMailAndAnInstalledSharingApp() {
        openSettings();
        RecyclerView rows = (RecyclerView) openFeedback(R.id.textview_feedback_awesome)
                .findViewById(R.id.recyclerview_feedback);

        Intent store = click(rows, R.string.rate_us);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.sellevel.Shift"), store.getData());

        Intent chooser = click(rows, R.string.contact_the_team);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(app.getString(R.string.shifttapmatesdotcom), mail.getData().getSchemeSpecificPart());

        // No app handles the share yet, so the tap starts nothing.
        assertNull(click(rows, R.string.spread_a_word_on_twitter));
        // Registers one app for plain-text sends; the sharing row then targets it by package and
        // carries the promotional text.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), app("com.twitter.android"));
        Intent share = click(rows, R.string.spread_a_word_on_twitter).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals("I love Shift.", share.getStringExtra(Intent.EXTRA_TEXT));
        // Only one sharing package is registered, so the other sharing row still starts nothing.
        assertNull(click(rows, R.string.spread_a_word_on_facebook));

        String web = "http://play.google.com/store/apps/details?id=com.sellevel.Shift";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), app("com.example.browser"));
        // With activity checking on, starting an intent that no registered app resolves throws.
        // The store URI therefore fails, and the rate row is expected to open the web page
        // registered for the browser package instead.
        shadowOf(app).checkActivities(true);
        assertEquals(Uri.parse(web), click(rows, R.string.rate_us).getData());
    }
}
