/*
 * Shows the saved offices from the database as one row per office, and keeps a row for the
 * device's current location in step with user preferences. refresh loads the list, and
 * hideIfSameOrEmpty then drops the current-location row when preferences hide it or when another
 * office shares its UTC offset. addCurrentLocationToListIfItIsNotThere inserts that row at the
 * top, optionally re-sorted by offset. Each bound row registers its holder's PlaceUpdateListener,
 * and updateHourWithOffset pushes slider offsets to those listeners directly instead of rebinding.
 * Clicks, long clicks and deletions report back to the owning ActivityMain.
 */
package com.sellevel.Shift.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellevel.Shift.ActivityMain;
import com.sellevel.Shift.HolderOffice;
import com.sellevel.Shift.Office;
import com.sellevel.Shift.R;
import com.sellevel.Shift.database.SinglettonDatabase;
import com.sellevel.Shift.interfaces.PlaceUpdateListener;
import com.sellevel.Shift.statics.WrappedSharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.joda.time.DateTimeZone;

import timber.log.Timber;

public class AdapterOffices extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Rows in display order; may hold one entry whose isCurrent() is true, which is the
     * current-location row.
     */
    private ArrayList<Office> arrayListOffices;
    /**
     * Last slider offset, handed to holders when they bind and to listeners when the slider moves.
     */
    private int sliderOffsetInMilis;
    private boolean isClockGoing = true;
    private final ActivityMain activityMain;
    /**
     * Listeners collected from bound holders. updateHourWithOffset writes the offset through them,
     * so only holders bound since the last reset receive live updates.
     */
    private ArrayList<PlaceUpdateListener> arrayListeners;


    public AdapterOffices(final ActivityMain activityMain) {
        this.context = activityMain;
        this.activityMain = activityMain;
        this.arrayListeners = new ArrayList<>();

        // Loads rows at construction so getItemCount is correct before the first layout.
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
                viewHolder = new HolderOffice(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_holder_office, parent, false));
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Office office;
        // With no offices, a null office is passed to the holder.
        if ((arrayListOffices == null) || (getItemCount() == 0)) {
            office = null;
        } else {
            office = arrayListOffices.get(position);
        }

        if (holder instanceof HolderOffice) {
            ((HolderOffice) holder).bindPlace(context, office, sliderOffsetInMilis, isClockGoing);
        }

        ((HolderOffice) holder).holderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so the position stays right after rows
                // are inserted or removed without a rebind. The office is the one captured at bind
                // time.
                activityMain.onItemClicked(holder.getAdapterPosition(), office);
            }
        });

        ((HolderOffice) holder).holderView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                activityMain.onItemLongClicked(holder.getAdapterPosition(), office);

                return true;
            }
        });

        // Registers this holder for offset updates; the contains check keeps a listener from being
        // added twice.
        PlaceUpdateListener listener = ((HolderOffice) holder).getOnTimeChangedListener();
        if (!arrayListeners.contains(listener)) {
            arrayListeners.add(listener);
        }

    }


    @Override
    public int getItemCount() {
        int numberOfOffices = 0;

        if (arrayListOffices != null && arrayListOffices.size() > 0) {
            numberOfOffices = arrayListOffices.size();
        }

        return numberOfOffices;
    }


    public void delete(int position) {
        // Deletes from the database by id before removing the row from memory, so the index must
        // still point at the same office when this runs.
        SinglettonDatabase.getInstance().deleteOffice(arrayListOffices.get(position).getId());
        arrayListOffices.remove(position);
        notifyItemRemoved(position);
        // Drops null listeners left in the list.
        removeEmptyInterfaces();
        activityMain.getLocation();
    }

    public void updateHourWithOffset(int sliderOffsetInMilis, boolean isClockGoing) {
        this.sliderOffsetInMilis = sliderOffsetInMilis;
        // A change in whether the clock runs needs a full rebind. The listener list is emptied and
        // refilled as onBindViewHolder runs for each visible row.
        if (this.isClockGoing != isClockGoing) {
            this.isClockGoing = isClockGoing;
            arrayListeners = new ArrayList<>();
            notifyDataSetChanged();
        } else {
            // Offset-only change: there is no rebind, and each registered listener gets the new
            // offset directly while the slider moves.
            removeEmptyInterfaces();

            int numberOfWidgets = 0;
            for (int i = 0; i < arrayListeners.size(); i++) {
                if (arrayListeners.get(i) != null) {
                    arrayListeners.get(i).setSliderOffsetInMilis(sliderOffsetInMilis);
                    Timber.d("offset updated");
                    numberOfWidgets++;
                }
            }
            Timber.d("updated " + numberOfWidgets + " widgets of " + ((arrayListeners != null) ? arrayListeners.size() : 0) + " total widgets");
        }
    }

    private void removeEmptyInterfaces() {
        // Removes every null entry, not just the first, since removeAll drops each element equal
        // to the singleton's null.
        arrayListeners.removeAll(Collections.singleton(null));
    }

    /**
     * Unlike updateHourWithOffset, this always rebinds and leaves the listener list as it is.
     */
    public void setGoing(boolean isGoing) {
        isClockGoing = isGoing;
        notifyDataSetChanged();
    }



    /**
     * Gets all offices from the database, puts them in ArrayList, and notifies data set changed
     */
    public void refresh() {
        arrayListOffices = SinglettonDatabase.getInstance().getAllOffices();
        notifyDataSetChanged();
        // Runs after the load so the new list may lose its current-location row under the same
        // rules as later updates.
        hideIfSameOrEmpty();
    }

    public void addCurrentLocationToListIfItIsNotThere(final Office currentOffice) {
        // Inserts only when no current-location row exists and no listed office has the same
        // present UTC offset as the new one.
        if (!isCurrentLocationShown() && !isSameLocationShown(currentOffice)) {
            arrayListOffices.add(0, currentOffice);

            if (WrappedSharedPreferences.getSortByTimezone(context)) {
                // Orders by present offset, largest first. For example, UTC+2 (7200000 ms) comes
                // before UTC-5 (-18000000 ms). Equal offsets return 0 and keep their order,
                // because Collections.sort is stable.
                Collections.sort(arrayListOffices, new Comparator<Office>() {
                    @Override
                    public int compare(Office o1, Office o2) {
                        // getOffset with a null instant measures the offset at the current moment,
                        // so daylight saving can change the order through the year.
                        int o1offset = DateTimeZone.forID(o1.getTimeZoneId()).getOffset(null);
                        int o2offset = DateTimeZone.forID(o2.getTimeZoneId()).getOffset(null);

                        return (o1offset > o2offset) ? -1 : (o1offset < o2offset) ? 1 : 0;
                    }
                });
            }
            // Sorting may have moved the inserted row, so its final index is found by scanning for
            // isCurrent rather than assuming 0.
            for (int i = 0; i < arrayListOffices.size(); i++) {
                if (arrayListOffices.get(i).isCurrent()) {
                    notifyItemInserted(i);
                }
            }

        }
    }

    private boolean isSameLocationShown(Office currentOffice) {
        if (currentOffice != null) {
            // Offsets are compared, not zone ids, so two different zone ids with equal present
            // offsets count as the same location.
            int offsetCurrent = DateTimeZone.forID(currentOffice.getTimeZoneId()).getOffset(null);
            for (int i = 0; i < arrayListOffices.size(); i++) {
                if (DateTimeZone.forID(arrayListOffices.get(i).getTimeZoneId()).getOffset(null) == offsetCurrent) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isCurrentLocationShown() {
        boolean isShown = false;
        for (int i = 0; i < arrayListOffices.size(); i++) {
            if (arrayListOffices.get(i).isCurrent()) {
                isShown = true;
                break;
            }
        }

        return isShown;
    }

    private Office getCurrentLocationPlace() {
        Office currentOffice = null;
        for (int i = 0; i < arrayListOffices.size(); i++) {
            if (arrayListOffices.get(i).isCurrent()) {
                currentOffice = arrayListOffices.get(i);
                break;
            }
        }

        return currentOffice;
    }

    private int getCurrentLocationPlacePosition() {
        // -1 means no current-location row exists.
        int position = -1;
        for (int i = 0; i < arrayListOffices.size(); i++) {
            if (arrayListOffices.get(i).isCurrent()) {
                position = i;
                break;
            }
        }

        return position;
    }



    public void onCurrentLocationConvertedToNormalLocation() {
        hideIfSameOrEmpty();
    }

    /**
     * Acts only when a current-location row exists. With the show-current-location preference on,
     * the row is removed only if another office has the same present offset. With it off, the row
     * is removed unconditionally.
     */
    private void hideIfSameOrEmpty() {
        Office currentOffice = getCurrentLocationPlace();
        if (currentOffice != null) {

            boolean isCurrentLocationShown = WrappedSharedPreferences.getShowCurrentLocation(context);

            if (isCurrentLocationShown) {
                int offsetCurrent = DateTimeZone.forID(currentOffice.getTimeZoneId()).getOffset(null);
                for (int i = 0; i < arrayListOffices.size(); i++) {
                    // another place in the same time zone makes the current location redundant
                    if (!arrayListOffices.get(i).isCurrent()) {
                        int offsetAnother = DateTimeZone.forID(arrayListOffices.get(i).getTimeZoneId()).getOffset(null);
                        if (offsetAnother == offsetCurrent) {
                            int currentPosition = getCurrentLocationPlacePosition();
                            arrayListOffices.remove(currentPosition);
                            notifyItemRemoved(currentPosition);
                            // Rebinds all remaining rows after the removal.
                            notifyItemRangeChanged(0, getItemCount());
                            // There is only one current row to remove, so the scan stops at the
                            // first match.
                            break;
                        }
                    }
                }
            } else {
                // Preference off: the current-location row is dropped whatever the other offices
                // are.
                int currentPosition = getCurrentLocationPlacePosition();
                arrayListOffices.remove(currentPosition);
                notifyItemRemoved(currentPosition);
                notifyItemRangeChanged(0, getItemCount());
            }
        }
    }

    public void hideCurrentLocationFromList() {
        hideIfSameOrEmpty();
    }
}
