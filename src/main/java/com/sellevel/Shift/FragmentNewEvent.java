/*
 * Builds a screen for composing a new event (name, start and end instants, places, invitees and a
 * target device calendar), then writes it into the Android calendar provider, first posting it to
 * a server when there are invitees. Start and end are kept as UTC DateTime fields; dateTimeZone
 * only decides how they are shown and how picker values are read back, while each place row shows
 * the same instants in that office's zone. Calendar reads and writes go through the generated
 * PermissionsDispatcher wrappers, so getCalendars, getCalendarEvents and addToCalendar run only
 * after calendar permission checks. The fragment is shown, found and removed under the tag
 * "share_event". It opens with a circular reveal centred on the arguments' cx/cy and closes with
 * the reverse animation before popping the back stack.
 */
package com.sellevel.Shift;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.LayoutTransition;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.sellevel.Shift.database.SinglettonDatabase;
import com.sellevel.Shift.interfaces.OnContactRemovedListener;
import com.sellevel.Shift.interfaces.OnEventDataSendListener;
import com.sellevel.Shift.services.ServiceHelper;
import com.sellevel.Shift.statics.Analytics;
import com.sellevel.Shift.statics.Keyboard;
import com.sellevel.Shift.statics.Methods;
import com.sellevel.Shift.statics.Time;
import com.sellevel.Shift.statics.WrappedSharedPreferences;
import com.sellevel.Shift.transports.Contact;
import com.sellevel.Shift.transports.EventData;
import com.sellevel.Shift.transports.MyCalendar;
import com.sellevel.Shift.transports.ShiftEvent;
import com.sellevel.Shift.views.AutoAlignLayout;
import com.sellevel.Shift.views.ContactViewCircle;
import com.sellevel.Shift.views.ShiftBetterCalendarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import timber.log.Timber;

@RuntimePermissions
public class FragmentNewEvent extends Fragment {
    private EditText editTextEventName;
    private LinearLayout linearLayoutStartsAtHolder;
    private LinearLayout linearLayoutEndsAtHolder;
    private FrameLayout frameLayoutButtonPlaces;
    private LinearLayout linearLayoutPlacesHolder;
    private TextView textViewPlaces;
    /**
     * Offices picked in the place dialog. Read by the Create click, the button colour check and
     * updatePlaces, and saved across recreation under "offices".
     */
    private ArrayList<Office> selectedOffices;
    private ImageView imageViewCalendarDot;
    /**
     * Device calendars from getCalendars, minus those listed as unselected in the local database.
     * Handed to the calendar dialog and used by updateCalendars when nothing is selected.
     */
    private ArrayList<MyCalendar> returnedCalendars;
    private TextView textViewDayName;
    private TextView textViewCalendarName;
    private TextView textViewCalendarLink;
    private TextView textViewDateTimeStartsAt;
    private TextView textViewDateStartsAtLong;
    private TextView textViewDateTimeEndsAt;
    private LinearLayout linearLayoutStartsAt;
    private LinearLayout linearLayoutEndsAt;
    private FrameLayout frameLayoutButtonCalendar;
    private TextView textViewInviteSomeone;
    private AutoAlignLayout autoAlignLayoutContacts;
    /**
     * Invitees. Each one becomes a non-owner attendee on Create and a ContactViewCircle in
     * updateContacts.
     */
    private ArrayList<Contact> arrayListContacts;
    private ShiftBetterCalendarView shiftCalendarView;
    private View rootView;
    /**
     * Built on each successful Create click. contentValues is kept as a field because
     * addToCalendar may only run later, after the permission dispatcher gets a grant.
     */
    private EventData eventData;
    private ContentValues contentValues;
    /**
     * Starts true, so Create stays blocked and the button stays light until updateCalendars sees
     * at least one calendar.
     */
    private boolean noCalendarsCreated = true;
    /**
     * Contacts in list order with the owner appended last. addToCalendar relies on that order to
     * mark the last entry as organizer.
     */
    private ArrayList<EventData.Event.Attendee> attendees;
    /**
     * Calendars returned by the calendar dialog. updateCalendars uses only the first entry.
     */
    private ArrayList<MyCalendar> selectedCalendars;
    /**
     * Rebuilt by each getCalendarEvents: the current-event preview entry first, then provider
     * events near the chosen times. Passed to the calendar view with the instants and display
     * zone.
     */
    private ArrayList<ShiftEvent> events;
    /**
     * Time zone id of the office whose zone is used for display. Saved and restored, but display
     * follows dateTimeZone.
     */
    private String selectedTimezoneId;
    /**
     * Zone the start and end instants are shown in and the zone picker values are interpreted in.
     * Changed by selectTimezonePlace.
     */
    private DateTimeZone dateTimeZone;
    /**
     * Start and end as UTC instants. The picker listeners keep the end strictly after the start.
     */
    public DateTime dateTimeUtcStartsAt;
    public DateTime dateTimeUtcEndsAt;
    /**
     * Reveal centre read from the arguments on the first layout pass and reused as the centre of
     * the closing animation. When the view is rebuilt from saved state the reveal listener is not
     * added, so both stay 0 and the closing circle centres on the top-left corner.
     */
    private int cx;
    private int cy;
    /**
     * Pixel size of one density-independent pixel on this display.
     */
    private int dp;
    private CoordinatorLayout coordinatorLayout;
    private Button buttonCreate;
    private FragmentActivity activity;
    /**
     * Calendar id written as CALENDAR_ID of the new event. Set by updateCalendars from the
     * selected or first returned calendar.
     */
    private String selectedCalendarId;
    private boolean is24HourFormat;
    /**
     * Milliseconds added to the current time for the default start when non-zero. It must be set
     * before onCreateView runs, which showFragment does before committing.
     */
    private int offsetTime;
    private SlideDateTimeListener listenerStartsAt;
    private SlideDateTimeListener listenerEndsAt;

    private View dividerPlaceName;
    /**
     * Cleared when the invitee screen is opened, so returning to this fragment does not pop the
     * keyboard. Restored from "keyboard_shown".
     */
    private boolean showKeyboardInOnResume = true;
    /**
     * View handed to Keyboard.hideSoftKeyboard whenever the keyboard must close.
     */
    private View forFocus;
    private SlideDateTimePicker slideDateTimePickerStartsAt;
    private SlideDateTimePicker slideDateTimePickerEndsAt;
    /**
     * True only when the server accepted the event. Chooses between the "saved and sent" and
     * "saved" messages in addToCalendar.
     */
    private boolean wasSent = false;

    /**
     * Reuses the instance already registered under "share_event" if there is one, so a reused
     * fragment keeps the cx/cy/color arguments it was created with. The instance replaces the
     * content of R.id.frame and is added to the back stack, which lets unrevealFragment close it
     * with popBackStack.
     */
    public static FragmentNewEvent showFragment(AppCompatActivity activity,
                                                int cx,
                                                int cy,
                                                int color,
                                                int offsetTime)
    {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentNewEvent fragmentNewEvent = (FragmentNewEvent) fm.findFragmentByTag("share_event");

        if (fragmentNewEvent == null)
        {
            fragmentNewEvent = FragmentNewEvent.newInstance(cx,cy,color);
        }

        // The offset has to be stored before commit, because onCreateView reads it and the commit
        // only creates the view later.
        fragmentNewEvent.setOffsetTime(offsetTime);
        fm.beginTransaction()
                .setCustomAnimations(0, 0)
                .replace(R.id.frame, fragmentNewEvent, "share_event")
                .addToBackStack(null)
                .commit();
        return fragmentNewEvent;
    }

