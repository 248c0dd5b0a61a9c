/*
 * Lists calendars grouped by account for multiple selection. A row gets a header when its account
 * name differs from the previous row's, and a shadow spacer when it differs from the next row's.
 * Checking or unchecking a row adds it to or removes it from selectedCalendars, matched by
 * calendar id, and rebinds the list. getSelectedItems and getUnselectedCalendars report the
 * result.
 */
package com.sellevel.Shift.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sellevel.Shift.HolderCalendarInSettings;
import com.sellevel.Shift.R;
import com.sellevel.Shift.interfaces.OnOfficeClickedListener;
import com.sellevel.Shift.transports.MyCalendar;

import java.util.ArrayList;

public class AdapterSelectCalendarInSettings extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<MyCalendar> calendarsToSelectFrom;
    /**
     * Starts as the list passed to the constructor, which the click callback then changes in
     * place. It is created on the first check if null.
     */
    private ArrayList<MyCalendar> selectedCalendars;


    public AdapterSelectCalendarInSettings(Context context, ArrayList<MyCalendar> calendarsToSelectFrom,
                                           ArrayList<MyCalendar> selectedCalendars) {
        this.selectedCalendars = selectedCalendars;
        this.context = context;
        this.calendarsToSelectFrom = calendarsToSelectFrom;
        refresh();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 0:
                viewHolder = new HolderCalendarInSettings(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_holder_calendar_in_settings, parent, false));
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (calendarsToSelectFrom != null && calendarsToSelectFrom.size() > 0) {
            final MyCalendar currentCalendar = calendarsToSelectFrom.get(position);
            if (holder instanceof HolderCalendarInSettings) {

                // At position 0, get(-1) throws and the empty catch leaves showHeader true. With
                // accounts A, A, B: row 0 gets a header, row 1 none, row 2 a header.
                boolean showHeader = true;
                try {
                    //if previous account is same, dont make header and hide it
                    if (calendarsToSelectFrom.get(position - 1).getCalendarAccountName()
                            .equals(calendarsToSelectFrom.get(position).getCalendarAccountName()))
                        showHeader = false;
                } catch (Exception exc) {
                }

                // Mirrors the header rule. At the last position, get(position + 1) throws, so the
                // spacer is shown. With A, A, B: spacers on rows 1 and 2, none on row 0.
                boolean showShadowSpacer = true;
                try {
                    //if next account is same, dont make shadow spacer and hide it
                    if (calendarsToSelectFrom.get(position).getCalendarAccountName()
                            .equals(calendarsToSelectFrom.get(position + 1).getCalendarAccountName()))
                        showShadowSpacer = false;
                } catch (Exception exc) {
                }

                ((HolderCalendarInSettings) holder).bindCalendar(context, currentCalendar, showHeader, showShadowSpacer, new OnOfficeClickedListener() {
                    @Override
                    public void onItemClicked(int index, boolean isChecked) {
                        MyCalendar selectedCalendar = calendarsToSelectFrom.get(index);

                        // Checked: adds the calendar unless one with the same calendar id is
                        // already selected.
                        if (isChecked && selectedCalendar != null &&
                                calendarsToSelectFrom != null && calendarsToSelectFrom.size() > 0) {
                            boolean isAlreadyInList = false;
                            if (selectedCalendars != null) {
                                //check if it exists in list already or not
                                for (int i = 0; i < selectedCalendars.size(); i++) {
                                    if (selectedCalendars.get(i).getCalendarId().equals(selectedCalendar.getCalendarId())) {
                                        isAlreadyInList = true;
                                        break;
                                    }
                                }
                            }
                            //if not in list then add
                            if (!isAlreadyInList) {
                                if (selectedCalendars == null) {
                                    selectedCalendars = new ArrayList<MyCalendar>();
                                }
                                selectedCalendars.add(selectedCalendar);
                            }
                        } else if (isChecked == false && selectedCalendar != null &&
                                calendarsToSelectFrom != null && calendarsToSelectFrom.size() > 0) {
                            //if in list then remove it from list
                            if (selectedCalendars != null) {
                                for (int i = 0; i < selectedCalendars.size(); i++) {
                                    if (selectedCalendars.get(i).getCalendarId().equals(selectedCalendar.getCalendarId())) {
                                        selectedCalendars.remove(selectedCalendars.get(i));
                                        // Only the first entry with a matching id is removed.
                                        break;
                                    }
                                }
                            }
                        }
                        // Full rebind so every row's checkbox is set again from selectedCalendars.
                        notifyDataSetChanged();
                    }

                });
                // Checked state is derived from selectedCalendars by calendar id. setChecked is
                // called only while at least one calendar is selected.
                if (calendarsToSelectFrom != null && calendarsToSelectFrom.size() > 0) {

                    boolean isExisting = false;
                    if (selectedCalendars != null && selectedCalendars.size() > 0) {
                        for (int i = 0; i < selectedCalendars.size(); i++) {
                            //check if it exists in list already or not
                            if (calendarsToSelectFrom.get(position).getCalendarId()
                                    .equals(selectedCalendars.get(i).getCalendarId())) {

                                isExisting = true;
                                break;
                            }
                        }
                        if (isExisting)
                            ((HolderCalendarInSettings) holder).setChecked(true);
                        else
                            ((HolderCalendarInSettings) holder).setChecked(false);
                    }
                }
            }


        }
    }

    @Override
    public int getItemCount() {
        return ((calendarsToSelectFrom != null) && (calendarsToSelectFrom.size() > 0)) ? calendarsToSelectFrom.size() : 0;
    }


    public void refresh() {
        if (calendarsToSelectFrom != null)
            calendarsToSelectFrom = new ArrayList<>(calendarsToSelectFrom);
        notifyDataSetChanged();
    }


    public ArrayList<MyCalendar> getSelectedItems() {
        return selectedCalendars;
    }

    public ArrayList<MyCalendar> getUnselectedCalendars() {
        // Removal uses remove(Object), which matches by equals, while the rest of the class
        // matches by calendar id. With rows X, Y, Z and Y selected, the result is X, Z when the
        // selected entry equals the listed one.
        ArrayList<MyCalendar> unselectedCalendars = new ArrayList<>(calendarsToSelectFrom);
        //calendars to select from contains both selected and unselected calendars
        //subtract the selected ones from this
        //the unselected ones remain
        if (unselectedCalendars != null && unselectedCalendars.size() > 0
                && selectedCalendars != null && selectedCalendars.size() > 0) {
            for (int i = 0; i < selectedCalendars.size(); i++) {
                unselectedCalendars.remove(selectedCalendars.get(i));
            }
        }
        return unselectedCalendars;
    }
}
