/*
 * Drives the main screen: a vertical list of offices and a horizontal strip of hour items that the
 * user drags, flings or double-taps to shift the shown time in ten-minute steps. Each touch and
 * scroll callback finds the strip coordinate under the screen centre and measures its distance
 * from the centre item. It rounds that distance to a whole number of items and passes the count to
 * changeTime, which turns it into a millisecond offset, stores it in offsetTime and pushes it to
 * both adapters. The strip is then smooth-scrolled so that one item sits exactly under the screen
 * centre, and a click plays for every item crossed. Location access goes through the permission
 * dispatcher, and a recent or fresh GPS fix is turned into a timezone and added to the office list
 * as the current location. The FAB and the share menu item open the add-office and new-event
 * fragments with a reveal from their on-screen position, and back or up navigation closes
 * whichever of them is resumed.
 */
package com.sellevel.Shift;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.sellevel.Shift.adapters.AdapterHours;
import com.sellevel.Shift.adapters.AdapterOffices;
import com.sellevel.Shift.database.SinglettonDatabase;
import com.sellevel.Shift.interfaces.InterfaceFragmentAddOffice;
import com.sellevel.Shift.interfaces.OnCalendarSelectedListener;
import com.sellevel.Shift.interfaces.OnFlingListener;
import com.sellevel.Shift.interfaces.OnOfficesSelectedListener;
import com.sellevel.Shift.interfaces.OnTimezoneOfficeSelectedListener;
import com.sellevel.Shift.interfaces.OnTimezoneOffsetListener;
import com.sellevel.Shift.statics.Analytics;
import com.sellevel.Shift.statics.Keyboard;
import com.sellevel.Shift.statics.Methods;
import com.sellevel.Shift.statics.WrappedSharedPreferences;
import com.sellevel.Shift.transports.Contact;
import com.sellevel.Shift.transports.Hour;
import com.sellevel.Shift.transports.MyCalendar;
import com.sellevel.Shift.views.SnappyRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import timber.log.Timber;

/**
 * Implements the callbacks of the add-office fragment, the location manager and the place,
 * timezone and calendar pickers; the three picker callbacks only forward to the new-event
 * fragment.
 */
