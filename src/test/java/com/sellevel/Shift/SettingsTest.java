/*
 * Checks that choices made on the preferences screen change the main list and the new-event
 * screen. openSettings builds the main activity once per test, opens preferences from its menu and
 * pauses main. leave destroys preferences and resumes main, so tests alternate these two calls.
 * The clock is frozen and the default zones set to UTC before each test and restored after, so
 * offsets and shown times do not depend on the machine. Offices go straight into the database,
 * calendars go into a stub provider, and a places stub server runs for the whole class.
 */
package com.sellevel.Shift;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sellevel.Shift.database.SinglettonDatabase;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.TimeZone;

import stubs.CalendarProviderStub;
import stubs.PlacesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Static because it is started once in startServer and stopped once in stopServer for all
     * tests.
     */
    private static PlacesServer places;
    /**
     * Captured when the test object is built, before setUp changes the defaults, so tearDown can
     * restore them.
     */
    private final DateTimeZone zone = DateTimeZone.getDefault();
    private final TimeZone timeZone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ActivityMain> main;

    @BeforeClass
    public static void startServer() {
        places = PlacesServer.start(18091);
    }

    @AfterClass
    public static void stopServer() {
        places.stop();
    }

    @Before
    public void setUp() {
        // A frozen clock and UTC defaults make the offsets and "Today" times in the assertions
        // fixed.
        DateTimeUtils.setCurrentMillisFixed(1705314000000L); // 2024-01-15 10:20 UTC
        DateTimeZone.setDefault(DateTimeZone.UTC);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        DateTimeZone.setDefault(zone);
        TimeZone.setDefault(timeZone);
        AppState.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adds an office with only a city and a zone id; the remaining fields are null or zero.
     */
    private static void office(String city, String zone) {
        SinglettonDatabase.getInstance().addOffice(new Office(city, null, zone, 0, 0, null));
    }

    private ActivityController<ActivityPreferences> openSettings() {
        // Reuses a main activity the test already built, so its list keeps the state it had.
        if (main == null) {
            main = Robolectric.buildActivity(ActivityMain.class).setup();
            idle();
        }
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // Main stays paused while preferences is in front; leave resumes it.
        main.pause();
        return Robolectric.buildActivity(ActivityPreferences.class, next).setup();
    }

    /**
     * Tears preferences down fully, then resumes main and idles so main's resume work runs before
     * its list is read.
     */
    private void leave(ActivityController<ActivityPreferences> settings) {
        settings.pause().stop().destroy();
        main.resume();
        idle();
    }

    private String mainList() {
        return ViewTexts.of(main.get().findViewById(R.id.recyclerview_vertical));
    }

    /**
     * Takes only each row's name text, each followed by a bar, so the order of offices can be
     * compared exactly.
     */
    private String officeNames() {
        RecyclerView list = (RecyclerView) main.get().findViewById(R.id.recyclerview_vertical);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.textview_name)).getText()).append('|');
        }
        return out.toString();
    }

    /**
     * The tappable part of row i; that child must already be laid out in the list.
     */
    private static View row(RecyclerView list, int i) {
        return list.getChildAt(i).findViewById(R.id.relativelayout_main);
    }

    private static boolean ticked(RecyclerView list, int i) {
        return ((CheckBox) list.getChildAt(i).findViewById(R.id.checkbox_select)).isChecked();
    }

    /**
     * Triggers the share menu item on main's toolbar, asserts it was handled, idles, then returns
     * the new-event fragment.
     */
    private FragmentNewEvent openNewEvent() {
        Toolbar toolbar = (Toolbar) main.get().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_item_share, 0));
        idle();
        return FragmentNewEvent.getFragment(main.get());
    }

    /**
     * Opens the timezone dialog from its preferences row and returns the dialog's list; the dialog
     * fragment is tagged "timezone".
     */
    private static RecyclerView dialogList(ActivityPreferences settings) {
        settings.findViewById(R.id.linearlayout_timezone).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("timezone");
        return (RecyclerView) dialog.getView().findViewById(R.id.recyclerview_places);
    }

    /**
     * The OK button is found through the list's parent view, so it must share that parent with the
     * list.
     */
    private static void ok(RecyclerView dialogList) {
        ((View) dialogList.getParent()).findViewById(R.id.button_ok).performClick();
        idle();
    }

    @Test
    public void turningCurrentLocationOffHidesItsRowOnTheMainScreen() throws Exception {
        office("Tokyo", "Asia/Tokyo");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = Robolectric.buildActivity(ActivityMain.class).setup();
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.86);
        paris.setLongitude(2.33);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(paris);
        // Polls up to 200 times, 50 ms apart (about ten seconds), idling the main looper each time
        // until the row appears. If it never appears, the assertion below prints the list text.
        for (int i = 0; i < 200 && !mainList().contains("Current Location"); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(mainList(), mainList().contains("Current Location"));

        ActivityController<ActivityPreferences> settings = openSettings();
        CheckBox show = (CheckBox) settings.get().findViewById(R.id.checkbox_show_current_location);
        assertTrue(show.isChecked());
        // Unticking the option and leaving must drop the location row while the office stays.
        show.performClick();
        leave(settings);

        assertFalse(mainList(), mainList().contains("Current Location"));
        assertTrue(mainList(), mainList().contains("Tokyo"));
    }

    @Test
    public void sortingOrdersOfficesByOffsetAndOffKeepsTheOrderAdded() {
        office("London", "Europe/London");
        office("New York", "America/New_York");
        office("Tokyo", "Asia/Tokyo");
        ActivityController<ActivityPreferences> settings = openSettings();
        // Sorting is on by default, ordering offices by current offset, largest first. At the
        // frozen instant Tokyo is +9, London +0 and New York -5, even though London was added
        // first.
        assertEquals("Tokyo|London|New York|", officeNames());

        CheckBox sort = (CheckBox) settings.get().findViewById(R.id.checkbox_sort_by_timezone);
        assertTrue(sort.isChecked());
        sort.performClick();
        leave(settings);
        // A freshly built main screen reads the stored choice; with sorting off, the offices
        // appear in the order they were added.
        main = Robolectric.buildActivity(ActivityMain.class).setup();
        idle();
        assertEquals("London|New York|Tokyo|", officeNames());
    }

    @Test
    public void chosenTimezoneIsStoredAndUsedByTheNewEventScreen() {
        // Forces the 24-hour format so the new-event times read as 20:00 and 21:00.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        office("Tokyo", "Asia/Tokyo");
        office("London", "Europe/London");
        ActivityController<ActivityPreferences> settings = openSettings();
        TextView chosen = (TextView) settings.get().findViewById(R.id.textview_selected_timezone);
        // With nothing chosen yet, the default entry shows the device zone, which is UTC after
        // setUp.
        assertEquals("Default (UTC+00:00)", chosen.getText().toString());

        RecyclerView list = dialogList(settings.get());
        // Row 0 is Default, then each office in the order added: 1 is Tokyo and 2 is London.
        assertEquals("|Default||Tokyo||London|", ViewTexts.of(list));
        assertTrue(ticked(list, 0));
        row(list, 1).performClick();
        ok(list);
        // Picking Tokyo and pressing OK stores the choice and shows the city name.
        assertEquals("Tokyo", chosen.getText().toString());

        list = dialogList(settings.get());
        assertTrue(ticked(list, 1));
        assertFalse(ticked(list, 0));
        // London is ticked but OK is not pressed; recreating checks that the dialog survives with
        // that pending tick.
        row(list, 2).performClick();
        settings.recreate();
        idle();
        chosen = (TextView) settings.get().findViewById(R.id.textview_selected_timezone);
        list = (RecyclerView) settings.get().getSupportFragmentManager().findFragmentByTag("timezone")
                .getView().findViewById(R.id.recyclerview_places);
        assertTrue(ticked(list, 2));
        assertFalse(ticked(list, 1));
        // Tapping Tokyo twice leaves it ticked, so a second tap on the ticked row does not clear
        // the selection.
        row(list, 1).performClick();
        idle();
        row(list, 1).performClick();
        idle();
        assertTrue(ticked(list, 1));
        ok(list);
        // London was never confirmed, so Tokyo is still the stored choice.
        assertEquals("Tokyo", chosen.getText().toString());
        leave(settings);

        String shown = ViewTexts.of(openNewEvent().getView());
        // The frozen clock reads 10:20 in UTC, so hours in the twenties match Tokyo's +9 offset
        // rather than the UTC default.
        assertTrue(shown, shown.contains("|Starts|Today 20:00|Ends|Today 21:00|"));
    }

    @Test
    public void uncheckedCalendarIsKeptOutOfTheNewEventScreen() {
        // The stub provider must be installed before calendar() inserts rows.
        CalendarProviderStub.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        calendar("Home", "me@home.example");
        calendar("Work", "me@work.example");
        ActivityController<ActivityPreferences> settings = openSettings();
        RecyclerView calendars = (RecyclerView) settings.get().findViewById(R.id.recyclerview_calendars);
        // Each row shows the account and then the name, and both calendars start ticked.
        assertTrue(ViewTexts.of(calendars), ViewTexts.of(calendars).matches("me@home.example\\|+Home\\|.*Work\\|"));
        assertTrue(ticked(calendars, 0) && ticked(calendars, 1));
        // Tapping Home's row unticks it; reopening preferences below shows the choice was stored.
        row(calendars, 0).performClick();
        leave(settings);

        settings = openSettings();
        calendars = (RecyclerView) settings.get().findViewById(R.id.recyclerview_calendars);
        assertFalse(ticked(calendars, 0));
        assertTrue(ticked(calendars, 1));
        leave(settings);

        FragmentNewEvent newEvent = openNewEvent();
        // The new-event screen picks the only ticked calendar, and its calendar dialog lists Work
        // without Home.
        assertEquals("Work", ((TextView) newEvent.getView().findViewById(R.id.textview_calendar_name)).getText());
        newEvent.getView().findViewById(R.id.framelayout_calendar).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("calendar");
        String listed = ViewTexts.of(dialog.getView().findViewById(R.id.recyclerview_places));
        assertTrue(listed, listed.contains("Work") && !listed.contains("Home"));
    }

    /**
     * Inserts one calendar row through the content resolver, with a display name, an account and
     * an opaque color.
     */
    private void calendar(String name, String account) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, account);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xff3366cc);
        app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, values);
    }
}
