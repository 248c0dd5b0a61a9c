/*
 * Coordinates four background requests: event sharing, subscription check, subscribe and
 * unsubscribe. Each request method stores its listener and starts an intent service only if no
 * request of that kind is already pending. The one static receiver gets local broadcasts for the
 * four actions, hands the status code to the stored listener and clears the matching pending flag.
 * initialize must run first, because it supplies the context that every service start uses and
 * registers the receiver. All state is static and shared through the single enum constant.
 */
package com.sellevel.Shift.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.sellevel.Shift.R;
import com.sellevel.Shift.interfaces.OnEventDataSendListener;
import com.sellevel.Shift.interfaces.OnPublicTokenListener;
import com.sellevel.Shift.interfaces.OnSubscribeListener;
import com.sellevel.Shift.transports.EventData;
import com.sellevel.Shift.transports.Subscription;

import timber.log.Timber;

/**
 * Starts the request services and passes their broadcast results
 * back to the registered listeners.
 */
public enum ServiceHelper {

  /**
   * Enum singleton; getInstance returns this constant.
   */
  INSTANCE;

  /**
   * HTTP status codes compared with the status_code extra of each result broadcast.
   */
  private final static int SC_UNAUTHORIZED=401;
  private final static int SC_FORBIDDEN=403;
  private final static int SC_OK=200;
  private final static int SC_NO_CONTENT=204;
  private final static int SC_SERVICE_UNAVAILABLE=503;
  /**
   * Set by the first initialize call, so the receiver is registered only once; later calls only
   * replace the context.
   */
  static boolean initialized = false;
  /**
   * Context passed to every service start; it stays null until initialize runs.
   */
  private static Context context;
  /**
   * One flag per request kind. It is true from the moment that service starts until the receiver
   * sees that kind's result, and while it is true a repeated request only swaps the listener.
   */
  private static boolean pendingRequestSendEventData = false;
  private static boolean pendingRequestSubscriptionCheck;
  private static boolean pendingRequestSubscribe;
  private static boolean pendingRequestUnsubscribe;
  /**
   * Every request call replaces its listener, so a result goes to whichever caller asked last.
   * Subscribe, unsubscribe and check all share onSubscribeListener.
   */
  private static OnEventDataSendListener onEventDataSendListener;
  private static OnSubscribeListener onSubscribeListener;
  private static OnPublicTokenListener onPublicTokenListener;

  /**
   * This must be called before using the service helper.
   */
  public static synchronized void initialize(Context c) {
    // Replaced on every call, even after initialization.
    context = c;
    if (!initialized) {
      LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
              .getInstance(c);
      // The same receiver is registered once per action, four filters in all, and onReceive tells
      // them apart by the intent action.
      localBroadcastManager.registerReceiver(broadcastReceiver,
              new IntentFilter("event_shared"));
      localBroadcastManager.registerReceiver(broadcastReceiver,
              new IntentFilter("subscribed"));
      localBroadcastManager.registerReceiver(broadcastReceiver,
              new IntentFilter("unsubscribed"));
      localBroadcastManager.registerReceiver(broadcastReceiver,
              new IntentFilter("subscription_checked"));
      initialized = true;
    }
  }

