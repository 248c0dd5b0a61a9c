/*
 * Robolectric tests of the new-event screen. They cover saving into a chosen calendar with the
 * picked places, and sending to a server first when there are invitees. They also cover refusing
 * to save without a profile, calendar, name or place, and showing each place's start and end times
 * with existing events as bars. setUp runs in Asia/Dubai, UTC+4, with the Joda clock 40 minutes
 * before T10, installs a calendar provider stub with Work and Home calendars, and saves Paris as
 * Head office plus Tokyo. Tests drive the screen through helpers that click, pick from dialogs and
 * run the main looper, then read saved rows back from the provider.
 */
package com.sellevel.Shift;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.sellevel.Shift.database.SinglettonDatabase;
import com.sellevel.Shift.statics.WrappedSharedPreferences;
import com.sellevel.Shift.transports.Contact;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import stubs.CalendarProviderStub;
import stubs.ServiceRunner;
import stubs.ShiftServer;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewEventTest {
    /**
     * 10:00 UTC on 12 March 2024: 14:00 in Dubai, 11:00 in Paris (still UTC+1) and 19:00 in Tokyo.
     */
    private static final long T10 = new DateTime(2024, 3, 12, 10, 0, DateTimeZone.UTC).getMillis();
    private static final long HOUR = 3600000;
    private TimeZone zone;
    private DateTimeZone jodaZone;
    private Application app;
    private ActivityMain main;
    private View screen;

    @Before
    public void setUp() {
        // Saved before the change and put back in tearDown.
        zone = TimeZone.getDefault();
        jodaZone = DateTimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Dubai"));
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Dubai"));
        // Now is 13:20 in Dubai; the tests expect the default start to be 14:00 local, that is
        // T10, with the end an hour later.
        DateTimeUtils.setCurrentMillisFixed(T10 - 40 * 60000);
        app = RuntimeEnvironment.getApplication();
        CalendarProviderStub.install();
        shadowOf(app).grantPermissions(READ_CALENDAR, WRITE_CALENDAR);
        // 24-hour format, so times read like 15:00.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        WrappedSharedPreferences.setName(app, "Ann Owner");
        WrappedSharedPreferences.setEmail(app, "ann@example.com");
        // Work is inserted first and Home second; the tests expect Home as calendar 2, and event()
        // writes into calendar 1.
        calendar("Work");
        calendar("Home");
        SinglettonDatabase.getInstance().addOffice(new Office("Paris", "Head office", "Europe/Paris", 48.86, 2.33, null));
        SinglettonDatabase.getInstance().addOffice(new Office("Tokyo", null, "Asia/Tokyo", 35.65, 139.74, null));
    }

    @After
    public void tearDown() {
        AppState.reset();
        DateTimeUtils.setCurrentMillisSystem();
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    @Test
    public void createSavesIntoTheChosenCalendarWithItsPlacesAndTheOwnerAsOrganizer() {
        open();
        click(R.id.framelayout_calendar);
        // Choosing Home makes the saved calendar_id 2.
        tick("calendar", "Home");
        type("Planning");
        click(R.id.framelayout_button_places);
        tick("fragment_report", "Head Office", "Tokyo");

        click(R.id.button_share);

        // The defaults give start T10 and end T10 plus an hour; the location joins the office's
        // own name and the other place with a space, and trim removes any space around them.
        assertEquals(Arrays.asList("2|Planning|" + T10 + "|" + (T10 + HOUR) + "|Head office Tokyo"),
                rows(Events.CONTENT_URI, "calendar_id", "title", "dtstart", "dtend", "trim(eventLocation)"));
        // The owner's email is written as organizer of event 1.
        assertEquals(Arrays.asList("1|ann@example.com|" + Attendees.RELATIONSHIP_ORGANIZER),
                rows(Attendees.CONTENT_URI, "event_id", "attendeeEmail", "attendeeRelationship"));
        assertTrue(shown().contains(app.getString(R.string.your_event_has_been_saved) + "|"));
        // 500 ms after saving, the fragment is gone.
        idle(500);
        assertNull(FragmentNewEvent.getFragment(main));
    }

    @Test
    public void withInviteesTheEventIsSentFirstAndSavedOnlyWhenTheServerTakesIt() {
        open();
        type("Planning");
        click(R.id.framelayout_button_places);
        tick("fragment_report", "Tokyo");
        click(R.id.framelayout_button_add_invitee);
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        ArrayList<Contact> picked = new ArrayList<>(Arrays.asList(new Contact("3", "Bob Stone", "bob@example.com", null)));
        // The picker's result is faked as a one-element list of Contact under the "contact" extra.
        shadowOf(main).receiveResult(asked, android.app.Activity.RESULT_OK, new Intent().putExtra("contact", picked));
        idle(100);

        click(R.id.button_share);
        // With no server running yet, sending fails: an error toast appears and no event is saved.
        ServiceRunner.runStartedServices();
        assertEquals(app.getString(R.string.error_occured_during_event_sending), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(Events.CONTENT_URI, "title").size());

        // Once a ShiftServer is up, the same share sends the event named Planning, and only then
        // saves it.
        ShiftServer server = ShiftServer.start(18092);
        try {
            click(R.id.button_share);
            ServiceRunner.runStartedServices();
            assertEquals("Planning", server.events().get(0).getAsJsonObject("event").get("name").getAsString());
        } finally {
            // Stopped even when an assertion inside fails.
            server.stop();
        }
        assertEquals(Arrays.asList("Planning"), rows(Events.CONTENT_URI, "title"));
        // Rows come back in _id order: the invitee as attendee, then the owner as organizer.
        assertEquals(Arrays.asList("bob@example.com|" + Attendees.RELATIONSHIP_ATTENDEE,
                "ann@example.com|" + Attendees.RELATIONSHIP_ORGANIZER),
                rows(Attendees.CONTENT_URI, "attendeeEmail", "attendeeRelationship"));
        assertTrue(shown().contains(app.getString(R.string.your_event_has_been_saved_and_sent)));
    }

    @Test
    public void createStopsWithoutProfileCalendarNameOrPlace() {
        // With both name and email empty, the profile message appears. With the email set and the
        // name still empty, the next check is reached, so an email alone passes the profile check.
        WrappedSharedPreferences.setName(app, "");
        WrappedSharedPreferences.setEmail(app, "");
        // All calendars are removed, to reach the calendar message.
        app.getContentResolver().delete(Calendars.CONTENT_URI, null, null);
        open();
        type("Planning");
        click(R.id.button_share);
        assertTrue(shown().contains(app.getString(R.string.please_set_your_profile_to_share_event)));

        WrappedSharedPreferences.setEmail(app, "ann@example.com");
        click(R.id.button_share);
        assertTrue(shown().contains(app.getString(R.string.you_need_to_have_at_least_one_calendar_to_create_events)));

        // With a calendar inserted again, the screen is opened anew before the remaining checks.
        calendar("Work");
        open();
        click(R.id.button_share);
        // A missing name and then a missing place each give their own message, and no attempt
        // saves an event.
        assertTrue(shown().contains(app.getString(R.string.add_event_name_please)));

        type("Planning");
        click(R.id.button_share);
        assertTrue(shown().contains(app.getString(R.string.select_at_least_one_place)));
        assertEquals(0, rows(Events.CONTENT_URI, "title").size());
    }

    @Test
    public void aStartAtOrAfterTheEndMovesTheEndAndEachPlaceShowsItsOwnTimes() {
        // Existing events, in UTC: Review 10:30–11:30, Standup 12:30–13:00, Declined 11:15–11:45
        // with self status 2 (declined), Dinner 17:00–18:00, plus all-day Holiday and Trip.
        event("Review", T10 + 30 * 60000, T10 + 90 * 60000, 0, 0);
        event("Standup", T10 + 150 * 60000, T10 + 180 * 60000, 0, 0);
        event("Declined", T10 + 75 * 60000, T10 + 105 * 60000, 0, 2);
        event("Dinner", T10 + 7 * HOUR, T10 + 8 * HOUR, 0, 0);
        event("Holiday", T10 - 10 * HOUR, T10 + 14 * HOUR, 1, 0);
        event("Trip", T10 + 38 * HOUR, T10 + 62 * HOUR, 1, 0);
        open();
        click(R.id.framelayout_button_places);
        tick("fragment_report", "Head Office", "Tokyo");
        // The default 14:00 in Dubai is 11:00 in Paris and 19:00 in Tokyo.
        assertEquals("Head office|Today 11:00|Tokyo|Today 19:00|", ViewTexts.of(screen.findViewById(R.id.linearlayout_starts_at_holder)));

        // 15:00 in Dubai is 11:00 UTC, so Paris shows 12:00 and Tokyo 20:00. That start reaches
        // the old 15:00 end, so the end moves to 16:00: 13:00 in Paris, 21:00 in Tokyo.
        pick(R.id.linearlayout_button_starts_at, 15);
        assertEquals("Today 15:00|", ViewTexts.of(screen.findViewById(R.id.textview_datetime_starts_at)));
        assertEquals("Today 16:00|", ViewTexts.of(screen.findViewById(R.id.textview_datetime_ends_at)));
        assertEquals("Head office|Today 12:00|Tokyo|Today 20:00|", ViewTexts.of(screen.findViewById(R.id.linearlayout_starts_at_holder)));
        assertEquals("Head office|Today 13:00|Tokyo|Today 21:00|", ViewTexts.of(screen.findViewById(R.id.linearlayout_ends_at_holder)));

        // An end of 14:00, before the 15:00 start, does not stay: the end still reads 16:00.
        pick(R.id.linearlayout_button_ends_at, 14);
        assertEquals("Today 16:00|", ViewTexts.of(screen.findViewById(R.id.textview_datetime_ends_at)));
        String bars = ViewTexts.of(screen.findViewById(R.id.shiftcalendarview));
        // The bars open with the hour labels and the event itself, then Review, Standup and
        // Holiday; the declined event, Dinner (21:00 in Dubai) and Trip are not shown.
        assertTrue(bars, bars.startsWith("15:00|16:00|Current event|Review|Standup|Holiday|"));
        assertFalse(bars, bars.contains("Declined") || bars.contains("Dinner") || bars.contains("Trip"));

        // 02:00 in Dubai is 22:00 UTC the day before: 23:00 yesterday in Paris and 07:00 today in
        // Tokyo, while the day header keeps the Dubai date.
        pick(R.id.linearlayout_button_starts_at, 2);
        assertEquals("Head office|Yesterday 23:00|Tokyo|Today 07:00|", ViewTexts.of(screen.findViewById(R.id.linearlayout_starts_at_holder)));
        assertEquals("Tuesday|March 12, 2024|", ViewTexts.of((View) screen.findViewById(R.id.textview_day_name).getParent()));

        pick(R.id.linearlayout_button_starts_at, 23);
        // The calendar view's first child holds the hour labels and its second the event bars,
        // with the event's own bar first.
        ViewGroup calendar = (ViewGroup) screen.findViewById(R.id.shiftcalendarview);
        ViewGroup eventBars = (ViewGroup) calendar.getChildAt(1);
        TextView label = (TextView) ((ViewGroup) calendar.getChildAt(0)).getChildAt(2);
        assertEquals("23:00", label.getText().toString());
        // 12 sp converted to pixels with the display's scaled density.
        assertEquals(12 * app.getResources().getDisplayMetrics().scaledDensity, label.getTextSize(), 0.01);
        // Starting at 1 skips the event's own bar; the Holiday bar must end within 2 px of it.
        for (int i = 1; i < eventBars.getChildCount(); i++) {
            if (((TextView) eventBars.getChildAt(i)).getText().equals("Holiday")) {
                assertEquals("the day off ends with the event, at midnight", eventBars.getChildAt(0).getRight(), eventBars.getChildAt(i).getRight(), 2);
                return;
            }
        }
        throw new AssertionError("no Holiday bar");
    }

    /**
     * Each call builds a new main activity and opens the new-event fragment from the share menu
     * item; screen is that fragment's view.
     */
    private void open() {
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle(100);
        main.findViewById(R.id.menu_item_share).performClick();
        idle(100);
        screen = FragmentNewEvent.getFragment(main).getView();
    }

    private void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Every click is followed by 100 ms of fake time so dialogs and fragments can appear.
     */
    private void click(int id) {
        screen.findViewById(id).performClick();
        idle(100);
    }

    private void type(String text) {
        ((EditText) screen.findViewById(R.id.edittext_event_name)).setText(text);
    }

    /**
     * In the dialog under dialogTag, clicks each row with a field whose text ends in the given
     * text, matched through the '|' after it, then presses OK.
     */
    private void tick(String dialogTag, String... rowTexts) {
        View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(dialogTag)).getDialog().getWindow().getDecorView();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.recyclerview_places);
        for (String text : rowTexts) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (ViewTexts.of(list.getChildAt(i)).contains(text + "|")) {
                    list.getChildAt(i).findViewById(R.id.relativelayout_main).performClick();
                }
            }
        }
        dialog.findViewById(R.id.button_ok).performClick();
        idle(100);
    }

    /**
     * Opens the date-time picker from button, sets hour:00 and confirms.
     */
    private void pick(int button, int hour) {
        click(button);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(SlideDateTimePicker.TAG)).getDialog();
        TimePicker time = (TimePicker) dialog.findViewById(SlideDateTimePicker.ID_TIME_PICKER);
        time.setHour(hour);
        time.setMinute(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /**
     * Every text in main's window, searched for the screen's messages.
     */
    private String shown() {
        return ViewTexts.of(main.getWindow().getDecorView());
    }

    /**
     * Each calendar gets a display name, an account derived from it and a color.
     */
    private void calendar(String name) {
        ContentValues values = new ContentValues();
        values.put("calendar_displayName", name);
        values.put("account_name", name.toLowerCase() + "@example.com");
        values.put("calendar_color", 0xff3366cc);
        app.getContentResolver().insert(Calendars.CONTENT_URI, values);
    }

    /**
     * Events go into calendar 1, Work, with a UTC time zone; allDay 1 marks an all-day event and
     * selfStatus is the owner's attendance status.
     */
    private void event(String title, long start, long end, int allDay, int selfStatus) {
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, 1);
        values.put(Events.TITLE, title);
        values.put(Events.DTSTART, start);
        values.put(Events.DTEND, end);
        values.put(Events.EVENT_TIMEZONE, "UTC");
        values.put(Events.ALL_DAY, allDay);
        values.put(Events.SELF_ATTENDEE_STATUS, selfStatus);
        app.getContentResolver().insert(Events.CONTENT_URI, values);
    }

    /**
     * Each row's values are joined by '|', ordered by _id. The columns form the projection, so an
     * expression such as trim(eventLocation) is evaluated by the provider.
     */
    private List<String> rows(Uri uri, String... columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(uri, columns, null, null, "_id")) {
            while (cursor.moveToNext()) {
                // The first value starts the row; each later one follows a '|'.
                StringBuilder row = new StringBuilder(cursor.getString(0));
                for (int i = 1; i < columns.length; i++) {
                    row.append('|').append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
