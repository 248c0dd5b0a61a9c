package com.sellevel.Shift;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.sellevel.Shift.database.SinglettonDatabase;
import com.sellevel.Shift.services.ServiceHelper;

import java.util.HashMap;

import timber.log.Timber;

public class ApplicationShift extends Application {

    // One tracker per tracking id, made on first use.
    private final HashMap<String, Tracker> trackers = new HashMap<String, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Timber's trees are static and outlive an application object, so a new application in
        // the same process does not plant a second tree.
        if (Timber.treeCount() == 0)
            Timber.plant(new Timber.DebugTree());
        // Both are set up here so that they are ready before any activity uses them.
        SinglettonDatabase.init(this);
        ServiceHelper.initialize(this);
    }

    /**
     * The tracker for the app's own tracking id.
     */
    synchronized public Tracker getDefaultTracker() {
        return getTracker(getString(R.string.ga_tracking_id));
    }

    synchronized public Tracker getTracker(String trackerId) {
        Tracker tracker = trackers.get(trackerId);
        if (tracker == null) {
            // Made only on the first request for each id; later calls return the same tracker.
            tracker = GoogleAnalytics.getInstance(this).newTracker(trackerId);
            trackers.put(trackerId, tracker);
        }
        return tracker;
    }
}
