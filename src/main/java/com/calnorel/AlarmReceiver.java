/*
 * Posts the app's reminder notification each time this receiver gets its broadcast. On Android O
 * and later it registers a channel first and builds against it; older versions use the plain
 * builder. Tapping the reminder opens SplashScreen, and auto-cancel removes it from the shade on
 * that tap.
 */
package com.calnorel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the daily 18:30 alarm that MainActivity.notifyForUser sets, and posts a reminder whose tap
 * opens the app.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Must match the id of the channel created below and the one the builder is given, or the
     * notification is posted to no channel on Android O and later.
     */
    private static final String CHANNEL_ID = "reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Recreating a channel that already exists does not reset its importance, so running this
        // on every broadcast is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open = new Intent(context, SplashScreen.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open, 0);
        builder.setSmallIcon(R.drawable.ic_learned_yellow)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Бүгүн сабак окуганы унутпа!")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // With the fixed id 1, a reminder still showing is replaced rather than stacked.
        manager.notify(1, builder.build());
    }
}
