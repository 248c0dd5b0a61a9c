/*
 * Runs the settings screen and keeps each setting in step with its store. Two checkboxes write
 * straight to shared preferences. The timezone row only reads the stored office timezone from the
 * database. The calendar list is built from the device calendars once READ_CALENDAR is held, and
 * it is written back as the unselected set on every pause. Feedback opens as a fragment with its
 * own toolbar. A back-stack listener and onSupportNavigateUp hand this screen's toolbar and Up
 * behaviour back and forth with that fragment.
 */
package com.sellevel.Shift;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sellevel.Shift.adapters.AdapterFeedback;
import com.sellevel.Shift.adapters.AdapterSelectCalendarInSettings;
import com.sellevel.Shift.database.SinglettonDatabase;
import com.sellevel.Shift.statics.Analytics;
import com.sellevel.Shift.statics.Methods;
import com.sellevel.Shift.statics.WrappedSharedPreferences;
import com.sellevel.Shift.transports.MyCalendar;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import permissions.dispatcher.PermissionUtils;

import timber.log.Timber;

/**
 * Settings screen: the current-location row, sorting of offices, the timezone new events use, the
 * device calendars new events may use, the profile and feedback.
 */
public class ActivityPreferences extends AppCompatActivity {

    /**
     * Request code for the calendar permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_CALENDAR = 1;

    private Toolbar toolbar;
    private TextView textViewSelectedTimezone;
    private TextView textViewNoCalendars;
    private RecyclerView recyclerViewCalendars;
    /**
     * Stays null until calendars are loaded; onPause relies on that to skip the save.
     */
    private AdapterSelectCalendarInSettings adapterSelectCalendarInSettings;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ActivityPreferences.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Kept as a method so the back-stack listener can reinstall the same toolbar, title and Up
        // icon later.
        showToolbar();