@RuntimePermissions
public class ActivityMain extends AppCompatActivity implements InterfaceFragmentAddOffice,
        LocationListener, OnOfficesSelectedListener, OnTimezoneOfficeSelectedListener, OnCalendarSelectedListener {

    /**
     * N, read from an integer resource in onCreate: the strip holds 2N+1 hour items, from -N to N.
     */
    private int howManyHoursToEachSide;
    private SnappyRecyclerView recyclerViewHorizontal;
    /**
     * Set after a double-tap reset so that the intercept listener consumes the next ACTION_DOWN;
     * cleared when scrolling next reaches idle.
     */
    private boolean disableActionDown;
    private LinearLayoutManager layoutManagerHorizontal;
    /**
     * Width of the whole strip, (2N+1) item widths; with N = 12 and 100 px items that is 2500 px,
     * which makes centerInPixels 1250.
     */
    private float totalWidthInPixels;
    private int centerInPixels;
    private AdapterOffices adapterOffices;
    /**
     * Signed pixel distance from the centre of the middle item to the strip point under the screen
     * centre; it is positive when the strip is moved toward Hour(N).
     */
    private int middleOffset;
    /**
     * middleOffset rounded to the nearest whole item width, which is the position the strip snaps
     * to.
     */
    private int roundedMiddleOffset;
    /**
     * Item width in pixels, stored by resetTime; the listeners created in onCreate use the local
     * value read there instead.
     */
    private float horizontalItemWidthPx;
    private View forFocus;
    private CoordinatorLayout coordinatorLayout;
    private FloatingActionButton fab;
    private AdapterHours adapterHours;
    /**
     * While true, the intercept listener consumes every event; it is set only around the
     * changeTime call made when scrolling stops.
     */
    private boolean touchDisabled = false;
    /**
     * Half the screen width plus half an item width, the distance from the left edge at which the
     * item after the centred one begins.
     */
    private int pixelOffsetToMiddleScreen;
    /**
     * Item index last seen by onScrolled, truncated toward zero, used to count how many items a
     * scroll crossed so the right number of clicks plays.
     */
    private int previousSegment = 0;
    /**
     * The last delete-confirmation dialog, kept so that a second long press does not open another
     * while one is showing.
     */
    private AlertDialog dialog;

    private SoundPool soundPool;
    /**
     * Set once the click sample has finished loading; until then playSound does nothing.
     */
    private boolean loaded;
    private int soundID;
    private AudioManager audioManager;
    /**
     * Click volume between 0 and 1, the music stream's current level divided by its maximum, read
     * again before each batch of clicks.
     */
    private float volume;
    /**
     * Set by the double-tap listener; while it is set, DOWN and MOVE leave the time alone, and the
     * next UP or CANCEL resets the strip to the centre item.
     */
    private boolean waitingForUpOrCancelAfterDoubleClick;
    private LocationManager mLocationManager;
    private boolean isShareViewVisible = true;
    private boolean isOverFlowVisible = true;
    private View itemShareView;
    /**
     * Millisecond offset from now last computed by changeTime; it is handed to the new-event
     * fragment when sharing.
     */
    private int offsetTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Methods.showToolbarTitleLogo(this);
        Methods.setUpButtonIcon(this);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabled and hidden so a second tap cannot open the fragment twice;
                // onShowFloatingButton or hideFragment bring it back.
                fab.setEnabled(false);
                fab.hide();

                Rect rectf = new Rect();
                fab.getGlobalVisibleRect(rectf);

                int location[] = new int[2];
                fab.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];

                // Reveal centre in screen coordinates: the horizontal middle of the FAB, one FAB
                // height above its top edge.
                int cx = x + fab.getWidth() / 2;
                int cy = y - fab.getHeight();

                // The two nulls pass no preset place name or timezone, unlike onItemClicked, which
                // passes the current location's values.
                FragmentAddOffice.showFragment(ActivityMain.this, cx, cy,
                        getResources().getColor(R.color.white), null, null);
            }
        });

        RecyclerView recyclerViewVertical = (RecyclerView) findViewById(R.id.recyclerview_vertical);
        StaggeredGridLayoutManager layoutManagerVertical =
                new StaggeredGridLayoutManager(1,
                        StaggeredGridLayoutManager.VERTICAL);
        recyclerViewVertical.setLayoutManager(layoutManagerVertical);

        adapterOffices = new AdapterOffices(this);
        recyclerViewVertical.setAdapter(adapterOffices);

        // get the plus/minus range
        ArrayList<Hour> hours = new ArrayList<>();

        howManyHoursToEachSide = getResources().getInteger(R.integer.how_much_hours_to_each_side);

        // Builds Hour(-N) at index 0 through Hour(N) at index 2N, so Hour(0) is at index N.
        for (int i = -howManyHoursToEachSide; i <= howManyHoursToEachSide; i++) {
            Hour hour = new Hour(i);
            hours.add(hour);
        }

        forFocus = findViewById(R.id.for_focus);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);
        recyclerViewHorizontal = (SnappyRecyclerView) findViewById(R.id.recyclerview_horizontal);
        layoutManagerHorizontal = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false);
        layoutManagerHorizontal.setSmoothScrollbarEnabled(true);
        recyclerViewHorizontal.setLayoutManager(layoutManagerHorizontal);

        DateTimeZone defaultTimezone = DateTimeZone.getDefault();

        // Starts on the device's default timezone; showCurrentLocationInList later re-bases it on
        // the detected location.
        adapterHours = new AdapterHours(this, hours, this, defaultTimezone);
        recyclerViewHorizontal.setAdapter(adapterHours);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int screenWidth = size.x;
        final float horizontalItemWidthPx = getResources().getDimension(R.dimen.horizontal_item_width);

        // With a 1080 px screen and 100 px items this is 540 + 50 = 590. The scroll below puts the
        // left edge of position N+1 at 590 px, so position N, Hour(0), spans 490 to 590 and is
        // centred at 540.
        pixelOffsetToMiddleScreen = (screenWidth / 2) + (((int) horizontalItemWidthPx) / 2);
        // to middle! :)

        layoutManagerHorizontal.scrollToPositionWithOffset(howManyHoursToEachSide + 1, pixelOffsetToMiddleScreen);

        // Added before the intercept listener below and never consumes events, so on the second
        // tap's DOWN the waiting flag is already set when that listener runs.
        recyclerViewHorizontal.addOnItemTouchListener(new RecyclerItemDoubleClickListener(this, new RecyclerItemDoubleClickListener.OnItemDoubleClickListener() {
            @Override
            public void onItemDoubleClick(View view, int position) {
                recyclerViewHorizontal.requestDisallowInterceptTouchEvent(true);
                Timber.d("double click");
                waitingForUpOrCancelAfterDoubleClick = true;
            }
        }));

        recyclerViewHorizontal.setOnFlingListener(new OnFlingListener() {
            @Override
            public void onFling(int velocityX) {

                // Uses the same centre geometry as the scroll listener, but only picks a snap
                // target; it never calls changeTime, which the idle branch does once scrolling
                // stops.
                totalWidthInPixels = (howManyHoursToEachSide * 2 + 1) * horizontalItemWidthPx;
                centerInPixels = (int) (totalWidthInPixels / 2.0f);

                // Pixel offset minus half an item equals half the screen width, so this is the
                // scroll offset plus the screen's centre x, the strip coordinate under the centre.
                int actualMiddlePlaceInPixels = (int) (
                        recyclerViewHorizontal.computeHorizontalScrollOffset() + pixelOffsetToMiddleScreen - horizontalItemWidthPx / 2.0f);

                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                // Adds a look-ahead of velocityX / 500 times 40 dp, so a velocityX of 1000 moves
                // the target 80 dp further in the fling direction.
                middleOffset = actualMiddlePlaceInPixels - centerInPixels + (int) (velocityX * px / 500.0f);
                Timber.d("velocity is " + velocityX);

                // Math.round snaps to the nearest item: 260 px with 100 px items gives 2.6,
                // rounded to 3, so 300 px.
                roundedMiddleOffset = (int) (Math.round(middleOffset / horizontalItemWidthPx) * horizontalItemWidthPx);

                // offsetToSet is the negative of the scroll offset at which middleOffset equals
                // roundedMiddleOffset, so scrolling by -offsetNow - offsetToSet lands there. With
                // centre 1250, screen centre 540 and rounded 300, offsetToSet is -1250 + 590 - 50
                // - 300 = -1010, so the target offset is 1010.
                int offsetToSet = -centerInPixels + pixelOffsetToMiddleScreen - (int) (horizontalItemWidthPx / 2.0f) - roundedMiddleOffset;

                int offsetNow = recyclerViewHorizontal.computeHorizontalScrollOffset();

                recyclerViewHorizontal.smoothScrollBy(-offsetNow - offsetToSet, 0);
            }
        });

        // Scroll listener
        recyclerViewHorizontal.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // When scrolling stops, the rounded position is committed to changeTime and the
                // strip is then snapped to it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    disableActionDown = false;

                    totalWidthInPixels = (howManyHoursToEachSide * 2 + 1) * horizontalItemWidthPx;
                    centerInPixels = (int) (totalWidthInPixels / 2.0f);

                    int actualMiddlePlaceInPixels = (int) (
                            recyclerViewHorizontal.computeHorizontalScrollOffset() + pixelOffsetToMiddleScreen - horizontalItemWidthPx / 2.0f);
                    middleOffset = actualMiddlePlaceInPixels - centerInPixels;

                    roundedMiddleOffset = (int) (Math.round(middleOffset / horizontalItemWidthPx) * horizontalItemWidthPx);

                    // touchDisabled makes the intercept listener consume touches for as long as
                    // the changeTime call runs.
                    touchDisabled = true;
                    // Dividing by the width gives whole items from the centre, e.g. 300 / 100 = 3
                    // ten-minute steps.
                    changeTime((int) (roundedMiddleOffset / horizontalItemWidthPx));
                    touchDisabled = false;

                    Handler handler = new Handler();
                    // The snap is posted 10 ms later and reads centerInPixels and
                    // roundedMiddleOffset from the fields just written above.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            int offsetToSet = -centerInPixels + pixelOffsetToMiddleScreen - (int) (horizontalItemWidthPx / 2.0f) - roundedMiddleOffset;

                            int offsetNow = recyclerViewHorizontal.computeHorizontalScrollOffset();

                            recyclerViewHorizontal.smoothScrollBy(-offsetNow - offsetToSet, 0);

                        }
                    }, 10);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalWidthInPixels = (howManyHoursToEachSide * 2 + 1) * horizontalItemWidthPx;
                centerInPixels = (int) (totalWidthInPixels / 2.0f);

                int actualMiddlePlaceInPixels = (int) (
                        recyclerViewHorizontal.computeHorizontalScrollOffset() + pixelOffsetToMiddleScreen - horizontalItemWidthPx / 2.0f);
                middleOffset = actualMiddlePlaceInPixels - centerInPixels;

                // The cast truncates toward zero, so anything from -0.99 to 0.99 items counts as
                // segment 0.
                int segment = (int) (middleOffset / horizontalItemWidthPx);

                if (previousSegment != segment) {

                    int segmentsPassed = 0;
                    // On the same side of zero the difference counts the items crossed, e.g. 2 to
                    // 5 gives 3. Otherwise the scroll passed through or left zero: 2 to -1 gives 2
                    // + 1 = 3, and 0 to 3 gives 3.
                    if (previousSegment > 0 && segment > 0 || previousSegment < 0 && segment < 0) {
                        segmentsPassed = Math.abs(previousSegment - segment);
                    } else {
                        segmentsPassed = Math.abs(previousSegment) + Math.abs(segment);
                    }

                    // The click follows the music stream's level, the stream that the volume keys
                    // control after setVolumeControlStream below.
                    float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                    float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    volume = actualVolume / maxVolume;

                    // Plays one click per item crossed; the pool allows 8 streams at once, so the
                    // clicks of a fast scroll can overlap.
                    for (int i = 0; i < segmentsPassed; i++) {
                        playSound();
                    }

                    previousSegment = segment;
                }
            }
        });

        // Updates the time live while a finger drags the strip, and handles the release that ends
        // a double tap.
        recyclerViewHorizontal.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Returning true consumes the event, so while touchDisabled is set the strip gets
                // no further touches.
                if (!touchDisabled) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE) {

                        if (e.getAction() == MotionEvent.ACTION_DOWN) {

                            // After a double-tap reset this DOWN is consumed, until scrolling
                            // reaches idle and clears the flag.
                            if (disableActionDown) {
                                return true;
                            }

                            Timber.d("action down");
                        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                            Timber.d("action move");
                        }

                        // During a double-tap gesture, presses and moves pass through without
                        // shifting the time.
                        if (waitingForUpOrCancelAfterDoubleClick) {
                            Timber.d("waiting for double click - returning");
                            return false;
                        }

                        totalWidthInPixels = (howManyHoursToEachSide * 2 + 1) * horizontalItemWidthPx;
                        centerInPixels = (int) (totalWidthInPixels / 2.0f);

                        int actualMiddlePlaceInPixels = (int) (
                                recyclerViewHorizontal.computeHorizontalScrollOffset() + pixelOffsetToMiddleScreen - horizontalItemWidthPx / 2.0f);
                        middleOffset = actualMiddlePlaceInPixels - centerInPixels;

                        // Rounding each DOWN or MOVE to the nearest item means the shown time only
                        // changes when the centre crosses an item's midpoint.
                        int roundedMiddleOffset = (int) (Math.round(middleOffset / horizontalItemWidthPx) * horizontalItemWidthPx);

                        changeTime((int) (roundedMiddleOffset / horizontalItemWidthPx));
                    } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                        // recalculate to snap correctly

                        if (waitingForUpOrCancelAfterDoubleClick) {

                            // The release after a double tap recomputes the centre offset, then
                            // resets the strip to Hour(0) and the time to now.
                            Display display = getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            final int screenWidth = size.x;
                            final float horizontalItemWidthPx = getResources().getDimension(R.dimen.horizontal_item_width);

                            pixelOffsetToMiddleScreen = (screenWidth / 2) + (((int) horizontalItemWidthPx) / 2);
                            // to middle! :)

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // No rounded offset is subtracted here, so the target gives
                                    // middleOffset 0, the centre item; centerInPixels is whatever
                                    // a listener last stored.
                                    int offsetToSet = -centerInPixels + pixelOffsetToMiddleScreen - (int) (horizontalItemWidthPx / 2.0f);

                                    int offsetNow = recyclerViewHorizontal.computeHorizontalScrollOffset();

                                    recyclerViewHorizontal.smoothScrollBy(-offsetNow - offsetToSet, 0);

                                    // Consumes the next DOWN until scrolling next reaches idle.
                                    disableActionDown = true;

                                    changeTime(0);

                                    waitingForUpOrCancelAfterDoubleClick = false;
                                }
                            }, 0);
                            // Consumes the UP or CANCEL so the strip does not act on it.
                            return true;
                        }
                    }
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                Timber.d("ontouchevent");
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                Timber.d("onrequestdisallow");
            }
        });

        // Calls getLocation through the generated dispatcher, which requests the location
        // permission first when needed.
        ActivityMainPermissionsDispatcher.getLocationWithCheck(this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AudioAttributes audioAttributes =
                new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                .setUsage(AudioAttributes.USAGE_GAME)
                .build()
        ;

        soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).setMaxStreams(8).build();

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Marks the pool ready whatever the load status is.
                loaded = true;
            }
        });
        soundID = soundPool.load(this, R.raw.click, 1);
    }

    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    public void getLocation() {
        Timber.d("getLocation called");
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Checked again because onResume calls this method directly rather than through the
        // dispatcher; without either location permission it only logs.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Timber.e("not allowed permissions 1");
        } else {
            Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                // A last GPS fix younger than five minutes (300000 ms) is used at once; an older
                // fix, or none, leads to a request for fresh updates.
                if (location.getTime() > Calendar.getInstance().getTimeInMillis() - 1000 * 60 * 5) {
                    showCurrentLocationInList(new LatLng(location.getLatitude(), location.getLongitude()));
                    Timber.d("recent location obtained");
                } else {
                    // A minTime and minDistance of 0 ask for every update; onLocationChanged
                    // removes the listener after the first one arrives.
                    mLocationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 0, 0, this);
                    Timber.d("gps update requested");
                }
            } else {
                mLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 0, 0, this);
                Timber.d("gps update requested");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the generated dispatcher act on the result and call getLocation if the permission
        // was granted.
        ActivityMainPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            Timber.d("Location Changed", location.getLatitude() + " and " + location.getLongitude());
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Timber.e("not allowed permissions 2");
            } else {
                // One fix is enough, so updates stop here before the timezone lookup.
                mLocationManager.removeUpdates(this);
                showCurrentLocationInList(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Runs only while the preference is on: a task looks up the timezone for the coordinates, and
     * its callback adds a current-location office.
     */
    private void showCurrentLocationInList(final LatLng latLng) {
        if (WrappedSharedPreferences.getShowCurrentLocation(this)) {
            AutoCompletePlaces.TimezoneFromLocationTask timezoneFromLocationTask =
                    new AutoCompletePlaces.TimezoneFromLocationTask(this, new OnTimezoneOffsetListener() {
                        @Override
                        public void onOffsetReturned(Pair value) {
                            // The pair carries the timezone id first and the place name second.
                            String timeZoneId = (String) value.first;
                            String place = (String) value.second;

                            // The first two arguments are fixed resource strings; the looked-up
                            // place name goes last.
                            Office placeCurrent = new Office(getResources().getString(R.string.tap_to_change),
                                    getResources().getString(R.string.current_location),
                                    timeZoneId,
                                    latLng.latitude, latLng.longitude, place);
                            placeCurrent.setIsCurrent(true);
                            adapterOffices.addCurrentLocationToListIfItIsNotThere(placeCurrent);
                            // The hour strip is re-based on the timezone of the detected location.
                            adapterHours.reset(DateTimeZone.forID(timeZoneId));
                        }
                    });
            timezoneFromLocationTask.execute(latLng);
        }
    }

    /**
     * Invalidating the menu reruns onCreateOptionsMenu, which reads this flag; showOverFlowIcon
     * does the same for the overflow item.
     */
    public void showShareIcon(boolean show) {
        isShareViewVisible = show;
        invalidateOptionsMenu();
    }

    public void showOverFlowIcon(boolean show) {
        isOverFlowVisible = show;
        invalidateOptionsMenu();
    }

    @Override
    public void onSelectedPlaces(ArrayList<Office> listPlaces) {
        // Hands the picked places to the new-event fragment; the next two callbacks differ only in
        // which fragment method they call.
        FragmentNewEvent fragment = FragmentNewEvent.getFragment(this);

        fragment.onSelectedPlaces(listPlaces);
    }

    @Override
    public void onTimezoneOfficeSelected(ArrayList<Office> listPlaces) {
        FragmentNewEvent fragment = FragmentNewEvent.getFragment(this);

        fragment.onSelectedTimezonePlaces(listPlaces);
    }

    @Override
    public void onCalendarSelected(ArrayList<MyCalendar> listCalendars) {
        FragmentNewEvent fragment = FragmentNewEvent.getFragment(this);

        fragment.onSelectedCalendar(listCalendars);
    }

    public void showSnackBar(int resourceToShow) {
        Snackbar snackBar = Snackbar.make(coordinatorLayout, resourceToShow, Snackbar.LENGTH_LONG);

        Methods.styleSnackbar(this, snackBar);

        snackBar.show();
    }


    public void onShowToolbarActivityName() {
        Methods.showToolbarTitleLogo(this);
        Methods.showUpButton(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume re-centres the strip and sets the time back to now.
        resetTime();

        // Any exception from resetting the hour strip is printed and ignored, so the rest of
        // onResume still runs.
        try {
            adapterHours.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With the preference off, the adapter is told to hide the current-location entry instead
        // of fetching a location.
        if (WrappedSharedPreferences.getShowCurrentLocation(this)) {
            getLocation();
        } else {
            adapterOffices.hideCurrentLocationFromList();
        }

        Analytics.sendScreenToDefaultTracker(this, Analytics.Screens.SHIFT);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A GPS request still waiting for its first fix would keep this activity alive.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
        // Releases the sound pool; playSound must not run after this.
        soundPool.release();
    }

    private void playSound() {
        // Plays nothing until the sample has loaded, and then plays it at equal left and right
        // volume, priority 1, no loop and normal rate.
        if (loaded) {
            soundPool.play(soundID, volume, volume, 1, 0, 1f);
        }
    }

    /**
     * Reset items positions.
     */
    private void resetTime() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int screenWidth = size.x;
        // Unlike onCreate, this writes the item width and centre offset to the fields before
        // centring position N.
        horizontalItemWidthPx = getResources().getDimension(R.dimen.horizontal_item_width);

        pixelOffsetToMiddleScreen = (screenWidth / 2) + (((int) horizontalItemWidthPx) / 2);
        // to middle! :)

        layoutManagerHorizontal.scrollToPositionWithOffset(howManyHoursToEachSide + 1, pixelOffsetToMiddleScreen);

        adapterOffices.setGoing(true);
    }

    /**
     * Reset view to offset.
     *
     * @param items number of ten-minute steps away from the current time
     */
    public void changeTime(int items) {
        int offsetInMilis;
        boolean isClockGoing = false;

        // The first step goes to the next ten-minute boundary. At minute 23 the remainder is 3
        // min, so the step is 10 - 3 = 7 min, landing on :30; at minute 30 the remainder is 0 and
        // the step is a full 10 min.
        if (items > 0) {
            offsetInMilis = 1000 * 60 * 10;

            offsetInMilis -= (DateTime.now().getMinuteOfHour() * 1000 * 60 ) % (1000*60*10);
        } else if (items < 0) {
            // The first step back drops the remainder: at minute 23 the step is -3 min, landing on
            // :20.
            offsetInMilis = -((DateTime.now().getMinuteOfHour() * 1000 * 60 ) % (1000*60*10));

            // On a boundary minute, such as 0 or 40, the modulo is 0, so -1 is forced to a full
            // 10 minutes back.
            if (DateTime.now().getMinuteOfHour() % 10 == 0) {
                offsetInMilis = -(1000 * 60 * 10);
            }
        } else {
            // Zero items means no offset, and the only case that sets the clock-going flag.
            offsetInMilis = 0;
            isClockGoing = true;
        }

        // Each step past the first adds 10 minutes: items 3 at minute 23 gives 7 + 20 = 27 min, to
        // :50, and items -2 gives -3 - 10 = -13 min, to :10. Only the minute is read, so seconds
        // are ignored.
        if (items > 1) {
            offsetInMilis += (items - 1) * (1000 * 60 * 10);
        } else if (items < -1) {
            offsetInMilis += (items + 1) * (1000 * 60 * 10);
        }

        // Kept for the share item, which hands it to the new-event fragment.
        offsetTime = offsetInMilis;

        adapterOffices.updateHourWithOffset(offsetInMilis, isClockGoing);

        adapterHours.reset();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_main, menu);
        final MenuItem itemShare = menu.findItem(R.id.menu_item_share);
        final MenuItem itemOverFlow = menu.findItem(R.id.action_settings);

        // The click listener is attached again each time the menu is rebuilt.
        if (isShareViewVisible) {
            itemShare.setVisible(true);

            itemShare.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Looks up the share item's view in the action bar; if it is not found nothing
                // opens, though the click is still reported as handled.
                ActivityMain.this.itemShareView = findViewById(R.id.menu_item_share);

                if (ActivityMain.this.itemShareView != null) {
                    int location[] = new int[2];
                    itemShareView.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];

                    // Same reveal centre as the FAB's: the middle of the item, one item height
                    // above its top.
                    int cx = x + itemShareView.getWidth() / 2;
                    int cy = y - itemShareView.getHeight();

                    Timber.d("menu item location --> " + x + "," + y);

                    // Passes offsetTime, the offset currently picked on the strip.
                    FragmentNewEvent.showFragment(ActivityMain.this, cx, cy,
                            getResources().getColor(R.color.white), offsetTime);
                    // Hides the share item while the fragment is open; showShareIcon can bring it
                    // back.
                    itemShare.setVisible(false);
                }

                return true;
                    }
            });

        } else {
            itemShare.setVisible(false);
        }

        if (isOverFlowVisible) {
            itemOverFlow.setVisible(true);
        } else {
            itemOverFlow.setVisible(false);
        }


            return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Settings opens the preferences screen and then still falls through to the default
            // handling below.
            ActivityPreferences.startActivity(this);
        }


        boolean res;
        // Up in the action bar closes the open fragment instead of the default handling.
        if (id == android.R.id.home) {
            hideFragment();
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }
  
    /**
   * Called when a new office gets added.
   *
   * @param place the office to add
   */
    @Override
    public void onAdd(Office place) {
    // Stores the office and refreshes the list, then re-centres the strip and resets the time to
    // now, as a resume does.
    SinglettonDatabase.getInstance().addOffice(place);
    adapterOffices.refresh();
        adapterOffices.setGoing(true);

    Display display = getWindowManager().getDefaultDisplay();
    Point size = new Point();
        display.getSize(size);
    final int screenWidth = size.x;
        float horizontalItemWidthPx = getResources().getDimension(R.dimen.horizontal_item_width);

        pixelOffsetToMiddleScreen = (screenWidth / 2) + (((int) horizontalItemWidthPx) / 2);
    // to middle! :)

        layoutManagerHorizontal.scrollToPositionWithOffset(howManyHoursToEachSide + 1, pixelOffsetToMiddleScreen);

        changeTime(0);
}

