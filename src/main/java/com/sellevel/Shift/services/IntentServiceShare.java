/*
 * Handles one intent at a time on the IntentService worker thread. startService puts the EventData
 * into an intent; onHandleIntent turns it into JSON, posts it signed with the public token, and
 * broadcasts the resulting status code. A missing response or any exception leaves the code at
 * 503, so every intent ends in a broadcast.
 */
package com.sellevel.Shift.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Response;
import com.sellevel.Shift.R;
import com.sellevel.Shift.statics.BroadCaster;
import com.sellevel.Shift.statics.Networking;
import com.sellevel.Shift.transports.EventData;

import timber.log.Timber;

/**
 * Posts an event to the app's server and broadcasts the status code under "event_shared".
 */
public class IntentServiceShare extends IntentService {

    public final static String ACTION = "event_shared";
    private final static String EXTRA_EVENT_DATA = "event_data";
    private final static int SC_SERVICE_UNAVAILABLE = 503;

    public IntentServiceShare() {
        super("IntentServiceShare");
    }

    /**
     * Safe to call from the main thread, because the request runs later on the service's worker
     * thread.
     */
    public static void startService(Context context, EventData eventData) {
        Intent intent = new Intent(context, IntentServiceShare.class);
        intent.putExtra(EXTRA_EVENT_DATA, eventData);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        EventData eventData = (EventData) intent.getSerializableExtra(EXTRA_EVENT_DATA);
        String url = getString(R.string.shift_server_url) + "/api/events";
        // No response at all reads as the server being unavailable.
        int statusCode = SC_SERVICE_UNAVAILABLE;
        try {
            Response<JsonObject> response = Networking.useNetwork(this, Networking.TYPE_POST, url,
                    Networking.TOKEN_PUBLIC, new Gson().toJson(eventData));
            // The status is read from the headers, not the parsed body, so a response whose body
            // did not parse still reports its code.
            if (response != null && response.getHeaders() != null) {
                statusCode = response.getHeaders().code();
            }
        } catch (Exception e) {
            Timber.e(e, "event sending failed");
        }
        Timber.d("event sent, status code %d", statusCode);
        // Sent after the try block, so listeners hear back even when the request threw.
        BroadCaster.broadcastResult(this, ACTION, statusCode, null);
    }

}
