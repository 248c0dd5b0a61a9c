/*
 * Lists calendars for a single choice, marking the one whose id matches the selected id passed to
 * the constructor. The click callback given to each HolderCalendar stores the chosen id, index and
 * a one-element selection list. It then rebinds all rows so only that row shows checked, and
 * notifies the OnCalendarClickListener. Callers read the outcome through getSelectedCalendarId and
 * getSelectedItems.
 */
package com.sellevel.Shift.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sellevel.Shift.HolderCalendar;
import com.sellevel.Shift.R;
import com.sellevel.Shift.interfaces.OnCalendarClickListener;
import com.sellevel.Shift.interfaces.OnOfficeClickedListener;
import com.sellevel.Shift.transports.MyCalendar;

import java.util.ArrayList;

public class AdapterSelectCalendar extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private final OnCalendarClickListener onCalendarClickListener;
    private ArrayList<MyCalendar> calendarsToSelectFrom;
    private ArrayList<MyCalendar> arrayListSelectedCalendars;
    /**
     * Index of the checked row; -1 until a row is matched or clicked.
     */
    private int selectedPosition = -1;
    /**
     * Id of the chosen calendar; while binding, the row with this id becomes the selected
     * position.
     */
    private String selectedCalendarId;

    public AdapterSelectCalendar(Context context, ArrayList<MyCalendar> calendarsToSelectFrom,
                                 final String selectedCalendarId, OnCalendarClickListener onCalendarClickListener) {
        this.onCalendarClickListener = onCalendarClickListener;
        this.selectedCalendarId = selectedCalendarId;
        this.context = context;
        this.calendarsToSelectFrom = calendarsToSelectFrom;
        // refresh copies the caller's list, so later changes to that list do not change the rows.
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
                viewHolder = new HolderCalendar(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_holder_calendar, parent, false));
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (calendarsToSelectFrom != null && calendarsToSelectFrom.size() > 0) {
            final MyCalendar currentCalendar = calendarsToSelectFrom.get(position);

            if (holder instanceof HolderCalendar) {
                ((HolderCalendar) holder).bindCalendar(context, currentCalendar, position, new OnOfficeClickedListener() {
                    @Override
                    public void onItemClicked(int index, boolean isChecked) {
                        MyCalendar selectedCalendar = calendarsToSelectFrom.get(index);

                        // Updating the id as well keeps the bind-time match in step, so the next
                        // rebind does not pull the check back to the old row.
                        selectedCalendarId = calendarsToSelectFrom.get(index).getCalendarId();

                        selectedPosition = index;
                        arrayListSelectedCalendars = new ArrayList<>();
                        if (selectedCalendar != null) {
                            arrayListSelectedCalendars.add(selectedCalendar);
                        }
                        // Full rebind so the row that was checked before is redrawn unchecked.
                        notifyDataSetChanged();

                        onCalendarClickListener.onCalendarClicked();
                    }

                });
                // Applies a selection made before any click. The id given to the constructor takes
                // effect only once its row is bound, and getSelectedItems stays null until then.
                if (calendarsToSelectFrom != null && calendarsToSelectFrom.size() > 0
                        && calendarsToSelectFrom.get(position).getCalendarId().equals(selectedCalendarId)) {

                    MyCalendar selectedCalendar = calendarsToSelectFrom.get(position);

                    this.selectedCalendarId = calendarsToSelectFrom.get(position).getCalendarId();
                    selectedPosition = position;
                    arrayListSelectedCalendars = new ArrayList<>();
                    if (selectedCalendar != null) {
                        arrayListSelectedCalendars.add(selectedCalendar);
                    }
                }

                // Set on every bind so a recycled holder drops the checked state of the row it
                // showed before.
                if (position == selectedPosition)
                    ((HolderCalendar) holder).setChecked(true);
                else
                    ((HolderCalendar) holder).setChecked(false);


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


    public String getSelectedCalendarId() {
        return selectedCalendarId;
    }


    public ArrayList<MyCalendar> getSelectedItems() {
        // Holds at most one calendar; null before any selection.
        return arrayListSelectedCalendars;

    }
}