@Override
public void onShowFloatingButton(boolean show) {
        // Visibility and the enabled state change together, so a hidden FAB cannot be clicked.
        if (show) {
        fab.show();
        fab.setEnabled(true);
        } else {
        fab.hide();
        fab.setEnabled(false);
        }
        }

@Override
public void onCurrentLocationConvertedToNormalLocation() {
        adapterOffices.onCurrentLocationConvertedToNormalLocation();
        }

@Override
public void onBackPressed() {
        // Back closes an open fragment while the support back stack has entries; otherwise it
        // leaves the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
        hideFragment();
        } else {
        super.onBackPressed();
        }
        }

@Override
public boolean onSupportNavigateUp() {
    // Reports up as handled in every case; it closes a fragment only when the framework fragment
    // manager's back stack has entries.
    if (getFragmentManager().getBackStackEntryCount() > 0) {
        hideFragment();
    }

    return true;
}

/**
 * Hides the add-office or new-event fragment, whichever is shown.
 */
private void hideFragment() {
    // first, try FragmentAddOffice
    FragmentAddOffice fragmentAddOffice = (FragmentAddOffice) getSupportFragmentManager().
            findFragmentByTag("fragment_add_office");

    // An add-office fragment is handled first, and only if it is resumed; otherwise the new-event
    // fragment is tried; if neither is resumed, nothing happens.
    if (fragmentAddOffice != null && fragmentAddOffice.isResumed()) {

        // In the exit-without-animation case only that exit runs, and the FAB and toolbar are left
        // as they are.
        if (!fragmentAddOffice.getExitWitoutAnimation()) {
            fragmentAddOffice.unrevealFragment();

            Handler handler = new Handler();
            // The FAB reappears after 300 ms, once the unreveal animation is under way,
            // so it does not pop up over the closing fragment.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fab.show();
                    fab.setEnabled(true);
                }
            }, 300);

            Methods.showToolbarTitleLogo(this);
            Methods.showUpButton(this, false);
        } else {
            fragmentAddOffice.exitWitoutAnimation();
        }

        // Hides the soft keyboard in both add-office branches, with forFocus as the view.
        Keyboard.hideSoftKeyboard(this, forFocus);
    } else {
        // try FragmentNewEvent
        FragmentNewEvent fragmentNewEvent = (FragmentNewEvent) getSupportFragmentManager().
                findFragmentByTag("share_event");

        if (fragmentNewEvent != null && fragmentNewEvent.isResumed()) {

            fragmentNewEvent.unrevealFragment();

            // Here the FAB returns at once, without the 300 ms delay used for the add-office
            // fragment.
            fab.show();
            fab.setEnabled(true);

            Methods.showToolbarTitleLogo(this);
            Methods.showUpButton(this, false);

            Keyboard.hideSoftKeyboard(this, forFocus);
        }
    }
}

