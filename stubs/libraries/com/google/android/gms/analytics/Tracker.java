/*
 * Plain stand-in for Google Analytics' Tracker, which is not served by the registry; keeps only
 * the members this app calls. It keeps the screen name and logs each hit; it sends nothing.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Only logs; the real Tracker queues each hit for upload to Google Analytics.
     */
    public void send(Map<String, String> params) {
        Log.d(TAG, trackingId + " screen " + screenName + " hit " + params);
    }
}
