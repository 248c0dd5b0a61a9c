/*
 * Robolectric tests of adding offices, run while a PlacesServer is up for the whole class. One
 * test picks a place from the search suggestions; another turns the current-location row into a
 * saved office; a third checks when that row is left out. The Joda clock and SystemClock are fixed
 * at NOW before each test, so offsets and shown times are stable, and tearDown frees the clock and
 * clears the app's static state. Helpers open the add screen, wait in real time for suggestions,
 * pick one from the drop-down and run the main looper. startInMumbai gives a newly started
 * activity a stale fix and then a fresh one.
 */
package com.sellevel.Shift;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sellevel.Shift.database.SinglettonDatabase;
import com.sellevel.Shift.statics.WrappedSharedPreferences;
import com.sellevel.Shift.views.DelayAutoCompleteTextView;

import org.joda.time.DateTimeUtils;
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
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.PlacesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddOfficeTest {
    // 2024-01-15T12:00Z: Mumbai (Kolkata) UTC+05:30, St Johns UTC-03:30
    private static final long NOW = 1705320000000L;
    private static PlacesServer places;

    @BeforeClass
    public static void startServer() {
        places = PlacesServer.start(18091);
    }

    @AfterClass
    public static void stopServer() {
        places.stop();
    }

    @Before
    public void fixClock() {
        // Both clocks hold the same instant, so offsets and row times all come from NOW.
        DateTimeUtils.setCurrentMillisFixed(NOW);
        SystemClock.setCurrentTimeMillis(NOW);
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        AppState.reset();
    }

    @Test
    public void addOfficeFromPlaceSearch() throws Exception {
        // The controller is kept so the activity can be recreated below.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain activity = controller.get();
        View screen = openAddScreen(activity).getView();
        DelayAutoCompleteTextView search = (DelayAutoCompleteTextView) screen.findViewById(R.id.autocompletetextview);
        // Typing starts DelayAutoCompleteTextView's 500 ms wait before filtering; each idle(600)
        // round in pick runs past it.
        search.setText("Par");
        pick(search, "Paris, France");
        // At NOW, in winter, Paris is one hour ahead of UTC.
        assertEquals("UTC+01:00", text(screen, R.id.textview_offset));
        ((TextView) screen.findViewById(R.id.edittext_office_name)).setText("Head office");
        // Recreating the activity, as on rotation, checks that the picked place and the typed name
        // survive: the add button on the new fragment must still store both.
        activity = controller.recreate().get();
        screen = FragmentAddOffice.getFragment(activity).getView();
        screen.findViewById(R.id.button_add).performClick();
        // Gives the add a second of fake time before the database is read.
        idle(1000);

        List<Office> stored = SinglettonDatabase.getInstance().getAllOffices();
        assertEquals(1, stored.size());
        assertEquals("Paris", stored.get(0).getCityOrState());
        assertEquals("Head office", stored.get(0).getOfficeName());
        assertEquals("Europe/Paris", stored.get(0).getTimeZoneId());
        // Coordinates are compared to within 0.01 degrees.
        assertEquals(48.87, stored.get(0).getLatitude(), 0.01);
        assertEquals(2.33, stored.get(0).getLongitude(), 0.01);
        String shown = ViewTexts.of(activity.findViewById(R.id.recyclerview_vertical));
        // The list shows the name as "Head Office", while the stored office keeps "Head office".
        assertTrue(shown, shown.contains("Head Office") && shown.contains("Paris"));

        // A second add screen, opened on the recreated activity.
        screen = openAddScreen(activity).getView();
        DelayAutoCompleteTextView again = (DelayAutoCompleteTextView) screen.findViewById(R.id.autocompletetextview);
        again.setText("St J");
        // Android filters on a worker thread, which Robolectric's Filter does not: the list must
        // not change there.
        Filter filter = ((Filterable) again.getAdapter()).getFilter();
        // callInstanceMethod reaches the protected performFiltering from another thread;
        // afterwards the adapter must still be empty.
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(filter, "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, "St J")));
        worker.start();
        worker.join();
        assertEquals(0, again.getAdapter().getCount());
        // With no place chosen, the add button is hidden, and a click on it stores nothing: there
        // is still one office.
        assertEquals(View.GONE, screen.findViewById(R.id.button_add).getVisibility());
        screen.findViewById(R.id.button_add).performClick();
        idle(0);
        assertEquals(1, SinglettonDatabase.getInstance().getAllOffices().size());
        // The normal filtering path still lists St Johns afterwards, three and a half hours behind
        // UTC at NOW.
        pick(again, "St Johns, Canada");
        assertEquals("UTC-03:30", text(screen, R.id.textview_offset));
    }

    @Test
    public void currentLocationRowBecomesAnOfficeWhenTappedAndAdded() {
        // New York is saved first, so the current-location row has an office with another offset
        // beside it.
        SinglettonDatabase.getInstance().addOffice(new Office("New York", null, "America/New_York", 40.71, -74.0, null));
        ActivityMain activity = startInMumbai();
        RecyclerView offices = (RecyclerView) activity.findViewById(R.id.recyclerview_vertical);
        // The current-location row and New York.
        assertEquals(2, offices.getChildCount());
        String first = ViewTexts.of(offices.getChildAt(0));
        // 5:30 PM is 12:00Z plus Mumbai's five and a half hours, so the row follows the fresh
        // Mumbai fix and not the stale Tokyo one.
        assertTrue(first, first.contains("Current Location") && first.contains("5:30 PM"));

        // Tapping the row opens the add screen filled with the place of that fix.
        offices.getChildAt(0).performClick();
        idle(0);
        View screen = FragmentAddOffice.getFragment(activity).getView();
        assertEquals("Kolkata", text(screen, R.id.autocompletetextview));
        assertEquals("UTC+05:30", text(screen, R.id.textview_offset));
        screen.findViewById(R.id.button_add).performClick();
        idle(1000);

        List<Office> stored = SinglettonDatabase.getInstance().getAllOffices();
        // Kolkata is stored first and not flagged as current. The list then has two items and no
        // current-location row, since a saved office now has its offset.
        assertEquals(2, stored.size());
        assertEquals("Kolkata", stored.get(0).getCityOrState());
        assertEquals("Asia/Kolkata", stored.get(0).getTimeZoneId());
        assertFalse(stored.get(0).isCurrent());
        String shown = ViewTexts.of(offices);
        assertEquals(2, offices.getAdapter().getItemCount());
        assertFalse(shown, shown.contains("Current Location"));
    }

    @Test
    public void currentLocationRowIsLeftOutWhenSwitchedOffOrAnOfficeHasItsOffset() {
        Application app = RuntimeEnvironment.getApplication();
        // With the row switched off and no office saved, the list is empty.
        WrappedSharedPreferences.setShowCurrentLocation(app, false);
        RecyclerView offices = (RecyclerView) startInMumbai().findViewById(R.id.recyclerview_vertical);
        assertEquals(0, offices.getAdapter().getItemCount());

        WrappedSharedPreferences.setShowCurrentLocation(app, true);
        // Colombo shares Mumbai's UTC+05:30, so the row is left out and only Colombo shows.
        SinglettonDatabase.getInstance().addOffice(new Office("Colombo", null, "Asia/Colombo", 6.93, 79.85, null));
        offices = (RecyclerView) startInMumbai().findViewById(R.id.recyclerview_vertical);
        assertEquals(1, offices.getAdapter().getItemCount());
        assertFalse(ViewTexts.of(offices).contains("Current Location"));

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With only the stale fix, the activity registers one listener for updates; it must remove
        // that listener when destroyed before any fix arrives.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(35.65, 139.74, 0));
        ActivityController<ActivityMain> leftBeforeAFix = Robolectric.buildActivity(ActivityMain.class).setup();
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        leftBeforeAFix.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    /** A stale Tokyo fix is known; a new fix in Mumbai, near Karachi's zone, arrives after the start. */
    private static ActivityMain startInMumbai() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // AsyncTasks run inline on the calling thread, so their results are in place as soon as
        // the fix is handled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Time 0 makes this fix far older than NOW.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(35.65, 139.74, 0));
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The Mumbai fix is stamped NOW and delivered only after setup.
        shadowOf(locations).simulateLocation(fix(19.07, 72.88, NOW));
        idle(0);
        return activity;
    }

    private static Location fix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        return location;
    }

    private static FragmentAddOffice openAddScreen(ActivityMain activity) {
        // The floating button opens the add fragment under the tag looked up below; the assertion
        // fails if it did not.
        activity.findViewById(R.id.fab).performClick();
        idle(0);
        FragmentAddOffice fragment = (FragmentAddOffice) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_add_office");
        assertNotNull(fragment);
        return fragment;
    }

    /**
     * Waits until the adapter has any item, then shows the drop-down and clicks the first item
     * equal to place through the popup, as a user tap would.
     */
    private static void pick(DelayAutoCompleteTextView search, String place) throws Exception {
        ListAdapter adapter = search.getAdapter();
        waitFor(() -> adapter.getCount() > 0);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (place.equals(adapter.getItem(i))) {
                search.showDropDown();
                idle(0);
                ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(i);
                return;
            }
        }
        // No listed item equals place.
        throw new AssertionError(place + " not listed");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Runs everything due within millis of fake time, then anything still due at that moment.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls condition for up to 20 s of real time. Each round first advances 600 ms of fake time,
     * past the 500 ms search delay, then sleeps 50 ms of real time so work on other threads can
     * progress.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        do {
            idle(600);
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        } while (System.nanoTime() < end);
        throw new AssertionError("timed out");
    }
}
