/*
 * Binds one calendar row, with its name, account name, coloured dot and checkbox, and reports
 * check changes to an OnOfficeClickedListener. bindCalendar stores the row's position and the
 * listener and fills the views. A tap on the row body only ticks the box, while changes made on
 * the checkbox itself report both ticks and unticks. setChecked changes the box without firing the
 * checkbox listener, so the adapter can set the state without getting a callback.
 */
package com.sellevel.Shift;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellevel.Shift.interfaces.OnOfficeClickedListener;
import com.sellevel.Shift.transports.MyCalendar;

public class HolderCalendar extends RecyclerView.ViewHolder {
    public View holderView;
    private boolean checked;
    /**
     * True only while setChecked is changing the checkbox, so the change listener ignores that
     * change.
     */
    private boolean listenerDisabled; //internal use only
    private OnOfficeClickedListener onOfficeClickedListener;
    /**
     * Position given at bind time and used for row taps; checkbox changes use getAdapterPosition,
     * which can differ once the list has changed.
     */
    private int position;
    private MyCalendar calendar;
    private final ImageView imageViewCalendarDot;
    private final TextView textViewCalendarName;
    private final TextView textViewCalendarLink;
    private final View divider;
    private final CheckBox checkbox;
    private final RelativeLayout relativeLayoutMain;
    private Context context;

    public HolderCalendar(View itemView) {
        super(itemView);

        holderView = itemView;
        imageViewCalendarDot = (ImageView) itemView.findViewById(R.id.imageview_calendar_dot);
        textViewCalendarName = (TextView) itemView.findViewById(R.id.textview_calendar_name);
        textViewCalendarLink = (TextView) itemView.findViewById(R.id.textview_calendar_link);
        divider = itemView.findViewById(R.id.divider);
        checkbox = (CheckBox) itemView.findViewById(R.id.checkbox_select);
        this.relativeLayoutMain = (RelativeLayout) itemView.findViewById(R.id.relativelayout_main);
        relativeLayoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row only ever checks, never unchecks; the listener is called here
                // alone, as setChecked keeps the checkbox listener quiet.
                setChecked(true);
                onOfficeClickedListener.onItemClicked(position, true);
            }
        });

    }



    /**
     * Must run before the row is tapped, since the click handler uses the listener stored here.
     */
    public void bindCalendar(Context context, final MyCalendar calendar, int position, final OnOfficeClickedListener onOfficeClickedListener) {

        this.position = position;
        this.onOfficeClickedListener = onOfficeClickedListener;

        this.context = context;
        this.calendar = calendar;

        relativeLayoutMain.setBackgroundColor(context.getResources().getColor(R.color.white));

        String calendarName = calendar.getCalendarName();
        // A null or empty name blanks both texts and paints the dot with the gray text colour
        // instead of the calendar's colour.
        if (!TextUtils.isEmpty(calendarName) && calendarName.length()>0) {

            this.textViewCalendarName.setText(calendarName);

            this.textViewCalendarLink.setText(calendar.getCalendarAccountName());

            imageViewCalendarDot.setColorFilter(calendar.getCalendarColor(), PorterDuff.Mode.SRC_ATOP);

        } else {
            this.textViewCalendarName.setText("");
            this.textViewCalendarLink.setText("");
            imageViewCalendarDot.setColorFilter(context.getResources().getColor(R.color.gray_text), PorterDuff.Mode.SRC_ATOP);
        }

        divider.setVisibility(View.VISIBLE);

        // The listener is set again on each bind because the holder is reused for other rows; it
        // reads the adapter position when the change happens.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (!listenerDisabled) {

                    int selectedPosition = getAdapterPosition();
                    if (checked) {
                        onOfficeClickedListener.onItemClicked(selectedPosition, true);
                    } else {
                        onOfficeClickedListener.onItemClicked(selectedPosition, false);
                    }
                }
            }
        });

    }




    /**
     * The flag is raised around checkbox.setChecked because that call fires the change listener as
     * soon as the state changes. Example: a row tap calls this with true, the listener sees
     * listenerDisabled and does nothing, and the tap handler then reports the tick once.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        listenerDisabled = true;
        checkbox.setChecked(checked);
        listenerDisabled = false;
    }
}
