/* Replaces part of B4A's runtime library: ServiceHelper, the glue between a service module and its Android Service. Written from the app's callers only. */
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import anywheresoftware.b4a.BA;

public class ServiceHelper {
    private final Service service;

    public ServiceHelper(Service service) {
        this.service = service;
    }

    /** Process-wide setup run once by the first service creation; this runtime needs none. */
    public static void init() {
    }

    public void StartForeground(int id, Notification notification) {
        service.startForeground(id, notification);
    }

    /** Leaves foreground mode and removes the notification. */
    @SuppressWarnings("deprecation")
    public void StopForeground(int id) {
        if (Build.VERSION.SDK_INT >= 24) service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        else service.stopForeground(true);
    }

    /** Starting and creating a service module; the app has no starter service, so starts run at once. */
    public static class StarterHelper {
        /**
         * Starts the service of the intent from a broadcast receiver; when a background start is
         * refused on SDK 26+, as a foreground service.
         */
        public static void startServiceFromReceiver(Context context, Intent intent, boolean foreground, Class<?> baClass) {
            try {
                context.startService(intent);
            } catch (IllegalStateException e) {
                if (Build.VERSION.SDK_INT < 26) throw e;
                context.startForegroundService(intent);
            }
        }

        /** True: service_create can be raised now (no starter service to wait for). */
        public static boolean startFromServiceCreate(BA ba, boolean unused) {
            return true;
        }

        /** Handles the start now and returns true. */
        public static boolean onStartCommand(BA ba, Runnable handleStart) {
            handleStart.run();
            return true;
        }

        public static void addWaitForLayout(Runnable r) {
        }

        public static void removeWaitForLayout() {
        }

        /** The starting intent, or the intent a receiver nested in it as "b4a_internal_intent". */
        @SuppressWarnings("deprecation")
        public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper helper, BA ba) {
            IntentWrapper w = new IntentWrapper();
            if (intent != null && intent.hasExtra("b4a_internal_intent")) {
                intent = intent.getParcelableExtra("b4a_internal_intent");
            }
            w.setObject(intent);
            return w;
        }
    }
}
