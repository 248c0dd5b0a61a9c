/*
 * Robolectric tests of the main screen. Scrubbing the horizontal strip shifts every office clock
 * by ten-minute steps and clicks once per step passed. A double tap returns the clocks to live
 * time. A long press deletes a saved office but not the current-location row. The clock tests use
 * startAt2343InNewYorkWithChicago to fix the default zone, the Joda clock and the Android
 * SystemClock to one instant; they then scroll or touch the strip and run the main looper with
 * settle before reading row texts. tearDown puts clocks and zones back and clears the app's static
 * state, so tests do not leak into each other.
 */
package com.sellevel.Shift;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.sellevel.Shift.database.SinglettonDatabase;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import stubs.PlacesServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    /**
     * Shared by the whole class: started once before the first test and stopped once after the
     * last.
     */
    private static PlacesServer places;
    /**
     * Read when JUnit builds the instance for a test, before the test changes the defaults, so
     * tearDown can put them back.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private final DateTimeZone savedJodaZone = DateTimeZone.getDefault();

    @BeforeClass
    public static void startServer() {
        places = PlacesServer.start(18091);
    }

    @AfterClass
    public static void stopServer() {
        places.stop();
    }

    @After
    public void tearDown() {
        // Without this, later tests would still see the fixed instant.
        DateTimeUtils.setCurrentMillisSystem();
        TimeZone.setDefault(savedZone);
        DateTimeZone.setDefault(savedJodaZone);
        AppState.reset();
    }

    @Test
    public void scrubbingShiftsEveryClockByTenMinuteStepsAndStepZeroRunsThemLive() {
        ActivityMain activity = startAt2343InNewYorkWithChicago();
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.recyclerview_horizontal);
        RecyclerView offices = (RecyclerView) activity.findViewById(R.id.recyclerview_vertical);
        int step = (int) activity.getResources().getDimension(R.dimen.horizontal_item_width);

        // Two and a third steps settle on step 2. From 23:43, step 1 is 23:50 and step 2 is 00:00,
        // which is the next day for New York, with Chicago an hour behind at 23:00.
        strip.smoothScrollBy(2 * step + step / 3, 0);
        settle();
        assertEquals("[00:00|Next day|New York|, 23:00|Chicago|]", rows(offices).toString());

        // The fling lands on step -3. Step -1 is 23:40, 23:43 rounded down to ten minutes, and
        // each further step takes ten more, giving 23:20. Away from step 0, the row shows its
        // stopped clock.
        strip.fling(-3750, 0);
        settle();
        assertEquals("[23:20|New York|, 22:20|Chicago|]", rows(offices).toString());
        assertEquals(View.VISIBLE, offices.getChildAt(0).findViewById(R.id.textclock_not_going).getVisibility());

        // From step -3, two and two thirds steps stop a third of a step short of 0 and snap to
        // step 0, where the clocks run live again at 23:43.
        strip.smoothScrollBy(3 * step - step / 3, 0);
        settle();
        assertEquals("[23:43|New York|, 22:43|Chicago|]", rows(offices).toString());
        assertEquals(View.VISIBLE, offices.getChildAt(1).findViewById(R.id.textclock_going).getVisibility());

        // With now moved to 23:50, step -1 is counted from the new time: 23:50 less ten minutes is
        // 23:40.
        long tenToMidnight = new DateTime(2024, 1, 15, 23, 50, DateTimeZone.getDefault()).getMillis();
        DateTimeUtils.setCurrentMillisFixed(tenToMidnight);
        // Both time sources are set to the same instant, so whichever one the app reads gives the
        // same time.
        SystemClock.setCurrentTimeMillis(tenToMidnight);
        strip.smoothScrollBy(-step, 0);
        settle();
        assertEquals("[23:40|New York|, 22:40|Chicago|]", rows(offices).toString());
    }

    @Test
    public void everyStepPassedClicksOnceAndADoubleTapReturnsTheClocksToNow() {
        ActivityMain activity = startAt2343InNewYorkWithChicago();
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.recyclerview_horizontal);
        RecyclerView offices = (RecyclerView) activity.findViewById(R.id.recyclerview_vertical);
        int step = (int) activity.getResources().getDimension(R.dimen.horizontal_item_width);
        // The pool is read from the activity's private soundPool field, and the click sample is
        // reported as loaded before any scrolling.
        ShadowSoundPool sound = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
        sound.notifyResourceLoaded(R.raw.click, true);
        // Row texts at step 0, kept to compare against after the double tap.
        String now = rows(offices).toString();

        strip.smoothScrollBy(3 * step, 0);
        settle();
        // Three steps passed, three clicks.
        assertEquals(3, sound.getResourcePlaybacks(R.raw.click).size());

        float x = strip.getWidth() / 2f;
        // One pixel past the touch slop, so RecyclerView treats the move as a drag and not a tap.
        float dragged = x + ViewConfiguration.get(activity).getScaledTouchSlop() + 1;
        long t = SystemClock.uptimeMillis();
        touch(strip, t, t, MotionEvent.ACTION_DOWN, x);
        touch(strip, t, t + 10, MotionEvent.ACTION_MOVE, dragged);
        // Dragging right by five steps moves the strip from step 3 to step -2. That adds five
        // clicks, 8 in all, and shows 23:30, which is 23:40 less ten minutes.
        touch(strip, t, t + 20, MotionEvent.ACTION_MOVE, dragged + 5 * step);
        // CANCEL ends the gesture without any fling velocity, so only the dragged distance counts.
        touch(strip, t, t + 30, MotionEvent.ACTION_CANCEL, dragged + 5 * step);
        settle();
        assertEquals(8, sound.getResourcePlaybacks(R.raw.click).size());
        assertEquals("[23:30|New York|, 22:30|Chicago|]", rows(offices).toString());

        t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart at the same point make a double tap. Going back from step -2 to 0
        // passes two steps, hence 10 clicks.
        for (long down : new long[]{t, t + 100}) {
            touch(strip, down, down, MotionEvent.ACTION_DOWN, x);
            touch(strip, down, down + 50, MotionEvent.ACTION_UP, x);
        }
        settle();
        assertEquals(now, rows(offices).toString());
        assertEquals(View.VISIBLE, offices.getChildAt(0).findViewById(R.id.textclock_going).getVisibility());
        assertEquals(10, sound.getResourcePlaybacks(R.raw.click).size());
    }

    @Test
    public void longPressDeletesASavedOfficeAfterYesButNeverTheCurrentLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the permission granted, the activity uses location for its current-location row.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SinglettonDatabase.getInstance().addOffice(new Office("Paris", null, "Europe/Paris", 48.86, 2.33, null));
        SinglettonDatabase.getInstance().addOffice(new Office("Tokyo", null, "Asia/Tokyo", 35.65, 139.74, null));

        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        RecyclerView offices = (RecyclerView) activity.findViewById(R.id.recyclerview_vertical);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.71);
        here.setLongitude(-74.0);
        // A New York fix feeds the current-location row.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(here);
        // Runs the looper and sleeps in real time, up to 200 rounds of 20 ms, until the adapter
        // holds three rows: the two offices and the current location.
        for (int i = 0; i < 200 && offices.getAdapter().getItemCount() < 3; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        settle();
        String current = "Current Location";
        // The assertions fix the order as Tokyo, then Paris, then the current location.
        assertEquals("Tokyo|", names(offices).get(0));
        assertEquals(current + "|", names(offices).get(2));

        // A long press on the current-location row opens no dialog.
        offices.getChildAt(2).performLongClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        offices.getChildAt(1).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.delete_this_place), shadowOf(dialog).getMessage().toString());
        // Answering yes removes Paris from both the database and the list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        List<Office> stored = SinglettonDatabase.getInstance().getAllOffices();
        assertEquals(1, stored.size());
        assertEquals("Tokyo", stored.get(0).getCityOrState());
        assertEquals("[Tokyo|, " + current + "|]", names(offices).toString());
    }

    /**
     * Fixes 23:43:20 on 15 January 2024 in New York as both the default zone and now, then saves
     * New York and Chicago before the activity starts.
     */
    private ActivityMain startAt2343InNewYorkWithChicago() {
        DateTimeZone newYork = DateTimeZone.forID("America/New_York");
        TimeZone.setDefault(newYork.toTimeZone());
        DateTimeZone.setDefault(newYork);
        long now = new DateTime(2024, 1, 15, 23, 43, 20, newYork).getMillis();
        DateTimeUtils.setCurrentMillisFixed(now);
        SystemClock.setCurrentTimeMillis(now);
        Application app = RuntimeEnvironment.getApplication();
        // 24-hour format, so rows read 23:00 and not 11:00 PM.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        SinglettonDatabase.getInstance().addOffice(new Office("New York", null, "America/New_York", 40.71, -74.0, null));
        SinglettonDatabase.getInstance().addOffice(new Office("Chicago", null, "America/Chicago", 41.85, -87.65, null));
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Sends one single-pointer event at mid-height; down is the gesture's start time, shared by
     * all its events, and at is this event's own time.
     */
    private static void touch(View view, long down, long at, int action, float x) {
        MotionEvent event = MotionEvent.obtain(down, at, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool once dispatched.
        event.recycle();
    }

    /**
     * Advances the main looper by three seconds of fake time, letting the smooth scrolls and
     * delayed work in these tests run out.
     */
    private static void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Texts of each row attached to the vertical list, in the '|'-joined form the assertions
     * compare.
     */
    private static List<String> rows(RecyclerView offices) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < offices.getChildCount(); i++) {
            rows.add(ViewTexts.of(offices.getChildAt(i)));
        }
        return rows;
    }

    /**
     * Only each row's name view, so clocks do not enter the comparison.
     */
    private static List<String> names(RecyclerView offices) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < offices.getChildCount(); i++) {
            names.add(ViewTexts.of(offices.getChildAt(i).findViewById(R.id.textview_name)));
        }
        return names;
    }
}
