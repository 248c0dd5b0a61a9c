/*
 * Shows a list of Hour items in a RecyclerView, binding each one against the current time in a
 * chosen time zone. The zone can be swapped through reset, which also decides whether the list is
 * redrawn. previousMilis holds the last computed refresh point between reset calls.
 */
package com.sellevel.Shift.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sellevel.Shift.ActivityMain;
import com.sellevel.Shift.HolderHour;
import com.sellevel.Shift.R;
import com.sellevel.Shift.transports.Hour;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class AdapterHours extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Hour> hours;
    private Context context;
    private final ActivityMain activityMain;
    private final DateTime dateTime;
    private DateTimeZone dateTimeZone;
    /**
     * Starts at 0, so the first reset call always refreshes.
     */
    private long previousMilis = 0;

    public AdapterHours(Context context, ArrayList<Hour> hours, ActivityMain activityMain,
            DateTimeZone dateTimeZone) {
        this.context = context;
        this.hours = hours;
        this.activityMain = activityMain;
        this.dateTime = new DateTime(dateTimeZone);
        this.dateTimeZone = dateTimeZone;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 0 :
                viewHolder = new HolderHour(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_holder_hour, parent, false));
                break;
        }

        return viewHolder;
    }

    /**
     * Each bind creates a fresh DateTime, so rows show the time at the moment they are bound
     * rather than when the adapter was built. hours is not null-checked here, but a null list
     * gives getItemCount 0, so binding never happens then.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Hour hour = hours.get(position);
        if (holder instanceof HolderHour) {
            ((HolderHour)holder).bindHour(context, hour, new DateTime(dateTimeZone), dateTimeZone);
        }
    }

    @Override
    public int getItemCount() {
        return (hours != null && hours.size() > 0) ? hours.size() : 0;
    }

    /**
     * Computes now plus the time left until the next minute-of-hour divisible by ten; seconds are
     * ignored. At 14:23:40, (23×60000)%600000 = 180000, and 600000−180000 = 420000, giving
     * 14:30:40. The list is redrawn and the value stored only when the result is later than the
     * last stored one.
     */
    public void reset(DateTimeZone dateTimeZone) {
        this.dateTimeZone = dateTimeZone;
        long milis = (10*60*1000) - ((DateTime.now(dateTimeZone).getMinuteOfHour()*60*1000)%(10*60*1000)) + new DateTime(dateTimeZone).getMillis();
        if (previousMilis < milis) {
            this.notifyDataSetChanged();
            previousMilis = milis;
        }
    }

    /**
     * Falls back to the device's default zone when the constructor was given null, so the
     * computation above always has a zone.
     */
    public void reset() {
        if (this.dateTimeZone == null) this.dateTimeZone = DateTimeZone.getDefault();
        reset(this.dateTimeZone);
    }

}
