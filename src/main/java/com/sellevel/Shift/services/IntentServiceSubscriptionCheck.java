package com.sellevel.Shift.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.koushikdutta.ion.Response;
import com.sellevel.Shift.R;
import com.sellevel.Shift.statics.BroadCaster;
import com.sellevel.Shift.statics.Networking;
import com.sellevel.Shift.transports.Subscription;

import java.net.URLEncoder;

import timber.log.Timber;

/**
 * Asks whether an email is on the mailing list and broadcasts the status code under
 * "subscription_checked", with a bundle whose boolean "subscribed" holds the answer (false when
 * the server gave none).
 */
public class IntentServiceSubscriptionCheck extends IntentService {

    public final static String ACTION = "subscription_checked";
    public final static String KEY_SUBSCRIBED = "subscribed";
    /**
     * This is the same key string as in the other mailing-list services, but a separate constant.
     */
    private final static String EXTRA_SUBSCRIPTION = "subscription";
    private final static int SC_OK = 200;
    private final static int SC_SERVICE_UNAVAILABLE = 503;

    public IntentServiceSubscriptionCheck() {
        super("IntentServiceSubscriptionCheck");
    }

    public static void startService(Context context, Subscription subscription) {
        Intent intent = new Intent(context, IntentServiceSubscriptionCheck.class);
        intent.putExtra(EXTRA_SUBSCRIPTION, subscription);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Subscription subscription = (Subscription) intent.getSerializableExtra(EXTRA_SUBSCRIPTION);
        // No response at all reads as the server being unavailable.
        int statusCode = SC_SERVICE_UNAVAILABLE;
        // Stays false unless a 200 answer says otherwise.
        boolean subscribed = false;
        try {
            // A GET carries no body, so the email goes in the query string.
            String url = getString(R.string.shift_server_url) + "/api/subscriptions?email="
                    + URLEncoder.encode(subscription.getEmail(), "UTF-8");
            Response<JsonObject> response = Networking.useNetwork(this, Networking.TYPE_GET, url,
                    Networking.TOKEN_PUBLIC, null);
            if (response != null && response.getHeaders() != null) {
                statusCode = response.getHeaders().code();
                JsonObject result = response.getResult();
                // Any other code, or a body without "subscribed", leaves the answer false while
                // the real code is still broadcast.
                if (statusCode == SC_OK && result != null && result.has(KEY_SUBSCRIBED)) {
                    subscribed = result.get(KEY_SUBSCRIBED).getAsBoolean();
                }
            }
        } catch (Exception e) {
            Timber.e(e, "subscription check failed");
        }
        Timber.d("subscription checked, status code %d, subscribed %b", statusCode, subscribed);
        // The bundle is sent on every path, so receivers can always read "subscribed".
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_SUBSCRIBED, subscribed);
        BroadCaster.broadcastResult(this, ACTION, statusCode, bundle);
    }

}
