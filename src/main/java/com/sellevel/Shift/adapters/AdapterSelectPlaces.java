/*
 * Lists saved offices from the database for multiple selection, with an add-place row fixed at the
 * top. Positions are shifted by one: row 0 is the HolderAddPlace, and row n shows the office at
 * index n - 1. Checking or unchecking a row updates arrayListSelectedOffices by office id, and
 * callers read it through getSelectedItems.
 */
package com.sellevel.Shift.adapters;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sellevel.Shift.HolderAddPlace;
import com.sellevel.Shift.HolderPlaceToSelect;
import com.sellevel.Shift.Office;
import com.sellevel.Shift.R;
import com.sellevel.Shift.database.SinglettonDatabase;
import com.sellevel.Shift.interfaces.OnOfficeClickedListener;

import java.util.ArrayList;

import timber.log.Timber;

public class AdapterSelectPlaces extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private AppCompatActivity activity;
    private ArrayList<Office> arrayListOffices;
    /**
     * Starts as the list passed to the constructor and is changed in place by the click callback;
     * created on the first click if null.
     */
    private ArrayList<Office> arrayListSelectedOffices;
    /**
     * Adapter position (not office index) of a row matched by timezone id.
     */
    private int selectedPosition = -1;
    private String selectedTimezoneId;


    public AdapterSelectPlaces(AppCompatActivity activity,
                               ArrayList<Office> previouslySelectedOffices) {
        this.activity = activity;
        this.arrayListSelectedOffices = previouslySelectedOffices;

        refresh();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 marks the add-place row at position 0; every other row uses type 0.
        if (position == 0)
            return 1;
        else
            return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 0:
                viewHolder = new HolderPlaceToSelect(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_holder_place_to_select, parent, false));
                break;
            case 1:
                viewHolder = new HolderAddPlace(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_holder_add_place, parent, false));
                ((HolderAddPlace) viewHolder).setActivity(activity);
                break;

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Row 0 has no office to bind.
        if (position != 0) {
            if (arrayListOffices != null && arrayListOffices.size() > 0) {
                final Office office = arrayListOffices.get(position - 1);

                if (holder instanceof HolderPlaceToSelect) {
                    ((HolderPlaceToSelect) holder).bindPlace(activity, office, new OnOfficeClickedListener() {
                        @Override
                        public void onItemClicked(int officePosition, boolean isChecked) {
                            // offset by -1 because the top row is the add-place row
                            Office selectedOffice = arrayListOffices.get(officePosition - 1);

                            if (arrayListSelectedOffices == null) {
                                arrayListSelectedOffices = new ArrayList<>();
                            }

                            // Checked adds the office; unchecked removes entries with the same id.
                            if (isChecked && selectedOffice != null) {
                                arrayListSelectedOffices.add(selectedOffice);
                            } else {
                                for (int i = 0; i < arrayListSelectedOffices.size(); i++) {
                                    if (arrayListSelectedOffices.get(i).getId() == selectedOffice.getId()) {
                                        arrayListSelectedOffices.remove(i);
                                    }
                                }
                            }

                            // Builds a space-separated string of the selected city or state names,
                            // used only for the debug log.
                            String stringOfficeNames = "";
                            for (Office arrayListSelectedOffice : arrayListSelectedOffices) {
                                stringOfficeNames += arrayListSelectedOffice.getCityOrState() + " ";
                            }

                            Timber.d(stringOfficeNames);
                        }

                    });

                    // A row whose timezone id equals selectedTimezoneId records its adapter
                    // position. The id is then cleared, so only the first such row matches.
                    if (arrayListOffices != null && arrayListOffices.size() > 0 &&
                            arrayListOffices.get(position - 1).getTimeZoneId().equals(selectedTimezoneId)) {
                        selectedPosition = position;
                        selectedTimezoneId = null;
                    }

                    boolean isExisting = false;
                    // Checked state is set on every bind, so recycled holders drop their earlier
                    // state also when the selection is empty.
                    if (arrayListSelectedOffices != null && arrayListSelectedOffices.size() > 0) {
                        for (Office arrayListSelectedOffice : arrayListSelectedOffices) {
                            // Matched by id, so offices from a fresh database read still show as
                            // selected.
                            if (arrayListOffices.get(position - 1).getId() == arrayListSelectedOffice.getId()) {
                                isExisting = true;
                            }
                        }
                    }
                    if (isExisting)
                        ((HolderPlaceToSelect) holder).setChecked(true);
                    else
                        ((HolderPlaceToSelect) holder).setChecked(false);
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        // Always at least 1, for the add-place row. For example, 3 offices give 4 rows, and an
        // empty or null list gives 1.
        return ((arrayListOffices != null) && (arrayListOffices.size() > 0)) ? arrayListOffices.size() + 1 : 1;
    }


    /**
     * Gets all offices from the database, puts them in ArrayList, and notifies data set changed
     */
    public void refresh() {
        // Reloads from the database and leaves the selection list alone; selected offices still
        // match by id.
        arrayListOffices = SinglettonDatabase.getInstance().getAllOffices();
        notifyDataSetChanged();
    }


    public ArrayList<Office> getSelectedItems() {
        return arrayListSelectedOffices;
    }


}