    private void setOffsetTime(int offsetTime) {
        this.offsetTime = offsetTime;
    }

    /**
     * Returns null when no fragment is registered under "share_event".
     */
    public static FragmentNewEvent getFragment(AppCompatActivity activity) {
        FragmentNewEvent fragmentNewEvent = (FragmentNewEvent) activity.getSupportFragmentManager()
                .findFragmentByTag("share_event");

        return fragmentNewEvent;
    }

    /**
     * Removes the fragment without touching the back stack. It returns true only when commit
     * returned without throwing; any exception is printed and false is returned.
     */
    public static boolean hideFragment(AppCompatActivity activity) {
        boolean hidden = false;

        try {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("share_event");
            if (fragment != null) {
                activity.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(0, 0)
                        .remove(fragment)
                        .commit();
                hidden = true;
            }
        } catch (
                Exception e
                )

        {
            e.printStackTrace();
        }

        return hidden;
    }

    /**
     * cx and cy are read back as the centre of the circular reveal. color is stored in the
     * arguments but not read.
     */
    public static FragmentNewEvent newInstance(int cx, int cy, int color) {

        Bundle args = new Bundle();
        args.putInt("cx", cx);
        args.putInt("cy", cy);
        args.putInt("color", color);

        FragmentNewEvent fragment = new FragmentNewEvent();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores or initialises the two instants and the display zone, looks up every view and wires
     * the click, text and focus listeners. It ends by loading the device calendars, so the
     * calendar label is filled before the first frame.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_event, container, false);
        // Converts 1 dip to pixels for this screen, e.g. 3 on a display with density 3.
        dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        // Keys here match those written in onSaveInstanceState. If dateTimeZone was null when
        // state was saved, "datetimezone_id" is absent and Joda's forID(null) returns the default
        // zone.
        if (savedInstanceState != null) {

            dateTimeZone = DateTimeZone.forID(savedInstanceState.getString("datetimezone_id"));
            // Saved values are epoch millis, so the same instants are rebuilt and pinned to UTC.
            dateTimeUtcStartsAt = new DateTime(savedInstanceState.getLong("date")).withZone(DateTimeZone.UTC);
            dateTimeUtcEndsAt = new DateTime(savedInstanceState.getLong("ends_at")).withZone(DateTimeZone.UTC);
            arrayListContacts = (ArrayList<Contact>)savedInstanceState.getSerializable("contacts");
            selectedOffices = (ArrayList<Office>) savedInstanceState.getSerializable("offices");
            selectedTimezoneId = savedInstanceState.getString("selected_timezone_id");
            selectedCalendars = (ArrayList<MyCalendar>) savedInstanceState.getSerializable("selected_calendars");
            selectedCalendarId = savedInstanceState.getString("selected_calendar_id");
            showKeyboardInOnResume = savedInstanceState.getBoolean("keyboard_shown", true);

        } else {
            dateTimeUtcStartsAt = new DateTime(DateTimeZone.UTC);
            dateTimeUtcEndsAt = new DateTime(DateTimeZone.UTC);
            // Shown in the device's zone until onResume applies the stored one through
            // selectTimezonePlace.
            dateTimeZone = DateTimeZone.getDefault();

            //set starts at and ends at only if it's first time opened
            if (offsetTime == 0) {
                // Cuts the current UTC time back to the whole hour and adds one hour for the start
                // and two for the end. Example: 14:37:12.500 UTC minus 37 min, 12 s and 500 ms
                // gives 14:00, so the start is 15:00 and the end 16:00. Rounding uses the UTC
                // minute, so in a zone offset by half an hour the start lands on a local half
                // hour.
                dateTimeUtcStartsAt = new DateTime(dateTimeUtcStartsAt.getMillis() - (dateTimeUtcStartsAt.getMinuteOfHour() * 60 * 1000) - (dateTimeUtcStartsAt.getSecondOfMinute() * 1000) - dateTimeUtcStartsAt.getMillisOfSecond(), DateTimeZone.UTC).plusHours(1);
                dateTimeUtcEndsAt = new DateTime(dateTimeUtcEndsAt.getMillis() - (dateTimeUtcEndsAt.getMinuteOfHour() * 60 * 1000) - (dateTimeUtcEndsAt.getSecondOfMinute() * 1000) - dateTimeUtcEndsAt.getMillisOfSecond(), DateTimeZone.UTC).plusHours(2);
            }else{
                //add offset from dialog
                dateTimeUtcStartsAt = dateTimeUtcStartsAt.plusMillis(offsetTime);
                // No rounding here. With offsetTime 3,600,000 the start is one hour from now and
                // the end two hours from now. Being an int, the offset can reach at most about
                // 24.8 days.
                dateTimeUtcEndsAt = dateTimeUtcEndsAt.plusMillis(offsetTime).plusHours(1);
            }
        }


        //view used as target when hiding the keyboard
        forFocus = rootView.findViewById(R.id.for_focus);



