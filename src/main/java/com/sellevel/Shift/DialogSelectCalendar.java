/*
 * Shows a dialog listing calendars with one of them preselected, and passes the user's choice to
 * the host activity. showDialog swaps out any dialog under the tag "calendar" and builds the new
 * one from arguments. onCreateView reads those arguments, or a saved choice, and wires the OK and
 * Cancel buttons; onActivityCreated then builds the adapter that the OK button reads later. OK
 * hands the adapter's selected calendars to the listener taken from the host in onAttach, then
 * removes the dialog; Cancel only removes it. The current selection is saved across recreation
 * under its own key.
 */
package com.sellevel.Shift;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.sellevel.Shift.adapters.AdapterSelectCalendar;
import com.sellevel.Shift.interfaces.OnCalendarClickListener;
import com.sellevel.Shift.interfaces.OnCalendarSelectedListener;
import com.sellevel.Shift.statics.Analytics;
import com.sellevel.Shift.transports.MyCalendar;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Dialog for choosing the calendar a new event is written to; the chosen calendar is handed to the
 * hosting activity, which must implement OnCalendarSelectedListener.
 */
public class DialogSelectCalendar extends DialogFragment {

    private RecyclerView recyclerViewCalendars;
    /**
     * Created in onActivityCreated; both the OK handler and onSaveInstanceState read the selection
     * from it.
     */
    private AdapterSelectCalendar adapterSelectCalendar;
    /**
     * Set in onAttach from the host activity and called only when OK is pressed.
     */
    private OnCalendarSelectedListener onCalendarSelectedListener;
    /**
     * Read from the arguments in onCreateView and handed to the adapter in onActivityCreated.
     */
    private ArrayList<MyCalendar> arrayListCalendars;
    /**
     * The preselected id, taken from the arguments or, after recreation, from saved state.
     */
    private String selectedCalendarId;


    /**
     * Builds one transaction that removes any fragment tagged "calendar" and shows the new dialog,
     * so after it commits at most one such dialog remains.
     */
    public static void showDialog(FragmentActivity activity, String selectedCalendarId, ArrayList<MyCalendar> calendars) {

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("calendar");
        if (prev != null) {
            ft.remove(prev);
        }

        DialogSelectCalendar dialogSelectCalendar = DialogSelectCalendar.newInstance(selectedCalendarId, calendars);
        dialogSelectCalendar.show(ft, "calendar");
    }

    /**
     * Private, so every instance is built through showDialog.
     */
    private static DialogSelectCalendar newInstance(String selectedCalendarId, ArrayList<MyCalendar> calendars) {
        DialogSelectCalendar dialogSelectCalendar = new DialogSelectCalendar();
        // Kept in the arguments, so a recreated dialog still has its calendars.
        Bundle args = new Bundle();
        args.putString("selected_calendar_id", selectedCalendarId);
        args.putSerializable("calendars", calendars);
        dialogSelectCalendar.setArguments(args);
        // STYLE_NO_FRAME drops the dialog's own frame, so the inflated layout draws the whole
        // dialog on top of the material dialog theme.
        dialogSelectCalendar.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog);
        return dialogSelectCalendar;
    }

    /**
     * Removes the fragment tagged "calendar" and reports whether one was found. Any exception,
     * such as one from a null activity, is printed and the method returns false.
     */
    public static boolean hideFragment(FragmentActivity fragmentActivity) {
        boolean anyFragmentWasHidden = false;
        try {

            Fragment dialogFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag("calendar");
            if (dialogFragment != null) {
                fragmentActivity.getSupportFragmentManager().beginTransaction().remove(dialogFragment).commit();
                anyFragmentWasHidden = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return anyFragmentWasHidden;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_select_place, container, false);

        // Unchecked cast; this holds because newInstance stored an ArrayList of MyCalendar under
        // this key.
        arrayListCalendars = (ArrayList<MyCalendar>) getArguments().getSerializable("calendars");
        selectedCalendarId = getArguments().getString("selected_calendar_id");
        // A choice made before recreation wins over the one given to showDialog.
        if (savedInstanceState != null) {
            selectedCalendarId = savedInstanceState.getString("calendar_id_in_dialog");
        }

        Button buttonOk = (Button) rootView.findViewById(R.id.button_ok);
        // Clearing the transformation method shows the label as written, without the theme's
        // all-caps style.
        buttonOk.setTransformationMethod(null);
        buttonOk.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     // Reads from the adapter, which exists only once onActivityCreated has run.
                     ArrayList<MyCalendar> selectedCalendars = adapterSelectCalendar.getSelectedItems();
                     // Stays null while the checked row was never bound; the caller's calendar is
                     // then left as it is.
                     if (selectedCalendars != null) {
                         onCalendarSelectedListener.onCalendarSelected(selectedCalendars);
                     }
                     // Runs whether or not a choice was passed on, so OK always closes the dialog.
                     hideFragment(getActivity());
                 }
             }

        );

        Button buttonCancel = (Button) rootView.findViewById(R.id.button_cancel);
        buttonCancel.setTransformationMethod(null);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                hideFragment(getActivity());
                                            }
                                        }

        );

        // Only looked up here; onActivityCreated sets its layout manager and adapter once the
        // arguments have been read.
        recyclerViewCalendars = (RecyclerView) rootView.findViewById(R.id.recyclerview_places);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A span count of 1 gives a single vertical column, so the rows stack like a plain list.
        StaggeredGridLayoutManager layoutManagerVertical = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerViewCalendars.setLayoutManager(layoutManagerVertical);
        // Uses the list and preselected id set in onCreateView, so it depends on that step running
        // first; the click callback only logs the current id.
        adapterSelectCalendar = new AdapterSelectCalendar(getActivity(), arrayListCalendars, selectedCalendarId, new OnCalendarClickListener() {
            @Override
            public void onCalendarClicked() {
                Timber.d("calendar clicked " + adapterSelectCalendar.getSelectedCalendarId());
            }
        });
        recyclerViewCalendars.setAdapter(adapterSelectCalendar);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException at attach time if the host activity does not implement
        // OnCalendarSelectedListener.
        onCalendarSelectedListener = (OnCalendarSelectedListener) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is set up here because getDialog() has one by the time the fragment resumes;
        // a dim amount of 0.8 darkens the screen behind strongly.
        getDialog().getWindow().setDimAmount(0.8f);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Analytics.sendScreenToDefaultTracker(getActivity(), Analytics.Screens.DIALOG);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the adapter's current choice under the key that onCreateView checks, so a
        // selection not yet confirmed survives recreation.
        outState.putString("calendar_id_in_dialog", adapterSelectCalendar.getSelectedCalendarId());
    }

}
