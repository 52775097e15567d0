/*
 * Schedules local notifications that fire after a delay given in seconds, and cancels all waiting
 * ones at once. sendNotification takes the next number from a counter kept in shared preferences.
 * It puts that number, the title and the content into an intent for AlarmReceiver and sets a
 * wakeup alarm. When the alarm fires, AlarmReceiver posts the notification under that number.
 * cancelAlarm cancels every number below the counter and then resets the counter.
 */
package com.qdazzle.base_lib;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

// Local notifications: each waits with AlarmManager and AlarmReceiver shows it when due.
public class NotificationHelper {
    private static final String CHANNEL_ID = "game_notification";
    private static final String PREFS = "game_notification";
    private static final String COUNT = "count";
    private final Context mContext;

    public NotificationHelper(Context context) {
        // The application context is kept so that the helper holds no activity.
        this.mContext = context.getApplicationContext();
    }

    public void sendNotification(String title, String content, long secondsDelayed) {
        SharedPreferences prefs = this.mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int id = prefs.getInt(COUNT, 0);
        // The counter value also serves as the PendingIntent request code, so each notification
        // gets its own alarm; for example, with count 3 this one is id 3 and the count becomes 4.
        prefs.edit().putInt(COUNT, id + 1).apply();
        Intent intent = new Intent(this.mContext, AlarmReceiver.class).putExtra("id", id).putExtra("title", title).putExtra("content", content);
        AlarmManager alarmManager = (AlarmManager) this.mContext.getSystemService(Context.ALARM_SERVICE);
        // Elapsed realtime keeps counting through deep sleep and ignores wall-clock changes, and
        // the WAKEUP type wakes the device; a delay of 60 becomes now plus 60000 ms.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + secondsDelayed * 1000, pendingIntent(id, intent));
    }

    // Cancels every notification that still waits.
    public void cancelAlarm() {
        SharedPreferences prefs = this.mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        AlarmManager alarmManager = (AlarmManager) this.mContext.getSystemService(Context.ALARM_SERVICE);
        for (int id = prefs.getInt(COUNT, 0) - 1; id >= 0; id--) {
            // A bare intent to AlarmReceiver with the same request code matches the scheduled one,
            // because PendingIntent matching ignores extras.
            PendingIntent pendingIntent = pendingIntent(id, new Intent(this.mContext, AlarmReceiver.class));
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
        prefs.edit().putInt(COUNT, 0).apply();
    }

    private PendingIntent pendingIntent(int id, Intent intent) {
        return PendingIntent.getBroadcast(this.mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static class AlarmReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Game", NotificationManager.IMPORTANCE_DEFAULT));
            Notification notification = new Notification.Builder(context, CHANNEL_ID)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText(intent.getStringExtra("content"))
                    .setAutoCancel(true)
                    .build();
            manager.notify(intent.getIntExtra("id", 0), notification);
        }
    }
}
