/*
 * Reuses the subscribe service's request and broadcast steps, changing only the HTTP method to
 * DELETE and the broadcast action to "unsubscribed".
 */
package com.sellevel.Shift.services;

import android.content.Context;
import android.content.Intent;

import com.sellevel.Shift.statics.Networking;
import com.sellevel.Shift.transports.Subscription;

/**
 * Cancels an email's mailing-list subscription and broadcasts the status code under
 * "unsubscribed" (204 on success).
 */
public class IntentServiceUnsubscribe extends IntentServiceSubscribe {

    public IntentServiceUnsubscribe() {
        super("IntentServiceUnsubscribe", Networking.TYPE_DELETE, "unsubscribed");
    }

    /**
     * Needs its own starter so the intent names this class; calling the inherited one would start
     * the subscribing service.
     */
    public static void startService(Context context, Subscription subscription) {
        Intent intent = new Intent(context, IntentServiceUnsubscribe.class);
        intent.putExtra(EXTRA_SUBSCRIPTION, subscription);
        context.startService(intent);
    }
}
