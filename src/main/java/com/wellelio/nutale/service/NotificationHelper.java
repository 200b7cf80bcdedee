package com.wellelio.nutale.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.wellelio.nutale.R;
import com.wellelio.nutale.ui.MainActivity;
import com.wellelio.nutale.util.TimeUtils;

/**
 * Posts notifications that open an activity when tapped and cancel themselves on tap.
 */
public class NotificationHelper {
    private Context context;
    private NotificationManager notificationManager;
    private final int accentColor = Color.parseColor("#00ABFB");
    private static int lastNotificationId;

    public NotificationHelper(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public int showTextNotification(String text) {
        int id = newNotificationId();
        Intent intent = new Intent(context, MainActivity.class);
        return showNotification(id, null, text, -1, intent);
    }

    public int showAlarmNotification(String text) {
        int id = newNotificationId();
        Intent intent = new Intent(context, MainActivity.class);
        // Plays the bundled raw alarm sound instead of the default one.
        return showNotification(id, null, text, R.raw.alarm_15s, intent);
    }

    /**
     * The current time in seconds, or one more than the last id when that second is taken, so
     * that each notification gets its own id.
     */
    public static synchronized int newNotificationId() {
        lastNotificationId = Math.max(lastNotificationId + 1, (int) TimeUtils.currentTimeSeconds());
        return lastNotificationId;
    }

    /**
     * show a notification that leads user to a specific activity
     * @param soundResId
     *            raw resource of the sound to play, or a value &lt;= 0 for the default sound
     * @return the notification id, or -1 if nothing was shown
     */
    public int showNotification(int notificationId, String title, String text,
                                 int soundResId, Intent intentForActivity) {
        if (notificationManager == null || context == null) {
            return -1;
        }
        Notification notification = buildActivityNotification(notificationId, title, text, soundResId,
                intentForActivity, null);
        notificationManager.notify(notificationId, notification);
        return notificationId;
    }

    /**
     * @param intentForActivity
     *            create activity from this intent when user tab the
     *            notification
     * @param intentForDelete
     *            ad-hoc behavior when user dismiss the notification
     * @return Notification
     */
    private Notification buildActivityNotification(int notificationId, String title, String text, int soundResId,
                                            Intent intentForActivity, PendingIntent intentForDelete) {
        // The notification id as request code gives each notification its own PendingIntent and
        // extras.
        PendingIntent intent = PendingIntent.getActivity(context, notificationId, intentForActivity,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = buildNotification(title, text, accentColor, soundResId, intent,
                intentForDelete);
        // Assigning defaults drops any defaults the builder set. Default sound is added only when
        // no custom sound is given, so the two never combine.
        notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        if (soundResId <= 0) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        // The notification is removed once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    private Notification buildNotification(String title, String text, int color, int soundResId,
                                            PendingIntent intent, PendingIntent deleteIntent) {
        // From Lollipop on, a separate small icon is used, and the accent color is applied only
        // there.
        int smallIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ? R.drawable.ic_launcher_notice : R.drawable.ic_launcher;
        // A null or empty title falls back to the app name.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setWhen(System.currentTimeMillis());
        // When expanded, the big text style shows the full message rather than one truncated line.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(title);
        style.bigText(text);
        builder.setStyle(style);
        if (deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(color);
        }
        if (soundResId > 0) {
            // The URI refers to the raw resource by its numeric id within this package.
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() +
                    "/" + soundResId));
        }
        return builder.build();
    }
}
