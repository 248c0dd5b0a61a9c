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
 * Cancels an email's mailing-list subscription and broadcasts the status code under
 * "unsubscribed" (204 on success).
 */
public class IntentServiceUnsubscribe extends IntentService {

    public final static String ACTION = "unsubscribed";
    private final static String EXTRA_SUBSCRIPTION = "subscription";
    private final static int SC_SERVICE_UNAVAILABLE = 503;

    public IntentServiceUnsubscribe() {
        super("IntentServiceUnsubscribe");
    }

    public static void startService(Context context, Subscription subscription) {
        Intent intent = new Intent(context, IntentServiceUnsubscribe.class);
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
            Response<JsonObject> response = Networking.useNetwork(this, Networking.TYPE_DELETE, url,
                    Networking.TOKEN_PUBLIC, new Gson().toJson(subscription));
            if (response != null && response.getHeaders() != null) {
                statusCode = response.getHeaders().code();
            }
        } catch (Exception e) {
            Timber.e(e, "unsubscribing failed");
        }
        Timber.d("unsubscribe, status code %d", statusCode);
        BroadCaster.bookmarksPostReturned(this, ACTION, statusCode, null);
    }

}
