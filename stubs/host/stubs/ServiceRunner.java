/*
 * Stands in for the system's running of started services, which Robolectric does not do: there,
 * Context.startService only records the intent. Test-side helper.
 *
 * runStartedServices() takes each recorded intent in turn and runs its IntentService as the system
 * would: the service is listed as running (ActivityManager.getRunningServices, which Ion checks
 * before it completes a request made with a service context), created, and started with the next
 * start id through its own onStartCommand, so that its HandlerThread runs onHandleIntent on a real
 * background thread (LooperMode PAUSED) as on a device. (Robolectric's
 * IntentServiceController.startCommand would instead run onHandleIntent on the calling thread.)
 * Meanwhile the main looper is idled, so that Ion's callbacks, which are delivered on the main
 * thread, and the LocalBroadcastManager broadcast get through. The service's work is done when it
 * has stopped itself with that start id (IntentService calls stopSelf after onHandleIntent
 * returns, and onHandleIntent sends its broadcast before that); the main looper is then idled once
 * more so the broadcast reaches its receivers, and the service is destroyed and no longer listed
 * as running.
 */
package stubs;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServiceRunner {
    /** How long one service may take before the run fails. */
    public static final long TIMEOUT_MILLIS = 20000;

    /**
     * Start ids keep counting for as long as this class stays loaded. A device counts them per
     * service instance, starting from 1.
     */
    private static int lastStartId = 0;

    private ServiceRunner() {
    }

    /** Runs every service started so far, and those they start, one after another. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            run(app, intent);
        }
    }

    private static void run(Application app, Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            throw new IllegalStateException("started service intent names no component: " + intent);
        }
        Class<? extends IntentService> serviceClass;
        try {
            serviceClass = Class.forName(component.getClassName()).asSubclass(IntentService.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no service class " + component.getClassName(), e);
        }
        int startId = ++lastStartId;
        ShadowActivityManager activityManager = Shadows.shadowOf(
                (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // Only this one service is listed as running. The system would list every service that is
        // running.
        setRunning(activityManager, new ComponentName(app, serviceClass));

        IntentServiceController<? extends IntentService> controller =
                Robolectric.buildIntentService(serviceClass, intent).create();
        // Not controller.startCommand: that runs onHandleIntent at once on the calling (main)
        // thread. The service's own onStartCommand hands the intent to its worker thread instead.
        controller.get().onStartCommand(intent, 0, startId);
        ShadowService service = Shadows.shadowOf(controller.get());
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        try {
            while (!(service.isStoppedBySelf() && service.getStopSelfId() == startId)) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError(serviceClass.getSimpleName() + " did not finish within "
                            + TIMEOUT_MILLIS + " ms");
                }
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new AssertionError("interrupted while " + serviceClass.getSimpleName() + " ran");
                }
            }
            // the broadcast was posted before stopSelf: deliver it
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        } finally {
            controller.destroy();
            setRunning(activityManager, null);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lists the given service as the one running, or none. */
    private static void setRunning(ShadowActivityManager activityManager, ComponentName service) {
        if (service == null) {
            activityManager.setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
            return;
        }
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = service;
        info.started = true;
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>();
        services.add(info);
        activityManager.setServices(services);
    }
}
