package com.sellevel.Shift;

import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.dao.DaoManager;
import com.sellevel.Shift.database.SinglettonDatabase;
import com.sellevel.Shift.services.ServiceHelper;

import java.lang.reflect.Field;

/**
 * Robolectric gives every test a new application but keeps static fields, so the app's singletons
 * would still hold the previous test's database and broadcast manager. Each test clears them when
 * it ends (@After), so that the next test's ApplicationShift starts them anew.
 */
public final class AppState {

    private AppState() {
    }

    public static void reset() {
        try {
            // The helper is closed before the instance is dropped; otherwise its database
            // connection would stay open into the next test.
            if (SinglettonDatabase.getInstance() != null) {
                SinglettonDatabase.getInstance().getHelper().close();
            }
            clear(SinglettonDatabase.class, "instance", null);
            // ServiceHelper's init flag and pending flags are cleared, so the next test sees no
            // request as already started or queued.
            clear(ServiceHelper.class, "initialized", false);
            for (String pending : new String[]{"pendingRequestSendEventData",
                    "pendingRequestSubscriptionCheck", "pendingRequestSubscribe", "pendingRequestUnsubscribe"}) {
                clear(ServiceHelper.class, pending, false);
            }
            // Dropped so the next test's broadcast manager is built on the new application.
            clear(LocalBroadcastManager.class, "mInstance", null);
            // Cached DAOs would still point at the closed connection.
            DaoManager.clearCache();
        } catch (Exception e) {
            // Wrapped, so that a renamed field fails the test at once.
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