        textViewPlaces = (TextView) rootView.findViewById(R.id.textview_places);
        imageViewCalendarDot = (ImageView) rootView.findViewById(R.id.imageview_calendar_dot);
        // Both the place button and the snackbar action of the place check open the same dialog.
        frameLayoutButtonPlaces = (FrameLayout) rootView.findViewById(R.id.framelayout_button_places);
        //VISUALS
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorlayout);
        linearLayoutPlacesHolder = (LinearLayout) rootView.findViewById(R.id.linearlayout_places_holder);
        linearLayoutStartsAtHolder = (LinearLayout) rootView.findViewById(R.id.linearlayout_starts_at_holder);
        linearLayoutEndsAtHolder = (LinearLayout) rootView.findViewById(R.id.linearlayout_ends_at_holder);
        textViewInviteSomeone = (TextView) rootView.findViewById(R.id.textview_invite_someone);

        //PLACES
        frameLayoutButtonPlaces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlacesDialog();
            }
        });
        textViewDateStartsAtLong = (TextView) rootView.findViewById(R.id.textview_date_long);


        buttonCreate = (Button) rootView.findViewById(R.id.button_share);
        buttonCreate.setBackgroundColor(getResources().getColor(R.color.orange_light));
        // Checks run in a fixed order (profile name or email, at least one calendar, a real event
        // name, at least one place) and each failure shows a snackbar and returns before anything
        // is built. Only after all pass are the attendee list, EventData and ContentValues created
        // and the save started.
        buttonCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventData.Event.Attendee userCreatingEvent = new EventData.Event.Attendee();
                String ownerName = WrappedSharedPreferences.getName(getActivity());
                String ownerEmail = WrappedSharedPreferences.getEmail(getActivity());

                // Either a name or an email is enough. The snackbar offers to open the profile
                // screen only when both are empty.
                if(TextUtils.isEmpty(ownerName) && TextUtils.isEmpty(ownerEmail)){
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.please_set_your_profile_to_share_event, Snackbar.LENGTH_LONG)
                            .setAction(R.string.set, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ActivityPreferencesProfile.startActivity(getActivity());
                                }
                            });
                    Methods.styleSnackbar(getActivity(), snackbar);
                    snackbar.show();
                    return;
                }else{
                    userCreatingEvent.setName(ownerName);
                    userCreatingEvent.setEmail(ownerEmail);
                    userCreatingEvent.setOwner(true);
                }

                if (noCalendarsCreated) {
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.you_need_to_have_at_least_one_calendar_to_create_events, Snackbar.LENGTH_LONG);
                    Methods.styleSnackbar(getActivity(), snackbar);
                    snackbar.show();
                    return;
                }

                // A name equal to the current_event string is rejected because that same string
                // titles the preview entry in getCalendarEvents.
                if (TextUtils.isEmpty(editTextEventName.getText().toString()) || editTextEventName.getText().toString().equals(getString(R.string.current_event))) {
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.add_event_name_please, Snackbar.LENGTH_LONG)
                            .setAction(R.string.add, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    editTextEventName.requestFocus();
                                    Keyboard.showKeyboard(editTextEventName);
                                }
                            });
                    Methods.styleSnackbar(getActivity(), snackbar);
                    snackbar.show();
                    return;
                }

                //creating places
                ArrayList<EventData.Event.Place> places = new ArrayList<>();
                // Each place name is followed by a space, e.g. offices named Oslo and Berlin give
                // "Oslo Berlin ", which becomes EVENT_LOCATION.
                String placenames = "";
                if(selectedOffices != null && selectedOffices.size() > 0){
                    for (Office office : selectedOffices) {
                        EventData.Event.Place place = new EventData.Event.Place();
                        place.setCity(office.getCityOrState());
                        place.setLatitude(office.getLatitude());
                        place.setLongitude(office.getLongitude());
                        // An office without a name is labelled by its city or state. updatePlaces
                        // uses the same fallback.
                        String placeName = office.getOfficeName();
                        if(TextUtils.isEmpty(placeName))
                        {
                            placeName = office.getCityOrState();
                        }
                        place.setName(placeName);
                        place.setTimezone(office.getTimeZoneId());
                        places.add(place);
                        placenames += placeName+" ";
                    }
                }

                // The list is never null here, so the size test decides whether any office was
                // selected.
                if(places == null || places.size() < 1){
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.select_at_least_one_place, Snackbar.LENGTH_LONG)
                            .setAction(R.string.select, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showPlacesDialog();
                                }
                            });
                    Methods.styleSnackbar(getActivity(), snackbar);
                    snackbar.show();
                    return;
                }

                //creating attendees
                attendees = new ArrayList<>();
                if (arrayListContacts != null && arrayListContacts.size() > 0) {
                    for (Contact contact : arrayListContacts) {
                        EventData.Event.Attendee attendee = new EventData.Event.Attendee();
                        attendee.setName(contact.getName());
                        attendee.setEmail(contact.getEmail());
                        attendee.setOwner(false);
                        attendees.add(attendee);
                    }
                }
                // The owner always goes last; addToCalendar makes the last attendee the organizer.
                attendees.add(userCreatingEvent);

                //creating of event
                EventData.Event event = new EventData.Event();
                event.setAttendees(attendees);
                event.setPlaces(places);
                String eventName = editTextEventName.getText().toString();
                if(eventName.equals(""))
                {
                    eventName = "Current event";
                }
                event.setName(eventName);
                //inserting from date
                String stringDateStartsAt = Time.getIsoString(dateTimeUtcStartsAt);
                event.setStarts_at(stringDateStartsAt);
                String stringDateEndsAt = Time.getIsoString(dateTimeUtcEndsAt);
                event.setEnds_at(stringDateEndsAt);

                eventData = new EventData();
                eventData.setEvent(event);

                //contentvalues for local cal
                contentValues = new ContentValues();
                //set timezone to utc
                contentValues.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
                contentValues.put(CalendarContract.Events.DTSTART, dateTimeUtcStartsAt.getMillis());
                contentValues.put(CalendarContract.Events.DTEND, dateTimeUtcEndsAt.getMillis());
                contentValues.put(CalendarContract.Events.TITLE, eventName);
                contentValues.put(CalendarContract.Events.CALENDAR_ID, selectedCalendarId);
                contentValues.put(CalendarContract.Events.EVENT_LOCATION, placenames);
                contentValues.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

                // More than one attendee means at least one invitee besides the owner. Then the
                // server goes first and the local insert runs only on status 200; other codes show
                // a toast and nothing is saved to the device calendar.
                if (attendees.size() > 1) {
                    Timber.d("size bigger then one calling api");
                    //send event on server only if has more than one invitiee
                    ServiceHelper.getInstance().requestSendEventData(eventData, new OnEventDataSendListener() {
                        @Override
                        public void onEventSent(int statusCode) {
                            if (statusCode == 200) {
                                wasSent = true;
                                FragmentNewEventPermissionsDispatcher.addToCalendarWithCheck(FragmentNewEvent.this);

                            } else {
                                //event not saved
                                Toast.makeText(getActivity(), R.string.error_occured_during_event_sending, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {
                    // Without invitees nothing goes to the server and the event is written locally
                    // at once.
                    wasSent = false;
                    FragmentNewEventPermissionsDispatcher.addToCalendarWithCheck(FragmentNewEvent.this);
                }
                // Sent on every click that passes validation, before the server result is known.
                Analytics.sendEvent(getActivity(), Analytics.Events.Create);
            }
        });

        textViewDayName = (TextView) rootView.findViewById(R.id.textview_day_name);
        autoAlignLayoutContacts = (AutoAlignLayout) rootView.findViewById(R.id.autoalignlayout_contacts);
        // Contact circles animate as they are added or removed. CHANGING is off, so the other
        // circles do not animate their moves.
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.disableTransitionType(LayoutTransition.CHANGING);
        autoAlignLayoutContacts.setLayoutTransition(layoutTransition);

        // The opening reveal plays only on first creation, not when the view is rebuilt from saved
        // state.
        if (savedInstanceState == null) {
            rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removing the listener first makes the reveal run on the first layout pass
                    // only.
                    v.removeOnLayoutChangeListener(this);
                    cx = getArguments().getInt("cx");
                    cy = getArguments().getInt("cy");

                    // The diagonal is the longest distance inside the rectangle, so the circle
                    // covers the view from any centre. For right 1080 and bottom 1920 the radius
                    // is (int) 2202.9 = 2202.
                    int finalRadius = (int) Math.hypot(right, bottom);
                    Animator animator = ViewAnimationUtils.createCircularReveal(v, cx, cy, 0, finalRadius);
                    animator.setInterpolator(new DecelerateInterpolator(2f));
                    animator.setDuration(1000);
                    animator.start();
                }
            });
        }
        FrameLayout frameLayoutButtonAddInvitee = (FrameLayout) rootView.findViewById(R.id.framelayout_button_add_invitee);
        //CONTACT INVITATION
        frameLayoutButtonAddInvitee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard and clears the flag before opening the invitee screen, so
                // onResume does not show it again on return.
                Keyboard.hideSoftKeyboard(getActivity(), forFocus);
                showKeyboardInOnResume = false;
                ActivityAddInvitee.startActivityForResult((AppCompatActivity) getActivity(), arrayListContacts);
            }
        });

        //TIME
        textViewDateTimeEndsAt = (TextView) rootView.findViewById(R.id.textview_datetime_ends_at);
        textViewDateTimeStartsAt = (TextView) rootView.findViewById(R.id.textview_datetime_starts_at);
        linearLayoutStartsAt = (LinearLayout) rootView.findViewById(R.id.linearlayout_button_starts_at);
        linearLayoutEndsAt = (LinearLayout) rootView.findViewById(R.id.linearlayout_button_ends_at);


        //EVENT NAME
        editTextEventName = (EditText) rootView.findViewById(R.id.edittext_event_name);
        // Any editor action, such as Done, only closes the keyboard and is consumed.
        editTextEventName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                Keyboard.hideSoftKeyboard(getActivity(), forFocus);
                return true;
            }
        });

        editTextEventName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // shiftCalendarView is assigned further down in this method, before the user can
                // type, so the preview title follows the text.
                shiftCalendarView.setCurrentEventName(charSequence);
                updateButtonCreateColor();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        shiftCalendarView = (ShiftBetterCalendarView) rootView.findViewById(R.id.shiftcalendarview);


        //Calendar layout starts at
        linearLayoutStartsAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Keyboard.hideSoftKeyboard(getActivity(), forFocus);
                // Shifts the UTC instant into the display zone and then to a java.util.Date with
                // the same wall-clock fields in the device zone, so the picker shows display-zone
                // time. Example: 15:00 UTC with Asia/Tokyo display shows 00:00 on the next day.
                Date localStartsAt = dateTimeUtcStartsAt.withZone(dateTimeZone).toLocalDateTime().toDate();
                slideDateTimePickerStartsAt.setInitialDate(localStartsAt);
                slideDateTimePickerStartsAt.show();
            }
        });

        //Calendar layout ends at
        linearLayoutEndsAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Keyboard.hideSoftKeyboard(getActivity(), forFocus);
                Date localEndsAt = dateTimeUtcEndsAt.withZone(dateTimeZone).toLocalDateTime().toDate();
                slideDateTimePickerEndsAt.setInitialDate(localEndsAt);
                slideDateTimePickerEndsAt.show();
            }
        });

        dividerPlaceName = rootView.findViewById(R.id.divider_place_name);

        // The divider under the name field turns orange while the field has focus and gray
        // otherwise.
        editTextEventName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dividerPlaceName.setBackgroundColor(getResources().getColor(R.color.orange));
                } else {
                    dividerPlaceName.setBackgroundColor(getResources().getColor(R.color.gray_divider));
                }
            }
        });
        frameLayoutButtonCalendar = (FrameLayout) rootView.findViewById(R.id.framelayout_calendar);
        textViewCalendarName = (TextView) rootView.findViewById(R.id.textview_calendar_name);
        textViewCalendarLink = (TextView) rootView.findViewById(R.id.textview_calendar_link);


        //update of ui
        FragmentNewEventPermissionsDispatcher.getCalendarsWithCheck(this);
        // Until getCalendars has stored a list, this shows the "no calendar found" state and keeps
        // noCalendarsCreated true.
        updateCalendars(returnedCalendars);

        return rootView;
    }

    /**
     * Repeats the Create click's checks without showing anything. The button turns orange only
     * when the profile has a name or email, a calendar exists, the event name is real and at least
     * one office is selected; otherwise it stays light orange.
     */
    private void updateButtonCreateColor() {
        EventData.Event.Attendee userCreatingEvent = new EventData.Event.Attendee();
        String ownerName = WrappedSharedPreferences.getName(getActivity());
        String ownerEmail = WrappedSharedPreferences.getEmail(getActivity());

        if (TextUtils.isEmpty(ownerName) && TextUtils.isEmpty(ownerEmail)) {
            buttonCreate.setBackgroundColor(getResources().getColor(R.color.orange_light));
        } else {
            userCreatingEvent.setName(ownerName);
            userCreatingEvent.setEmail(ownerEmail);
            userCreatingEvent.setOwner(true);


            if (noCalendarsCreated) {
                buttonCreate.setBackgroundColor(getResources().getColor(R.color.orange_light));
            } else if (TextUtils.isEmpty(editTextEventName.getText().toString()) || editTextEventName.getText().toString().equals(getString(R.string.current_event))) {
                buttonCreate.setBackgroundColor(getResources().getColor(R.color.orange_light));
            } else {

                //creating places
                ArrayList<EventData.Event.Place> places = new ArrayList<>();
                String placenames = "";
                if (selectedOffices != null && selectedOffices.size() > 0) {
                    for (Office office : selectedOffices) {
                        EventData.Event.Place place = new EventData.Event.Place();
                        place.setCity(office.getCityOrState());
                        place.setLatitude(office.getLatitude());
                        place.setLongitude(office.getLongitude());
                        String placeName = office.getOfficeName();
                        if (TextUtils.isEmpty(placeName)) {
                            placeName = office.getCityOrState();
                        }
                        place.setName(placeName);
                        place.setTimezone(office.getTimeZoneId());
                        places.add(place);
                        placenames += placeName + " ";
                    }
                }

                if (places != null && places.size() >= 1) {
                    buttonCreate.setBackgroundColor(getResources().getColor(R.color.orange));
                } else {
                    buttonCreate.setBackgroundColor(getResources().getColor(R.color.orange_light));
                }
            }

        }
    }


    /**
     * A non-empty list clears noCalendarsCreated. The first selected calendar wins, falling back
     * to the first of the given list. Because onSelectedCalendar passes its own list here, an
     * empty selection also switches to the "no calendar found" state.
     */
    private void updateCalendars(ArrayList<MyCalendar> myCalendars) {
        if (myCalendars != null && myCalendars.size() > 0) {
            noCalendarsCreated = false;
            if (selectedCalendars != null && selectedCalendars.size() > 0) {
                selectedCalendarId = selectedCalendars.get(0).getCalendarId();
                textViewCalendarName.setText(selectedCalendars.get(0).getCalendarName());
                textViewCalendarLink.setText(selectedCalendars.get(0).getCalendarAccountName());
                updateCalendarDot(selectedCalendars.get(0).getCalendarColor());
            } else {
                selectedCalendarId = myCalendars.get(0).getCalendarId();
                textViewCalendarName.setText(myCalendars.get(0).getCalendarName());
                textViewCalendarLink.setText(myCalendars.get(0).getCalendarAccountName());
                updateCalendarDot(myCalendars.get(0).getCalendarColor());
            }
        } else {
            noCalendarsCreated = true;
            textViewCalendarName.setText(R.string.no_calendar_found);
            textViewCalendarLink.setText("");
            updateCalendarDot(getResources().getColor(R.color.gray_text));
        }
    }

    private void updateCalendarDot(int color) {
        // SRC_ATOP tints only the opaque pixels of the dot image with the calendar colour.
        imageViewCalendarDot.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Runs through the dispatcher once WRITE_CALENDAR is granted, and checks the permission again
     * before writing. The inserted event's URI ends in its new id, which links each attendee row
     * to it. After writing, ActivityMain shows the result and the fragment closes.
     */
    @NeedsPermission(Manifest.permission.WRITE_CALENDAR)
    public void addToCalendar() {
        ContentResolver cr = getActivity().getContentResolver();
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, contentValues);
            String eventID = uri.getLastPathSegment();
            // attendees always holds at least the owner when this runs after Create.
            if (attendees != null && attendees.size() > 0) {
                for (int i = 0; i < attendees.size(); i++) {
                    ContentValues attendeesValues = new ContentValues();
                    attendeesValues.put(CalendarContract.Attendees.EVENT_ID, eventID);
                    attendeesValues.put(CalendarContract.Attendees.ATTENDEE_EMAIL, attendees.get(i).getEmail());
                    // With two invitees and the owner, entries 0 and 1 are attendees and entry 2,
                    // the owner, is organizer.
                    if (i == attendees.size() - 1) {   //creating last user as owner of event
                        attendeesValues.put(Attendees.ATTENDEE_RELATIONSHIP, CalendarContract.Attendees.RELATIONSHIP_ORGANIZER);

                    } else {
                        attendeesValues.put(Attendees.ATTENDEE_RELATIONSHIP, CalendarContract.Attendees.RELATIONSHIP_ATTENDEE);
                    }
                    attendeesValues.put(Attendees.ATTENDEE_TYPE, CalendarContract.Attendees.TYPE_NONE);
                    attendeesValues.put(Attendees.ATTENDEE_STATUS, Attendees.ATTENDEE_STATUS_NONE);
                    cr.insert(CalendarContract.Attendees.CONTENT_URI, attendeesValues);
                }
            }

            if (wasSent) {
                ((ActivityMain) getActivity()).showSnackBar(R.string.your_event_has_been_saved_and_sent);
            } else {
                ((ActivityMain) getActivity()).showSnackBar(R.string.your_event_has_been_saved);
            }
            // The close animation starts only after both inserts have returned.
            unrevealFragment();
            //created in local calendar
            Timber.d("event created");
        }
    }


    /**
     * Closes the keyboard and opens the place dialog with the current selection preselected.
     */
    private void showPlacesDialog() {
        Keyboard.hideSoftKeyboard(getActivity(), forFocus);
        SinglettonDatabase.getInstance().getAllOffices();
        DialogSelectPlace.showDialog(getActivity(), selectedOffices);
    }


    /**
     * Replaces the selection, rebuilds the place rows and recolours the Create button.
     */
    public void onSelectedPlaces(ArrayList<Office> selectedPlaces) {
        selectedOffices = selectedPlaces;
        updatePlaces();
        updateButtonCreateColor();
    }

    /**
     * Clears all three holders and rebuilds them, so repeated calls never duplicate rows. For each
     * office it adds a name label, plus one start row and one end row pairing the office name with
     * the instant shown in that office's zone.
     */
    private void updatePlaces() {
        //add offices to holder view
        linearLayoutPlacesHolder.removeAllViews();
        linearLayoutStartsAtHolder.removeAllViews();
        linearLayoutEndsAtHolder.removeAllViews();
        if (selectedOffices != null && selectedOffices.size() > 0) {
            for (Office office : selectedOffices) {
                TextView textView = new TextView(getActivity());
                String textToShow = office.getOfficeName();
                if (TextUtils.isEmpty(textToShow)) {
                    textToShow = office.getCityOrState();
                }

                textView.setText(textToShow);
                textView.setTextScaleX(0.95f);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                linearLayoutPlacesHolder.addView(textView);


                //add starts at and ends at place names with time
                TextView textViewPlaceStartsAt = new TextView(getActivity());
                TextView textViewPlaceEndsAt = new TextView(getActivity());
                TextView textViewStartsAtTime = new TextView(getActivity());
                TextView textViewEndsAtTime = new TextView(getActivity());
                // Joda throws for an unknown zone id and gives the default zone for null.
                DateTimeZone localZone = DateTimeZone.forID(office.getTimeZoneId());

                // The instant is kept; only the zone used for formatting changes. Example: 15:00
                // UTC shows as 17:00 for an office in Europe/Berlin in summer.
                DateTime dateLocalStartsAt = new DateTime(dateTimeUtcStartsAt, localZone);
                DateTime dateLocalEndsAt = new DateTime(dateTimeUtcEndsAt, localZone);
                //set time for starts at and ends at
                updateButtonDatetime(textViewStartsAtTime, dateLocalStartsAt, localZone);
                updateButtonDatetime(textViewEndsAtTime, dateLocalEndsAt, localZone);

                String textPlace = office.getOfficeName();
                if (TextUtils.isEmpty(textPlace)) {
                    textPlace = office.getCityOrState();
                }
                textViewPlaceStartsAt.setText(textPlace);
                textViewPlaceEndsAt.setText(textPlace);


                // Width 0 with weight 1 lets the name fill the row and push the time to its end.
                // One params object serves both name views of the office.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1.0f
                );

                LinearLayout linearLayoutRowStartsAt = new LinearLayout(getActivity());
                linearLayoutRowStartsAt.setOrientation(LinearLayout.HORIZONTAL);
                textViewPlaceStartsAt.setLayoutParams(params);
                linearLayoutRowStartsAt.addView(textViewPlaceStartsAt);
                linearLayoutRowStartsAt.addView(textViewStartsAtTime);
                linearLayoutStartsAtHolder.addView(linearLayoutRowStartsAt);

                LinearLayout linearLayoutRowEndsAt = new LinearLayout(getActivity());
                linearLayoutRowEndsAt.setOrientation(LinearLayout.HORIZONTAL);
                textViewPlaceEndsAt.setLayoutParams(params);
                linearLayoutRowEndsAt.addView(textViewPlaceEndsAt);
                linearLayoutRowEndsAt.addView(textViewEndsAtTime);
                linearLayoutEndsAtHolder.addView(linearLayoutRowEndsAt);
            }
        }
    }

    /**
     * Returns the first account of type "com.google", or null when the device has none.
     */
    public static Account getAccount(AccountManager accountManager) {
        Account[] accounts = accountManager.getAccountsByType("com.google");
        Account account;
        if (accounts.length > 0) {
            account = accounts[0];
        } else {
            account = null;
        }
        return account;
    }

    /**
     * Runs after onCreateView, so the views exist. It sets the calendar click handler, the time
     * format, the picker listeners and pickers, and the ActivityMain toolbar state. It also defers
     * event loading until the calendar view is laid out.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Focus goes to the name field only on first creation; a restored fragment keeps its saved
        // focus state.
        if (savedInstanceState == null) {
            editTextEventName.requestFocus();
        }
        super.onActivityCreated(savedInstanceState);
        frameLayoutButtonCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no calendars the calendar row ignores taps.
                if(!noCalendarsCreated){
                    Keyboard.hideSoftKeyboard(getActivity(), forFocus);
                    DialogSelectCalendar.showDialog(getActivity(), selectedCalendarId, returnedCalendars);
                }
            }
        });
        activity = getActivity();

        is24HourFormat = DateFormat.is24HourFormat(getActivity());
        //event suppliied to shiftcalendarview must have proper time
        shiftCalendarView.setIs24hourTimeAndZone(is24HourFormat, dateTimeZone);

        listenerStartsAt = new SlideDateTimeListener() {
            @Override
            public void onDateTimeSet(Date date) {
                //setting time from picker shows time in local time
                DateTime localDateTime = new LocalDateTime(date.getTime()).toDateTime(dateTimeZone);
                //change date if slided here
                dateTimeUtcStartsAt = localDateTime.toDateTime(DateTimeZone.UTC);
                //if startsat is after endsat, endsat changes to +1h
                if (dateTimeUtcEndsAt.isBefore(dateTimeUtcStartsAt) || dateTimeUtcEndsAt.equals(dateTimeUtcStartsAt)) {
                    // An end at or before the new start moves to one hour after it. Example: with
                    // the end at 17:00, moving the start to 18:00 sets the end to 19:00.
                    dateTimeUtcEndsAt = dateTimeUtcStartsAt.plusHours(1);
                }
                updateButtonDatetime(textViewDateTimeStartsAt, dateTimeUtcStartsAt, dateTimeZone);
                updateButtonDatetime(textViewDateTimeEndsAt, dateTimeUtcEndsAt, dateTimeZone);

                //update places
                updatePlaces();
                //update events with new date
                FragmentNewEventPermissionsDispatcher.getCalendarEventsWithCheck(FragmentNewEvent.this);

                //textview on the left at days
                String text = Time.getDateInLocalTimeLong(getActivity(), dateTimeUtcStartsAt.toDate(), DateTimeZone.getDefault().getID());
                textViewDateStartsAtLong.setText(text);
                //update dayname
                textViewDayName.setText(dateTimeUtcStartsAt.withZone(DateTimeZone.getDefault()).dayOfWeek().getAsText());
            }

            @Override
            public void onDateTimeCancel() {
            }
        };



        listenerEndsAt = new SlideDateTimeListener() {
            @Override
            public void onDateTimeSet(Date date) {
                //setting time from picker shows time in local time
                DateTime localDateTime = new LocalDateTime(date.getTime()).toDateTime(dateTimeZone);
                //change date if slided here
                dateTimeUtcEndsAt = localDateTime.toDateTime(DateTimeZone.UTC);
                //if endsat is not after startsat, endsat changes to startsat +1h
                if (dateTimeUtcEndsAt.isBefore(dateTimeUtcStartsAt) || dateTimeUtcEndsAt.equals(dateTimeUtcStartsAt)) {
                    // Only the end is corrected. Example: start 10:00, end picked at 09:30, so the
                    // end becomes 11:00.
                    dateTimeUtcEndsAt = dateTimeUtcStartsAt.plusHours(1);
                }
                updateButtonDatetime(textViewDateTimeStartsAt, dateTimeUtcStartsAt, dateTimeZone);
                updateButtonDatetime(textViewDateTimeEndsAt, dateTimeUtcEndsAt, dateTimeZone);
                //update places
                updatePlaces();
                //update events with new date
                FragmentNewEventPermissionsDispatcher.getCalendarEventsWithCheck(FragmentNewEvent.this);

                //textview on the left at days
                String text = Time.getDateInLocalTimeLong(getActivity(), dateTimeUtcStartsAt.toDate(), DateTimeZone.getDefault().getID());
                textViewDateStartsAtLong.setText(text);
                //update dayname
                textViewDayName.setText(dateTimeUtcStartsAt.withZone(DateTimeZone.getDefault()).dayOfWeek().getAsText());
            }

            @Override
            public void onDateTimeCancel() {
            }
        };


        ((ActivityMain) getActivity()).onShowFloatingButton(false);

        Methods.showToolbarTitle((AppCompatActivity) getActivity(), R.string.new_event);
        Methods.hideToolbarTitleLogo((AppCompatActivity) getActivity());
        Methods.showUpButton((AppCompatActivity) getActivity(), true);
        ((ActivityMain) getActivity()).showShareIcon(false);
        ((ActivityMain) getActivity()).showOverFlowIcon(false);

        //load events once the calendar view is laid out
        ViewTreeObserver calendarViewTreeObserver = shiftCalendarView.getViewTreeObserver();
        // Event loading waits for the calendar view's first layout. The listener removes itself,
        // so it runs once per onActivityCreated.
        calendarViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                shiftCalendarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                FragmentNewEventPermissionsDispatcher.getCalendarEventsWithCheck(FragmentNewEvent.this);

                String eventName = editTextEventName.getText().toString();
                shiftCalendarView.setCurrentEventName(eventName);

            }
        });

        Timber.d("is 24 hour format "+is24HourFormat);

        // Both pickers live in the activity's FragmentManager. Their starting date is replaced by
        // setInitialDate in the click handlers before every show.
        slideDateTimePickerStartsAt = new SlideDateTimePicker.Builder(getActivity().getSupportFragmentManager())
                .setListener(listenerStartsAt)
                .setInitialDate(dateTimeUtcStartsAt.toLocalDate().toDate())
                .setIs24HourTime(is24HourFormat)
                .setIndicatorColor(getResources().getColor(R.color.orange))
                .build();
        slideDateTimePickerEndsAt = new SlideDateTimePicker.Builder(getActivity().getSupportFragmentManager())
                .setListener(listenerEndsAt)
                .setInitialDate(dateTimeUtcStartsAt.toLocalDate().toDate())
                .setIs24HourTime(is24HourFormat)
                .setIndicatorColor(getResources().getColor(R.color.orange))
                .build();
    }


    /**
     * dateTime is an instant; dateTimeZone is the zone it is shown in. The date in that zone is
     * named yesterday, today or tomorrow against the device's today, and any other date is
     * formatted in the given zone.
     */
    private void updateButtonDatetime(View view, DateTime dateTime, DateTimeZone dateTimeZone) {
        //dateTime = anything in utc... dateTimeZone = timezone in which gonna be displayed
        String dateString;
        // The shown date and time, held in the device's zone that Time's day checks use.
        DateTime shownDate = dateTime.withZone(dateTimeZone).withZoneRetainFields(DateTimeZone.getDefault());

        // Tested in the order yesterday, tomorrow, today. Any other date is formatted with Time in
        // the display zone.
        if (Time.isYesterday(shownDate)) {
            dateString = getResources().getString(R.string.yesterday);
        } else if (Time.isTomorrow(shownDate)) {
            dateString = getResources().getString(R.string.tomorrow);
        } else if (Time.isToday(shownDate)) {
            dateString = getResources().getString(R.string.today);
        } else {
            dateString = Time.getDateInLocalTime(getActivity(), dateTime, dateTimeZone.getID());
        }
        if (view instanceof TextView) {
            ((TextView) view).setText(dateString + " " + Time.getTime(dateTime, dateTimeZone, is24HourFormat));
        } else if (view instanceof Button) {
            ((Button) view).setText(dateString + " " + Time.getTime(dateTime, dateTimeZone, is24HourFormat));
        } else {
            // Any view that is neither a TextView nor a Button throws.
            throw new RuntimeException("this is not button or textview");
        }
    }

    /**
     * Starts the 400 ms shrink, then after the same 400 ms restores ActivityMain's icons, floating
     * button and title and pops the back stack. executePendingTransactions makes the removal
     * happen at once. The two steps are caught separately, so a failure while restoring the
     * toolbar still lets the pop run.
     */
    public void unrevealFragment() {
        Animator animator = prepareUnrevealAnimator(cx, cy);

        animator.start();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try
                {
                    ((ActivityMain)getActivity()).showShareIcon(true);
                    ((ActivityMain)getActivity()).showOverFlowIcon(true);
                    ((ActivityMain)getActivity()).onShowFloatingButton(true);
                    ((ActivityMain)getActivity()).onShowToolbarActivityName();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().executePendingTransactions();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, 400);

    }


    public Animator prepareUnrevealAnimator(float cx, float cy) {
        // The starting radius reaches the farthest corner, so the whole view is covered when
        // shrinking begins.
        int finalRadius = getEnclosingCircleRadius(getView(), (int) cx, (int) cy);
        Animator anim = ViewAnimationUtils.createCircularReveal(getView(),
                (int) cx, (int) cy, finalRadius, 0);

        anim.setInterpolator(new AccelerateInterpolator(2f));
        anim.setDuration(400);

        return anim;
    }


    /**
     * Moves the centre into parent coordinates, measures to each corner and returns the largest
     * distance. Example: a 1000 x 2000 view at the parent origin with centre (200, 300) gives 360,
     * 854, 1711 and 1878, so 1878.
     */
    private int getEnclosingCircleRadius(View v, int cx, int cy) {

        // Reveal center in the parent's coordinates.
        int realCenterX = cx + v.getLeft();
        int realCenterY = cy + v.getTop();

        int distanceTopLeft = (int) Math.hypot(realCenterX - v.getLeft(), realCenterY - v.getTop());
        int distanceTopRight = (int) Math.hypot(v.getRight() - realCenterX, realCenterY - v.getTop());
        int distanceBottomLeft = (int) Math.hypot(realCenterX - v.getLeft(), v.getBottom() - realCenterY);
        int distanceBottomRight = (int) Math.hypot(v.getRight() - realCenterX, v.getBottom() - realCenterY);

        Integer[] distances = {distanceTopLeft, distanceTopRight, distanceBottomLeft, distanceBottomRight};

        return Collections.max(Arrays.asList(distances));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        FragmentNewEventPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);

    }

    /**
     * Collects what the calendar view draws around the new event. First comes a preview entry with
     * id "-1" for the chosen times, then timed events starting from one hour before the start to
     * one hour after the end. Last come all-day events starting between the beginning of the day
     * holding that window start and the beginning of the day after the window end.
     */
    @NeedsPermission(Manifest.permission.READ_CALENDAR)
    public void getCalendarEvents()
    {

        DateTime dateTimeEventStart = new DateTime(dateTimeUtcStartsAt);
        DateTime dateTimeEventEnd = new DateTime(dateTimeUtcEndsAt);

        // Example: start 15:00 and end 16:00 UTC give a timed search window of 14:00 to 17:00 UTC.
        DateTime minusHour = new DateTime(dateTimeUtcStartsAt).minusHours(1);
        DateTime plusHour = new DateTime(dateTimeUtcEndsAt).plusHours(1);

        events = new ArrayList<>();
        // The preview entry is first in the list and is titled with the current_event string.
        events.add(new ShiftEvent("-1", getActivity().getResources().getString(R.string.current_event), "", dateTimeEventStart.toDate().getTime(), dateTimeEventEnd.toDate().getTime(), DateTimeZone.getDefault().getID(), "", "0", 0));

        long startDay = minusHour.getMillis();
        long endDay = plusHour.getMillis();

        String[] projection = new String[]{
                Events.CALENDAR_ID,
                Events.TITLE,
                Events.DESCRIPTION,
                Events.DTSTART,
                Events.DTEND,
                Events.EVENT_TIMEZONE,
                Events.EVENT_LOCATION,
                Events.ALL_DAY,
                Events.DELETED,
                Events.DIRTY,
                Events.STATUS,
                Events.SELF_ATTENDEE_STATUS,
                Events.CALENDAR_COLOR
        };
        // the provider wraps the selection in parentheses
        String selection = "dtstart >= ?) AND " +
                "(dtstart<= ?) AND " +
                "(deleted != 1) AND " +
                "(selfAttendeeStatus != 2";
        // After the provider wraps it, the selection reads (dtstart >= ?) AND (dtstart<= ?) AND
        // (deleted != 1) AND (selfAttendeeStatus != 2). Status 2 is CalendarContract's declined
        // attendee status.
        String selectionArgs[] = new String[]{Long.toString(startDay), Long.toString(endDay)};



        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {

            ///get all events from his local caledars to filter his conflicts with proposed dates
            Cursor cursor = getActivity().getContentResolver()
                    .query(Events.CONTENT_URI, projection, selection, selectionArgs, null);

            try {
                System.out.println("Count=" + cursor.getCount());
                if (cursor.getCount() > 0) {
                    Timber.d("the control is just inside of the cursor.count loop");

                    // Columns are read by position, so these indexes must follow the projection
                    // order.
                    while (cursor.moveToNext()) {
                        String calendar_id = cursor.getString(0);
                        String title = cursor.getString(1);
                        String description = cursor.getString(2);
                        //dtstart and dtend are utc millis
                        long dtstart = cursor.getLong(3);
                        long dtend = cursor.getLong(4);
                        String eventTimeZone = cursor.getString(5);
                        String eventLocation = cursor.getString(6);
                        String allDay = cursor.getString(7);
                        String deleted = cursor.getString(8);
                        String dirty = cursor.getString(9);
                        String status = cursor.getString(10);
                        String atendeeStatus = cursor.getString(11);
                        int calendarColor = cursor.getInt(12);

                        Timber.d("not full day\n calendar_id " + calendar_id +
                                "\ntitle " + title +
                                "\ndescription " + description +
                                "\ndtstart " + dtstart +
                                "\ndtend " + dtend +
                                "\neventTimezone " + eventTimeZone +
                                "\neventLocation " + eventLocation +
                                "\nallDay " + allDay +
                                "\ndeleted " + deleted +
                                "\ndirty " + dirty +
                                "\nstatus " + status +
                                "\natendeestatus " + atendeeStatus);

                        // Only timed events are kept here; all-day ones come from the second query
                        // with its day-wide window.
                        if (!allDay.equals("1")) {
                            events.add(new ShiftEvent(calendar_id, title, description, dtstart, dtend, eventTimeZone, eventLocation, allDay, calendarColor));
                        }
                    }
                }
            } catch (AssertionError ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cursor != null) {
                cursor.close();
            }

            ///for full day it uses different query
            startDay = minusHour.withTimeAtStartOfDay().getMillis();
            // Widens to whole days because all-day events start at the beginning of a day and may
            // fall outside the hour-based window.
            endDay = plusHour.withTimeAtStartOfDay().plusDays(1).getMillis();
            // This query filters only deleted rows; declined events are not excluded here.
            selection = "dtstart >= ? AND dtstart <= ? AND deleted == 0";
            String[] selectionArgs1 = new String[]{Long.toString(startDay), Long.toString(endDay)};
            cursor = getActivity().getContentResolver()
                    .query(Events.CONTENT_URI, projection, selection, selectionArgs1, null);
            try {
                System.out.println("Count=" + cursor.getCount());
                if (cursor.getCount() > 0) {
                    Timber.d("the control is just inside of the cursor.count loop");

                    while (cursor.moveToNext()) {
                        String calendar_id = cursor.getString(0);
                        String title = cursor.getString(1);
                        String description = cursor.getString(2);
                        //dtstart and dtend are utc millis
                        long dtstart = cursor.getLong(3);
                        long dtend = cursor.getLong(4);
                        String eventTimeZone = cursor.getString(5);
                        String eventLocation = cursor.getString(6);
                        String allDay = cursor.getString(7);
                        int calendarColor = cursor.getInt(12);

                        Timber.d("full day " +
                                "\n bcalendar_id " + calendar_id +
                                "\ntitle " + title +
                                "\ndescription " + description +
                                "\ndtstart " + new DateTime(dtstart, DateTimeZone.forID(eventTimeZone)).toString() +
                                "\ndtend " + dtend +
                                "\neventTimezone " + eventTimeZone +
                                "\neventLocation " + eventLocation +
                                "\nallDay " + allDay);

                        // Keeps only all-day rows, so a timed event found by both queries is added
                        // once.
                        if (allDay.equals("1")) {
                            events.add(new ShiftEvent(calendar_id, title, description, dtstart, dtend, eventTimeZone, eventLocation, allDay, calendarColor));
                        }
                    }
                }
                // The view is updated only when this second query completes without an exception.
                shiftCalendarView.setEvents(events, dateTimeUtcStartsAt, dateTimeUtcEndsAt, dateTimeZone);

            } catch (AssertionError ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Reattaches the start picker's listener and refreshes every visible value from fields: long
     * date, day name, place rows, contact circles and both time buttons. It then applies the zone
     * of the office stored in the database, which replaces any zone chosen or restored earlier.
     */
    @Override
    public void onResume() {
        super.onResume();
        slideDateTimePickerStartsAt.setListener(listenerStartsAt);
        String text = Time.getDateInLocalTimeLong(getActivity(), dateTimeUtcStartsAt.toDate(), DateTimeZone.getDefault().getID());
        textViewDateStartsAtLong.setText(text);
        textViewDayName.setText(dateTimeUtcStartsAt.withZone(DateTimeZone.getDefault()).dayOfWeek().getAsText());

        //fill textviews with selected stuff
        updatePlaces();
        updateContacts(arrayListContacts);
        updateButtonDatetime(textViewDateTimeStartsAt, dateTimeUtcStartsAt, dateTimeZone);
        updateButtonDatetime(textViewDateTimeEndsAt, dateTimeUtcEndsAt, dateTimeZone);


        // selectTimezonePlace also redraws the calendar view with whatever events list is
        // currently held.
        Office officeTimezone = new Office(SinglettonDatabase.getInstance().getOfficeTimezone());
        selectTimezonePlace(officeTimezone);

        Analytics.sendScreenToDefaultTracker(getActivity(), Analytics.Screens.NEW_EVENT);

        // False after the invitee screen was opened, or when the name field had no focus when
        // state was saved.
        if (showKeyboardInOnResume) {
            Keyboard.showKeyboard(editTextEventName);
        }
        updateButtonCreateColor();
    }

    /**
     * Every key written here is read back in onCreateView. The zone id is written only when a zone
     * exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("date",dateTimeUtcStartsAt.getMillis());
        outState.putLong("ends_at",dateTimeUtcEndsAt.getMillis());
        outState.putSerializable("contacts",arrayListContacts);
        outState.putSerializable("offices",selectedOffices);
        if(dateTimeZone != null) {
            outState.putString("datetimezone_id", dateTimeZone.getID());
        }
        outState.putString("selected_timezone_id", selectedTimezoneId);
        outState.putString("selected_calendar_id", selectedCalendarId);
        outState.putSerializable("selected_calendars", selectedCalendars);
        // Stores whether the name field has focus, so the keyboard comes back on restore only if
        // it was up.
        outState.putBoolean("keyboard_shown", editTextEventName.hasFocus());

    }

    /**
     * Keeps child 0 of the contacts layout and removes every later child before redrawing. Circles
     * are added only once the activity field has been set in onActivityCreated; earlier calls just
     * store the list, and onResume draws it.
     */
    public void updateContacts(final ArrayList<Contact> arrayListContacts) {
        while (autoAlignLayoutContacts.getChildAt(1) != null) {
            autoAlignLayoutContacts.removeViewAt(1);
        }
        this.arrayListContacts = arrayListContacts;
        if (arrayListContacts != null && arrayListContacts.size() > 0) {
            textViewInviteSomeone.setVisibility(View.GONE);
            for (final Contact contact : arrayListContacts) {
                Timber.d("contact selected ... " + contact.getEmail());
                if (activity != null) {
                    ContactViewCircle contactViewCircle = new ContactViewCircle(activity, contact, new OnContactRemovedListener() {
                        @Override
                        public void onContactRemoved(Contact contactDeleted) {
                            // Removes from the list this method received, which is also stored in
                            // the field, so Create no longer sees the contact. The hint reappears
                            // when the list empties.
                            arrayListContacts.remove(contactDeleted);
                            if (arrayListContacts != null && arrayListContacts.size() > 0) {
                                textViewInviteSomeone.setVisibility(View.GONE);
                            } else {
                                textViewInviteSomeone.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    autoAlignLayoutContacts.addView(contactViewCircle);
                }
            }
        } else {
            textViewInviteSomeone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the list without touching any view; onResume's updateContacts draws it.
     */
    public void setContacts(ArrayList<Contact> contacts) {
        arrayListContacts = contacts;
    }


    /**
     * Only the first office counts; a null or empty list leaves the zone unchanged.
     */
    public void onSelectedTimezonePlaces(ArrayList<Office> selectedPlaces) {
        if (selectedPlaces != null && selectedPlaces.size() > 0) {
            Office office = selectedPlaces.get(0);
            selectTimezonePlace(office);
        }

    }

    /**
     * Ignores null. It re-renders both time buttons in the new zone and passes it to the calendar
     * view. Place rows keep their own office zones, and the long date stays in the device zone.
     */
    public void selectTimezonePlace(Office selectedPlace) {

        if (selectedPlace != null) {
            this.selectedTimezoneId = selectedPlace.getTimeZoneId();
            dateTimeZone = DateTimeZone.forID(selectedPlace.getTimeZoneId());

            updateButtonDatetime(textViewDateTimeStartsAt, dateTimeUtcStartsAt, dateTimeZone);
            updateButtonDatetime(textViewDateTimeEndsAt, dateTimeUtcEndsAt, dateTimeZone);
            shiftCalendarView.setEvents(events, dateTimeUtcStartsAt, dateTimeUtcEndsAt, dateTimeZone);

        }
    }

    /**
     * Stores the dialog's choice, refreshes the calendar label and dot from it, and recolours the
     * Create button.
     */
    public void onSelectedCalendar(ArrayList<MyCalendar> selectedCalendars) {
        this.selectedCalendars = selectedCalendars;
        updateCalendars(this.selectedCalendars);
        updateButtonCreateColor();
    }

    /**
     * Reads id, display name, account name and colour of every provider calendar and drops those
     * whose id is in the database's unselected list. The rest go to the field and the calendar
     * label. Any exception is printed and leaves the field as it was.
     */
    @NeedsPermission(Manifest.permission.READ_CALENDAR)
    public void getCalendars() {
        try {
            // intialise reader values
            String[] projection = new String[]{"_id", "calendar_displayName", "account_name", "calendar_color"};
            //content uri
            Uri CALENDAR_URI = CalendarContract.Calendars.CONTENT_URI;
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                Cursor cursor = getActivity().getContentResolver().query(CALENDAR_URI, projection, null, null, null);
                // Local list that shadows the field; it stays null when the cursor has no rows.
                ArrayList<MyCalendar> returnedCalendars = null;
                if (cursor.moveToFirst()) {
                    returnedCalendars = new ArrayList<>();
                    int index_Id = cursor.getColumnIndex(projection[0]);
                    int index_DisplayName = cursor.getColumnIndex(projection[1]);
                    int index_AccountName = cursor.getColumnIndex(projection[2]);
                    int index_colorCode = cursor.getColumnIndex(projection[3]);
                    do {

                        String calid = cursor.getString(index_Id);
                        String displayName = cursor.getString(index_DisplayName);
                        String accountName = cursor.getString(index_AccountName);
                        String colorCode = cursor.getString(index_colorCode);
                        returnedCalendars.add(new MyCalendar(displayName, calid, accountName, colorCode));
                    } while (cursor.moveToNext());
                }
                cursor.close();

                ArrayList<MyCalendar> unSelectedCalendars = SinglettonDatabase.getInstance().getUnselectedCalendars();

                ///filter selected calendars from unselected
                for ( int i=0; i<unSelectedCalendars.size(); i++ ) {
                    for ( int j=0; j <returnedCalendars.size(); j++ ) {
                        if ( unSelectedCalendars.get(i).getCalendarId().equals( returnedCalendars.get(j).getCalendarId() ) ) {
                            returnedCalendars.remove( returnedCalendars.get(j) );
                        }
                    }
                }
                // The field changes only after filtering, so the calendar dialog never receives
                // calendars listed as unselected.
                this.returnedCalendars = returnedCalendars;
                updateCalendars(this.returnedCalendars);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
