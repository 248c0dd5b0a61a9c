/*
 * Small stand-in for the SlideDateTimePicker library, which is not served by the registry; keeps
 * only the members this app calls. show() puts a dialog with a DatePicker and a TimePicker on the
 * fragment manager under TAG; OK hands the chosen local date and time to the listener.
 */
package com.github.jjobes.slidedatetimepicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {

    /** Tag of the dialog fragment that show() adds. */
    public static final String TAG = "slide_date_time_picker";
    /** Ids of the dialog's pickers (also let them keep their state). */
    public static final int ID_DATE_PICKER = 0x00d47e01;
    public static final int ID_TIME_PICKER = 0x00d47e02;

    private static final String ARG_DATE = "date";
    private static final String ARG_IS_24_HOUR_TIME = "is_24_hour_time";
    private static final String ARG_INDICATOR_COLOR = "indicator_color";

    private final FragmentManager fragmentManager;
    private SlideDateTimeListener listener;
    private Date initialDate;
    private boolean is24HourTime;
    private int indicatorColor;

    public SlideDateTimePicker(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setListener(SlideDateTimeListener listener) {
        this.listener = listener;
    }

    public void setInitialDate(Date initialDate) {
        this.initialDate = initialDate;
    }

    /**
     * A null listener is accepted here and the dialog then reports nothing, unlike the library,
     * whose show() throws NullPointerException when no listener was set.
     */
    public void show() {
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_DATE, initialDate != null ? initialDate.getTime() : System.currentTimeMillis());
        arguments.putBoolean(ARG_IS_24_HOUR_TIME, is24HourTime);
        arguments.putInt(ARG_INDICATOR_COLOR, indicatorColor);
        DateTimeDialogFragment dialogFragment = new DateTimeDialogFragment();
        dialogFragment.setArguments(arguments);
        dialogFragment.listener = listener;
        dialogFragment.show(fragmentManager, TAG);
    }

    public static class Builder {

        private final SlideDateTimePicker picker;

        public Builder(FragmentManager fragmentManager) {
            picker = new SlideDateTimePicker(fragmentManager);
        }

        public Builder setListener(SlideDateTimeListener listener) {
            picker.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            picker.initialDate = initialDate;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            picker.is24HourTime = is24HourTime;
            return this;
        }

        /**
         * In this stub the color is applied only to the OK and Cancel button text in onStart, and
         * a color of 0 is ignored. In the library it colors the underline of the selected tab.
         */
        public Builder setIndicatorColor(int indicatorColor) {
            picker.indicatorColor = indicatorColor;
            return this;
        }

        public SlideDateTimePicker build() {
            return picker;
        }
    }

    /**
     * The picker dialog. Its listener is not kept when the fragment manager recreates it; OK then
     * only closes it.
     */
    public static class DateTimeDialogFragment extends DialogFragment {

        private SlideDateTimeListener listener;
        private DatePicker datePicker;
        private TimePicker timePicker;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar initial = Calendar.getInstance();
            initial.setTimeInMillis(getArguments().getLong(ARG_DATE));
            datePicker = new DatePicker(getActivity());
            datePicker.setId(ID_DATE_PICKER);
            datePicker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH),
                    initial.get(Calendar.DAY_OF_MONTH));
            timePicker = new TimePicker(getActivity());
            timePicker.setId(ID_TIME_PICKER);
            timePicker.setIs24HourView(getArguments().getBoolean(ARG_IS_24_HOUR_TIME));
            timePicker.setHour(initial.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(initial.get(Calendar.MINUTE));
            LinearLayout pickers = new LinearLayout(getActivity());
            pickers.setOrientation(LinearLayout.VERTICAL);
            pickers.addView(datePicker);
            pickers.addView(timePicker);
            ScrollView scrollView = new ScrollView(getActivity());
            scrollView.addView(pickers);
            return new AlertDialog.Builder(getActivity())
                    .setView(scrollView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Calendar chosen = Calendar.getInstance();
                            chosen.clear();
                            chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getHour(), timePicker.getMinute());
                            if (listener != null)
                                listener.onDateTimeSet(chosen.getTime());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null)
                                listener.onDateTimeCancel();
                        }
                    })
                    .create();
        }

        @Override
        public void onStart() {
            super.onStart();
            int indicatorColor = getArguments().getInt(ARG_INDICATOR_COLOR);
            if (indicatorColor != 0) {
                AlertDialog dialog = (AlertDialog) getDialog();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(indicatorColor);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(indicatorColor);
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Back or a touch outside closes the dialog like Cancel.
            super.onCancel(dialog);
            if (listener != null)
                listener.onDateTimeCancel();
        }
    }
}