public void onItemClicked(int position, final Office place) {
        // Only the current-location entry responds to a tap: it opens the add-office fragment
        // prefilled with that entry's name and timezone, revealed from the FAB as the FAB's own
        // click does.
        if (place.isCurrent()) {
fab.hide();
fab.setEnabled(false);

    Rect rectf = new Rect();
fab.getGlobalVisibleRect(rectf);

    int location[] = new int[2];
fab.getLocationOnScreen(location);
    int x = location[0];
    int y = location[1];

    int cx = x + fab.getWidth() / 2;
    int cy = y - fab.getHeight();

    FragmentAddOffice.showFragment(this, cx, cy,
        getResources().getColor(R.color.white), place.getPlaceNameCurrentWillHave(),
        place.getTimeZoneId());
        }
        }

public void onItemLongClicked(final int position, Office place) {
        // Only normal offices can be deleted by a long press; the current-location entry is
        // ignored.
        if (!place.isCurrent()) {
final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
@Override
public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
        // Deletes by the adapter position captured when the long press happened.
        adapterOffices.delete(position);
        break;

        case DialogInterface.BUTTON_NEGATIVE:
        dialog.dismiss();
        break;
            }
        }
        };

AlertDialog.Builder builder = new AlertDialog.Builder(this);

    // A new dialog is built only when none exists or the last one is no longer showing, so
    // repeated long presses do not stack dialogs; analytics records each dialog shown.
    if (dialog == null) {
dialog = builder.setMessage(getResources().getString(R.string.delete_this_place))
        .setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
        .setNegativeButton(getResources().getString(R.string.no), dialogClickListener)
        .show();

            Analytics.sendScreenToDefaultTracker(this, Analytics.Screens.DIALOG);
    } else {
            if (!dialog.isShowing()) {
        dialog = builder.setMessage(getResources().getString(R.string.delete_this_place))
                .setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.no), dialogClickListener)
                .show();

                    Analytics.sendScreenToDefaultTracker(this, Analytics.Screens.DIALOG);
        }
    }

        }
        }

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 with RESULT_OK and data: the contact list in the "contact" extra goes to
        // the new-event fragment, if one is found.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
        ArrayList<Contact> listContacts = (ArrayList<Contact>) data.getSerializableExtra("contact");
        FragmentNewEvent fragmentNewEvent = FragmentNewEvent.getFragment(this);

    if (fragmentNewEvent != null) {
        fragmentNewEvent.setContacts(listContacts);
            }
        }
            }
        }
        }

/**
 * Reports a double tap on a strip item without ever consuming an event, so later listeners and the
 * RecyclerView still see every event.
 */
public static class RecyclerItemDoubleClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemDoubleClickListener {

        void onItemDoubleClick(View view, int position);

    }

    GestureDetector mGestureDetector;
    private OnItemDoubleClickListener doubleClickListener;

    public RecyclerItemDoubleClickListener(Context context, OnItemDoubleClickListener listener) {

        doubleClickListener = listener;

        // Only onDoubleTap returns true; the other callbacks of SimpleOnGestureListener return
        // false.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Timber.d("on double tap");

                return true;
            }
        });

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        View childView = rv.findChildViewUnder(e.getX(), e.getY());

        // The detector returns true only when it recognises a double tap, on the second tap's
        // DOWN; the callback then gets the child under the finger and its position.
        if (childView != null && doubleClickListener != null && mGestureDetector.onTouchEvent(e)) {
            doubleClickListener.onItemDoubleClick(childView, rv.getChildPosition(childView));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

}
}
