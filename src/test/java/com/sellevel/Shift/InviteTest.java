/*
 * Robolectric test of inviting contacts to a new event. Contacts are picked in the invitee
 * activity and come back to the main activity as initials circles; those removed there are not
 * written as attendees. setUp fixes the Joda clock, installs calendar and contacts provider stubs
 * with three contacts and one calendar, grants the permissions, sets the owner's email and saves a
 * Tokyo office. tearDown clears the app's static state and the clock. Robolectric does not launch
 * started activities, so the test builds the invitee activity itself and hands its result back to
 * the main activity.
 */
package com.sellevel.Shift;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sellevel.Shift.database.SinglettonDatabase;
import com.sellevel.Shift.statics.WrappedSharedPreferences;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubs.CalendarProviderStub;
import stubs.ContactsProviderStub;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_CALENDAR;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    private Application app;

    @Before
    public void setUp() {
        DateTimeUtils.setCurrentMillisFixed(1710236400000L);
        app = RuntimeEnvironment.getApplication();
        CalendarProviderStub.install();
        ContactsProviderStub contacts = ContactsProviderStub.install();
        contacts.addContact("Carol White", "carol@example.com", null);
        // This contact has no email and does not appear in the picker below.
        contacts.addContact("Dan Brown", null, null);
        contacts.addContact("Bob Stone", "bob@example.com", null);
        shadowOf(app).grantPermissions(READ_CALENDAR, WRITE_CALENDAR, READ_CONTACTS);
        WrappedSharedPreferences.setEmail(app, "ann@example.com");
        ContentValues calendar = new ContentValues();
        calendar.put("calendar_displayName", "Work");
        // One calendar, so the event can be saved at the end.
        app.getContentResolver().insert(Calendars.CONTENT_URI, calendar);
        SinglettonDatabase.getInstance().addOffice(new Office("Tokyo", null, "Asia/Tokyo", 35.65, 139.74, null));
    }

    @After
    public void tearDown() {
        AppState.reset();
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void pickedContactsShowAsCirclesAndRemovedOnesAreNotInvited() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        idle(100);
        // The share menu item opens the new-event fragment.
        main.findViewById(R.id.menu_item_share).performClick();
        idle(100);
        View screen = FragmentNewEvent.getFragment(main).getView();
        screen.findViewById(R.id.framelayout_button_add_invitee).performClick();
        // The intent the fragment started for a result; it is reused to build the picker and to
        // deliver its result.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        // Main is paused and stopped, as when the picker covers it.
        controller.pause().stop();

        ActivityAddInvitee invitee = Robolectric.buildActivity(ActivityAddInvitee.class, asked).setup().get();
        RecyclerView list = (RecyclerView) invitee.findViewById(R.id.recyclerview_contacts);
        EditText search = (EditText) invitee.findViewById(R.id.edittext_search);
        idle(100);
        assertEquals("Bob Stone|bob@example.com|Carol White|carol@example.com|", ViewTexts.of(list));
        // The search ignores case: "WHITE" still finds the contact.
        search.setText("WHITE");
        idle(100);
        assertEquals("Carol White|carol@example.com|", ViewTexts.of(list));
        list.getChildAt(0).performClick();
        search.setText("bob@");
        idle(100);
        // The bob@ result is clicked twice and is still listed once, after the search text.
        list.getChildAt(0).performClick();
        list.getChildAt(0).performClick();
        idle(100);
        assertEquals("bob@|Carol White|Bob Stone|", ViewTexts.of(invitee.findViewById(R.id.autoalignlayout_invitees)));
        invitee.findViewById(R.id.button_done).performClick();

        // The picker's result code and data are passed back to main under the intent it asked
        // with.
        shadowOf(main).receiveResult(asked, shadowOf(invitee).getResultCode(), shadowOf(invitee).getResultIntent());
        controller.restart().resume();
        idle(100);
        ViewGroup circles = (ViewGroup) screen.findViewById(R.id.autoalignlayout_contacts);
        // The circles show initials after the "+ Invite" button.
        assertEquals("+ Invite|CW|BS|", ViewTexts.of(circles));

        View carol = circles.getChildAt(1).findViewById(R.id.frame_contact);
        // One circle is clicked twice and the other once; 900 ms later only the invite button is
        // left.
        carol.performClick();
        carol.performClick();
        circles.getChildAt(2).findViewById(R.id.frame_contact).performClick();
        idle(900);
        assertEquals(1, circles.getChildCount());
        ((EditText) screen.findViewById(R.id.edittext_event_name)).setText("Planning");
        screen.findViewById(R.id.framelayout_button_places).performClick();
        idle(100);
        View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_report")).getDialog().getWindow().getDecorView();
        ((RecyclerView) dialog.findViewById(R.id.recyclerview_places)).getChildAt(1).findViewById(R.id.relativelayout_main).performClick();
        dialog.findViewById(R.id.button_ok).performClick();
        idle(100);
        screen.findViewById(R.id.button_share).performClick();
        idle(100);

        // No service is started, so nothing is sent when no invitees remain.
        assertNull(shadowOf(app).getNextStartedService());
        try (Cursor attendees = app.getContentResolver().query(Attendees.CONTENT_URI, new String[]{"attendeeEmail"}, null, null, null)) {
            // Only one attendee row is written.
            assertEquals(1, attendees.getCount());
        }
    }

    private void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