        // FragmentFeedback sets its own toolbar as the action bar; once it is popped this screen
        // takes its own toolbar back.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    showToolbar();
                }
            }
        });

        CheckBox checkBoxShowCurrentLocation = (CheckBox) findViewById(R.id.checkbox_show_current_location);
        // Each checkbox is set before its listener is attached, so this first setChecked does not
        // write the value back.
        checkBoxShowCurrentLocation.setChecked(WrappedSharedPreferences.getShowCurrentLocation(this));
        checkBoxShowCurrentLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WrappedSharedPreferences.setShowCurrentLocation(ActivityPreferences.this, isChecked);
            }
        });

        // Same order as the location checkbox: read, set, then listen.
        CheckBox checkBoxSortByTimezone = (CheckBox) findViewById(R.id.checkbox_sort_by_timezone);
        checkBoxSortByTimezone.setChecked(WrappedSharedPreferences.getSortByTimezone(this));
        checkBoxSortByTimezone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WrappedSharedPreferences.setSortByTimezone(ActivityPreferences.this, isChecked);
            }
        });

        textViewSelectedTimezone = (TextView) findViewById(R.id.textview_selected_timezone);
        findViewById(R.id.linearlayout_timezone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogSelectTimezone.showDialog(ActivityPreferences.this);
            }
        });
        // Fills the row once at creation; later changes need another call to this public method.
        refreshSelectedTimezone();

        textViewNoCalendars = (TextView) findViewById(R.id.textview_no_calendars);
        recyclerViewCalendars = (RecyclerView) findViewById(R.id.recyclerview_calendars);
        recyclerViewCalendars.setLayoutManager(new LinearLayoutManager(this));
        // The list takes no part in nested scrolling, so within a scrolling parent it scrolls with
        // the page rather than on its own.
        recyclerViewCalendars.setNestedScrollingEnabled(false);

        // With the permission missing the list is built only after a grant; a denial shows the
        // empty message instead.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            loadCalendars();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALENDAR},
                    REQUEST_READ_CALENDAR);
        }

        findViewById(R.id.textview_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityPreferencesProfile.startActivity(ActivityPreferences.this);
            }
        });

        findViewById(R.id.textview_feedback_awesome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentFeedback.showFragment(ActivityPreferences.this, AdapterFeedback.AWESOME);
            }
        });
        findViewById(R.id.textview_feedback_could_be_better).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentFeedback.showFragment(ActivityPreferences.this, AdapterFeedback.COULD_BE_BETTER);
            }
        });
        findViewById(R.id.textview_feedback_terrible).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentFeedback.showFragment(ActivityPreferences.this, AdapterFeedback.TERRIBLE);
            }
        });
    }

    private void showToolbar() {
        setSupportActionBar(toolbar);
        Methods.showToolbarTitle(this, R.string.preferences_settings);
        Methods.setUpButtonIcon(this);
        Methods.showUpButton(this, true);
    }

    /**
     * Shows the stored timezone for new events: its office name, else its city, else the device
     * timezone as "Default" with its UTC offset.
     */
    public void refreshSelectedTimezone() {
        // A null result, or one with neither name nor city, falls through to the device timezone
        // text.
        OfficeTimezone officeTimezone = SinglettonDatabase.getInstance().getOfficeTimezone();
        String text;
        if (officeTimezone != null && !TextUtils.isEmpty(officeTimezone.getOfficeName())) {
            text = officeTimezone.getOfficeName();
        } else if (officeTimezone != null && !TextUtils.isEmpty(officeTimezone.getCityOrState())) {
            text = officeTimezone.getCityOrState();
        } else {
            // "ZZ" prints the device zone's current offset, e.g. +05:30
            String offset = DateTimeFormat.forPattern("ZZ").print(DateTime.now());
            // The string resource takes two arguments: the capitalised "default" word and the
            // offset.
            text = getString(R.string.preferences_default_with_offset,
                    getString(R.string.default_first_caps), offset);
        }
        textViewSelectedTimezone.setText(text);
    }

    /**
     * Reads the device calendars sorted by account, so each account's calendars are adjacent, and
     * ticks those not stored as unselected.
     */
    private void loadCalendars() {
        ArrayList<MyCalendar> deviceCalendars = new ArrayList<>();
        try {
            // These are the column names behind CalendarContract.Calendars._ID,
            // CALENDAR_DISPLAY_NAME, ACCOUNT_NAME and CALENDAR_COLOR. The "account_name ASC" order
            // below groups each account's calendars together.
            String[] projection = new String[]{"_id", "calendar_displayName", "account_name", "calendar_color"};
            Cursor cursor = getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, projection,
                    null, null, "account_name ASC");
            if (cursor != null) {
                // Indices are looked up by name, so the order of the projection does not matter
                // here.
                int index_Id = cursor.getColumnIndex(projection[0]);
                int index_DisplayName = cursor.getColumnIndex(projection[1]);
                int index_AccountName = cursor.getColumnIndex(projection[2]);
                int index_colorCode = cursor.getColumnIndex(projection[3]);
                while (cursor.moveToNext()) {
                    String calid = cursor.getString(index_Id);
                    String displayName = cursor.getString(index_DisplayName);
                    String accountName = cursor.getString(index_AccountName);
                    // The integer color column is read as its decimal text and passed on as a
                    // string.
                    String colorCode = cursor.getString(index_colorCode);
                    deviceCalendars.add(new MyCalendar(displayName, calid, accountName, colorCode));
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Any failure while querying, such as a revoked permission, is only logged. Rows read
            // before it stay in the list.
            e.printStackTrace();
        }
        Timber.d("device calendars: " + deviceCalendars.size());

        // The selected list holds the same objects as the device list, because the adapter
        // removes selected calendars from the device list by object equality.
        ArrayList<MyCalendar> unselectedCalendars = SinglettonDatabase.getInstance().getUnselectedCalendars();
        ArrayList<MyCalendar> selectedCalendars = new ArrayList<>();
        for (int i = 0; i < deviceCalendars.size(); i++) {
            boolean isUnselected = false;
            // With nothing stored, every device calendar counts as selected.
            if (unselectedCalendars != null) {
                for (int j = 0; j < unselectedCalendars.size(); j++) {
                    // Matched by calendar id, not by object. Example: device ids 1, 2 and 3 with
                    // stored unselected id 2 give selected calendars 1 and 3.
                    if (deviceCalendars.get(i).getCalendarId().equals(unselectedCalendars.get(j).getCalendarId())) {
                        isUnselected = true;
                        break;
                    }
                }
            }
            if (!isUnselected) {
                selectedCalendars.add(deviceCalendars.get(i));
            }
        }

        // The adapter gets the full device list and the selected subset; getUnselectedCalendars
        // later reports the rest.
        adapterSelectCalendarInSettings = new AdapterSelectCalendarInSettings(this, deviceCalendars, selectedCalendars);
        recyclerViewCalendars.setAdapter(adapterSelectCalendarInSettings);
        // Shows the empty message when the query found no calendars or failed before reading any.
        textViewNoCalendars.setVisibility(deviceCalendars.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_CALENDAR) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                loadCalendars();
            } else {
                // A denial leaves the adapter null, so onPause keeps the stored unselected list
                // unchanged.
                textViewNoCalendars.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.sendScreenToDefaultTracker(this, Analytics.Screens.SETTINGS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only once the device calendars were read, so a missing permission keeps the stored list.
        if (adapterSelectCalendarInSettings != null) {
            // Written on every pause, including when the feedback fragment or the profile screen
            // opens, so the stored set always follows the ticks.
            SinglettonDatabase.getInstance().setUnselectedCalendars(
                    adapterSelectCalendarInSettings.getUnselectedCalendars());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes the feedback fragment when it is open, else this screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Pops the feedback fragment; the back-stack listener then restores this screen's
            // toolbar.
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
        return true;
    }
}
