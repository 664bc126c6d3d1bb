/*
 * Helpers for push handling: a null-or-empty string test, and posting a push message as a system
 * notification that reopens SmartClientActivity with the message's type and params. The
 * notification path gets the notification service and builds a separate PendingIntent for each
 * message. On Android 8 and later it also makes sure the channel exists, and it posts under an id
 * taken from the clock.
 */
package com.beldero.brirenex.velrilor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class DemoUtil {
    private static final String CHANNEL_ID = "push";

    /**
     * Only null and "" count as empty; a string of spaces does not.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Posts the push message as a notification whose tap brings SmartClientActivity back with the
     * extras "type" and "params". Returns false when the app's notifications are off.
     */
    public static boolean showNotifation(Context context, String topic, String msg, int type, String params) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // areNotificationsEnabled exists only from Android 7, so older systems always go on to
        // post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.areNotificationsEnabled()) {
            return false;
        }
        // Each notification has its own id and request code, so each tap keeps its own extras.
        int id = (int) System.currentTimeMillis();
        Intent intent = new Intent(context, SmartClientActivity.class);
        // With SINGLE_TOP, a SmartClientActivity already on top gets the extras through
        // onNewIntent instead of a new copy being started.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("type", type);
        intent.putExtra("params", params);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel whose id already exists is left as it is, so this can run on every call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(id, builder.build());
        return true;
    }
}
