/*
 * Builds and posts one notification per fireNotificationNew call, creating its channel first; the
 * tap action is added only when the intent asks for one.
 */
package org.dalvaria.notifies;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.dalvaria.IF.R;

/**
 * Posts the status-bar notification described by an intent's NOTIF_* extras. A tap starts the
 * class named in com.mellaren.of.mainActivityClassNameKey with the intent's action and extras.
 */
public class LocalNotificationManager {
    private static final String CHANNEL_ID = "default";
    private final NotificationManager notificationManager;

    public LocalNotificationManager(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void fireNotificationNew(Context context, Intent intent) {
        // Channels and this Builder constructor need API 26, and re-creating the existing channel
        // on each call only refreshes its name.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(intent.getIntExtra("NOTIF_ICON_RESOURCE", R.drawable.notification_icon))
                .setContentTitle(intent.getStringExtra("NOTIF_TITLE"))
                .setContentText(intent.getStringExtra("NOTIF_BODY"))
                .setTicker(intent.getStringExtra("NOTIF_TICKER"))
                .setNumber(intent.getIntExtra("NOTIF_NUM_ANNOT", 0))
                .setAutoCancel(true);
        String time = intent.getStringExtra("cok_push_time");
        // The extra must hold the digits of epoch milliseconds; any other text throws
        // NumberFormatException.
        if (time != null) builder.setWhen(Long.parseLong(time));
        if (intent.getBooleanExtra("NOTIF_HAS_ACTION", false)) {
            // Copies the action and every extra into the tap intent, and adds NEW_TASK because the
            // notification starts it from outside any activity.
            Intent open = new Intent(intent.getAction()).putExtras(intent)
                    .setClassName(context, intent.getStringExtra("com.mellaren.of.mainActivityClassNameKey"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With request code 0 and UPDATE_CURRENT, notifications whose tap intents share an
            // action and class share one PendingIntent, and the newest extras replace the older
            // ones.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The id defaults to 0, so notifications without NOTIF_TICKER_TYPE replace each other.
        notificationManager.notify(intent.getIntExtra("NOTIF_TICKER_TYPE", 0), builder.build());
    }
}