  /**
   * Runs for every registered result. It first shows the generic 403 or 503 message, then
   * dispatches on the action. A broadcast without status_code reads as -1, which matches none of
   * the codes.
   */
  static final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      int statusCode = intent.getIntExtra("status_code", -1);
      // A 401 is only logged; the listener below still receives the code.
      if (statusCode == SC_UNAUTHORIZED){
        Timber.d("unauthorized");
      }
      Bundle bundle = intent.getBundleExtra("bundle");
      // After the 403 or 503 Toast, control falls through to the action dispatch, so the listener
      // still gets the code.
      if(statusCode == SC_FORBIDDEN ){
        Timber.d("status code 403 forbidden you are not allowed to do that");

          Toast toast=Toast.makeText(context, R.string.you_are_not_allowed_to_do_that, Toast.LENGTH_LONG);
          toast.show();


      }
      if (statusCode==SC_SERVICE_UNAVAILABLE){
        Timber.d("Server unavailable");
        Toast toast=Toast.makeText(context, R.string.server_is_temporarily_unavailable, Toast.LENGTH_SHORT);
        toast.show();

      } if (intent.getAction().equals("event_shared")) {
          // The pending flag is cleared even when no listener is set, so the next
          // requestSendEventData starts a new service.
          if (onEventDataSendListener!=null)
        onEventDataSendListener.onEventSent(statusCode);
        pendingRequestSendEventData = false;
      }
      if (intent.getAction().equals("subscribed")) {
        if (onSubscribeListener!=null) {
          onSubscribeListener.onSubscribed(statusCode);
          // Only 204 counts as success here, so any other code, 200 included, shows the failure
          // message; the Toasts appear only when a listener is set.
          if (statusCode == SC_NO_CONTENT)
            Toast.makeText(context, R.string.you_are_subscribed_to_mailing_list, Toast.LENGTH_LONG).show();
          else
            Toast.makeText(context, R.string.subscribtion_failed, Toast.LENGTH_LONG).show();
          }
        pendingRequestSubscribe = false;
      }
      if (intent.getAction().equals("unsubscribed")) {
        if (onSubscribeListener!=null) {
          onSubscribeListener.onUnsubscribed(statusCode);
          if (statusCode == SC_NO_CONTENT)
            Toast.makeText(context, R.string.your_subscription_was_cancelled, Toast.LENGTH_LONG).show();
          else
            Toast.makeText(context, R.string.subscription_cancellation_failed, Toast.LENGTH_LONG).show();
        }
        pendingRequestUnsubscribe = false;
      }
      if (intent.getAction().equals("subscription_checked")) {
        // The check hands on the result bundle, which is null when the broadcast carried none.
        if (onSubscribeListener!=null)
        onSubscribeListener.onSubscriptionChecked(statusCode, bundle);
        pendingRequestSubscriptionCheck = false;
      }
    }
  };

  /**
   * Returns the single constant; initialize is separate and must still be called.
   */
  public static synchronized ServiceHelper getInstance() {
    return INSTANCE;
  }

  /**
   * The listener is stored even when a send is already pending, so the pending result reaches this
   * newer listener; the eventData of such a repeated call is not sent.
   */
  public void requestSendEventData(EventData eventData,OnEventDataSendListener onEventDataSendListener) {
    this.onEventDataSendListener = onEventDataSendListener;
    if (!pendingRequestSendEventData) {
      pendingRequestSendEventData = true;
      IntentServiceShare.startService(context, eventData);
    }
  }


  public void requestSubscriptionCheck(Subscription subscription,OnSubscribeListener onSubscribeListener) {
    this.onSubscribeListener = onSubscribeListener;
    if (!pendingRequestSubscriptionCheck) {
      pendingRequestSubscriptionCheck = true;
      IntentServiceSubscriptionCheck.startService(context, subscription);
    }
  }

  /**
   * Subscribe, unsubscribe and check have separate pending flags, so they can run at the same
   * time, but all three report to the one shared onSubscribeListener.
   */
  public void requestSubscribe(Subscription subscription,OnSubscribeListener onSubscribeListener) {
    this.onSubscribeListener = onSubscribeListener;
    if (!pendingRequestSubscribe) {
      pendingRequestSubscribe = true;
      IntentServiceSubscribe.startService(context, subscription);
    }
  }

  public void requestUnsubscribe(Subscription subscription,OnSubscribeListener onSubscribeListener) {
    this.onSubscribeListener = onSubscribeListener;
    if (!pendingRequestUnsubscribe) {
      pendingRequestUnsubscribe = true;
      IntentServiceUnsubscribe.startService(context, subscription);
    }
  }

}
