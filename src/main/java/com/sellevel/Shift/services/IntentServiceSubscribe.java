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
import com.sellevel.Shift.transports.Subscription;

import timber.log.Timber;

/**
 * Subscribes an email to the mailing list and broadcasts the status code under "subscribed"
 * (204 on success). IntentServiceUnsubscribe sends the same request as a DELETE.
 */
public class IntentServiceSubscribe extends IntentService {

    /**
     * Package-private, so IntentServiceUnsubscribe puts its extra under the same key this class
     * reads.
     */
    final static String EXTRA_SUBSCRIPTION = "subscription";
    private final static int SC_SERVICE_UNAVAILABLE = 503;

    private final int requestType;
    private final String action;

    /**
     * Android creates the service through this no-argument constructor. Subclasses choose the
     * request type and broadcast action through the other one.
     */
    public IntentServiceSubscribe() {
        this("IntentServiceSubscribe", Networking.TYPE_POST, "subscribed");
    }

    IntentServiceSubscribe(String name, int requestType, String action) {
        super(name);
        this.requestType = requestType;
        this.action = action;
    }

    /**
     * This always starts the subscribe service, which is why IntentServiceUnsubscribe declares its
     * own startService.
     */
    public static void startService(Context context, Subscription subscription) {
        Intent intent = new Intent(context, IntentServiceSubscribe.class);
        intent.putExtra(EXTRA_SUBSCRIPTION, subscription);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Subscription subscription = (Subscription) intent.getSerializableExtra(EXTRA_SUBSCRIPTION);
        String url = getString(R.string.shift_server_url) + "/api/subscriptions";
        // No response at all reads as the server being unavailable.
        int statusCode = SC_SERVICE_UNAVAILABLE;
        try {
            // The 204 answer has no body, so the response carries a parse exception but still its
            // headers.
            Response<JsonObject> response = Networking.useNetwork(this, requestType, url,
                    Networking.TOKEN_PUBLIC, new Gson().toJson(subscription));
            if (response != null && response.getHeaders() != null) {
                statusCode = response.getHeaders().code();
            }
        } catch (Exception e) {
            // On failure the action is still broadcast below, with 503.
            Timber.e(e, "%s failed", action);
        }
        Timber.d("%s, status code %d", action, statusCode);
        // Broadcasts under this instance's action, "subscribed" or "unsubscribed", so one class
        // serves both.
        BroadCaster.broadcastResult(this, action, statusCode, null);
    }

}
