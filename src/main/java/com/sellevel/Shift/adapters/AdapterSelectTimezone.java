/*
 * Shows a list of offices as single-choice rows, all of one view type, and tracks which row is
 * ticked. The constructor stores the caller's list and an initially selected office. refresh then
 * makes the displayed list the very same list object. Each bind wires a click listener that
 * records the tapped office and position and redraws every row. The bind also re-derives the
 * ticked position by matching row ids against selectedOffice. setChecked and setCheckedId select a
 * row from code, and getSelectedPlace reports the current choice.
 */
package com.sellevel.Shift.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sellevel.Shift.HolderPlaceToSelect;
import com.sellevel.Shift.Office;
import com.sellevel.Shift.R;
import com.sellevel.Shift.interfaces.OnOfficeClickedListener;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * An adapter to display list of offices
 */
public class AdapterSelectTimezone extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Rows actually shown; refresh assigns it the same reference as officesToSelectFrom, so later
     * changes to the caller's list appear after the next refresh.
     */
    private ArrayList<Office> arrayListOffices;
    private final ArrayList<Office> officesToSelectFrom;
    private Office selectedOffice;
    /**
     * Holds at most one office, since every write replaces it with a fresh list; null until the
     * first click or setChecked.
     */
    private ArrayList<Office> arrayListSelectedOffices;
    /**
     * -1 means no row is ticked, because no adapter position is ever -1.
     */
    private int selectedPosition = -1;


    public AdapterSelectTimezone(Context context, ArrayList<Office> officesToSelectFrom, Office selectedOffice) {
        this.context = context;
        this.officesToSelectFrom = officesToSelectFrom;
        this.selectedOffice = selectedOffice;
        // Lists the given offices, the device's default first; refresh reads them.
        refresh();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type but 0; getItemViewType returns 0 for every row, so case 0
        // is the only path taken.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                viewHolder = new HolderPlaceToSelect(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_holder_place_to_select, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Guards against binding before a list is set or after it is emptied; getItemCount already
        // returns 0 in both cases.
        if (arrayListOffices != null && arrayListOffices.size() > 0) {
            final Office office = arrayListOffices.get(position);
            if (holder instanceof HolderPlaceToSelect) {
                ((HolderPlaceToSelect) holder).bindPlace(context, office, new OnOfficeClickedListener() {
                    @Override
                    public void onItemClicked(int position, boolean isCheckedState) {
                        // The position used here is the one HolderPlaceToSelect passes back, which
                        // shadows the position being bound.
                        selectedOffice = arrayListOffices.get(position);
                        selectedPosition = position;
                        // Selection is single-choice: the list is rebuilt each click and holds the
                        // tapped office; tapping the ticked row keeps it ticked, as the rebind shows.
                        arrayListSelectedOffices = new ArrayList<>();
                        if (selectedOffice != null) {
                            arrayListSelectedOffices.add(selectedOffice);
                        }
                        // Builds the selected names only for the debug log, each followed by a
                        // space, for example "Paris ".
                        String stringOfficeNames = "";
                        for (Office selectedOffice : arrayListSelectedOffices) {
                            stringOfficeNames += selectedOffice.getCityOrState() + " ";
                        }
                        Timber.d(stringOfficeNames);
                        // A full rebind is needed so the row that was ticked before is unticked as
                        // well as the new one ticked.
                        notifyDataSetChanged();
                    }
                });

                // Matching by id lets the constructor's selectedOffice tick its row on first
                // display, before any click has set selectedPosition.
                if (selectedOffice != null && arrayListOffices != null && arrayListOffices.size() > 0 && arrayListOffices.get(position).getId() == selectedOffice.getId()) {
                    selectedPosition = position;
                }

                if (position == selectedPosition) {
                    ((HolderPlaceToSelect) holder).setChecked(true);
                } else {
                    ((HolderPlaceToSelect) holder).setChecked(false);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, which keeps onBindViewHolder from being asked for
        // rows.
        return arrayListOffices != null && arrayListOffices.size() > 0 ? arrayListOffices.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Only the rows are reset; selectedOffice and selectedPosition keep their values across a
     * refresh.
     */
    public void refresh() {
        arrayListOffices = officesToSelectFrom;
        notifyDataSetChanged();
    }

    public Office getSelectedPlace() {
        // Until a row is clicked or setChecked is called, the constructor's selectedOffice, which
        // may be null.
        return arrayListSelectedOffices != null && !arrayListSelectedOffices.isEmpty() ? arrayListSelectedOffices.get(0) : selectedOffice;
    }

    /**
     * pos must be a valid index of the displayed list, which must not be null, or get throws;
     * otherwise this does the same state change as a row click.
     */
    public void setChecked(int pos) {
        Office officeSelected = arrayListOffices.get(pos);
        selectedOffice = officeSelected;
        selectedPosition = pos;
        arrayListSelectedOffices = new ArrayList<>();
        if (officeSelected != null) {
            arrayListSelectedOffices.add(officeSelected);
        }
        notifyDataSetChanged();
    }

    /**
     * Linear search that ticks the first row with that id and does nothing when none matches; for
     * ids [3, 7, 7] and placeId 7 it calls setChecked(1).
     */
    public void setCheckedId(int placeId) {
        if (arrayListOffices != null && arrayListOffices.size() > 0) {
            for (int i = 0; i < arrayListOffices.size(); i++) {
                if (arrayListOffices.get(i).getId() == placeId) {
                    setChecked(i);
                    break;
                }
            }
        }
    }

}
