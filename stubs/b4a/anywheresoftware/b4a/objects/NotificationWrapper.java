/* Replaces part of B4A's runtime library: NotificationWrapper, builds and posts an android.app.Notification. Written from the app's callers only. */
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class NotificationWrapper extends AbsObjectWrapper<Notification> {
    private Notification.Builder builder;

    private static NotificationManager manager() {
        return (NotificationManager) BA.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Starts a notification of the given NotificationManager importance (2 low or 3 default), on a channel of that importance. */
    @SuppressWarnings("deprecation")
    public void Initialize2(int importance) {
        Context ctx = BA.applicationContext;
        if (Build.VERSION.SDK_INT >= 26) {
            String id = "channel_" + importance;
            String name = importance == 3 ? "Notifications" : "Quiet notifications";
            manager().createNotificationChannel(new NotificationChannel(id, name, importance));
            builder = new Notification.Builder(ctx, id);
        } else {
            builder = new Notification.Builder(ctx);
            builder.setPriority(importance == 3 ? Notification.PRIORITY_DEFAULT : Notification.PRIORITY_LOW);
        }
    }

    /** Sets the small icon to the app's drawable resource with this name. */
    public void setIcon(String name) {
        Context ctx = BA.applicationContext;
        int id = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
        if (id == 0) throw new IllegalArgumentException("Drawable resource not found: " + name);
        builder.setSmallIcon(id);
    }

    /** When true, tapping the notification also removes it. */
    public void setAutoCancel(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
    }

    /** Sets title and body; tapping opens the activity class given (a module's getObject()). */
    public void SetInfoNew(BA ba, CharSequence title, CharSequence body, Object activity) {
        Context ctx = BA.applicationContext;
        Intent i = new Intent(ctx, (Class<?>) activity).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentTitle(title).setContentText(body).setContentIntent(pi);
    }

    /** Posts the notification; a later Notify with the same id replaces it. */
    public void Notify(int id) {
        manager().notify(id, getObject());
    }

    /** The notification built from the current settings. */
    @Override
    public Notification getObject() {
        if (builder == null) return super.getObject();
        setObject(builder.build());
        return super.getObject();
    }
}
