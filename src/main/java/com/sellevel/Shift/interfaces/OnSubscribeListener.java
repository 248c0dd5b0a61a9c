/*
 * Callbacks for the status codes of subscribing, unsubscribing and checking, the check also
 * carrying a bundle.
 */
package com.sellevel.Shift.interfaces;

import android.os.Bundle;

public interface OnSubscribeListener {
    void onSubscribed(int statusCode);

    void onUnsubscribed(int statusCode);

    void onSubscriptionChecked(int statusCode, Bundle bundle);
}
