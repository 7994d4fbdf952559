/*
 * Turns each incoming FCM message into a system notification that opens the app's launch activity.
 * The message's "picture" data value is added to the launch intent's extras. Missing titles and
 * bodies get fixed defaults, and the body default depends on whether the message had a sender. If
 * a picture URL is present, the image is downloaded before posting and shown in big-picture style.
 * A per-instance counter sets both the badge number and the notification id.
 */
package com.dalvaria.cok.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalvaria.cok.gp.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class MyMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_NAME = "Clash Of Kings";
    private static final String CHANNEL_DESC = "CLASH OF KINGS";
    public static final String FCM_PARAM = "picture";

    /**
     * Lives as long as this service instance. The first notification gets number and id 1.
     */
    private int numMessages = 0;
    RemoteMessage.Notification notificationCache = null;
    /**
     * Set from each message just before sendNotification reads it to pick the default body.
     */
    private String tmpFrom = "";

    private String TAG = "COK_FCM";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        MyIDService.handOnToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        notificationCache = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();
        Log.d(TAG,"onMessageReceived :" + remoteMessage.getFrom());
        tmpFrom = remoteMessage.getFrom();
        sendNotification(notificationCache, data);
    }

    private void sendNotification(final RemoteMessage.Notification info, Map<String, String> data) {
        Bundle bundle = new Bundle();
        // The picture URL is copied into the extras so the app it opens can read it.
        bundle.putString(FCM_PARAM, data.get(FCM_PARAM));
        // Starts the app's launcher activity, so tapping behaves like opening the app, with the
        // picture extra added.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.putExtras(bundle);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26 on. Creating the "default" channel again on each
        // message does not reset settings the user has changed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = "default";
            NotificationChannel channel = new NotificationChannel(channelId, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(CHANNEL_DESC);

            channel.setShowBadge(true);
            channel.canShowBadge();
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(channel);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent. Its extras are replaced by those of the latest message.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String title = "";
        String body = "";
        if (info != null) {
            title = info.getTitle();
            body = info.getBody();
        }
        if (title == null || title.isEmpty()) {
            title = "Clash of Kings";
        }
        if (body == null || body.isEmpty()) {
            // A non-empty sender gives the "!" body. Only an empty sender gives "~", and a null
            // sender also takes the "!" branch.
            if (!"".equals(tmpFrom)) {
                body = "Your kingdom is changing!";
            } else {
                body = "Your kingdom is changing~";
            }
        }
        Log.d(TAG,"title:" + title + ", body:" + body);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_large_icon))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(resultPendingIntent)
                .setContentInfo("Clash of Kings");
        builder.setLights(Color.RED, 1000, 300);
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // Pre-increment: after two messages this notification gets number 2 and, below, id 2, so
        // it does not replace the first.
        builder.setNumber(++numMessages);
        Notification notification;
        try {
            // The download blocks the calling thread. On an IOException the style is skipped and
            // the plain notification is still posted.
            String pictureUrl = data.get(FCM_PARAM);
            if (pictureUrl != null && !"".equals(pictureUrl)) {
                URL url = new URL(pictureUrl);
                URLConnection connection = url.openConnection();
                InputStream input = connection.getInputStream();
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(body));
                } finally {
                    input.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        notification = builder.build();
        notificationManager.notify(numMessages, notification);
    }

}
