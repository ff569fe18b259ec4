/*
 * Receives Firebase Cloud Messaging callbacks. New tokens go to FCMTokenManager for upload, and
 * messages with a notification payload become a local system notification. onMessageReceived picks
 * the title, preferring a "title" entry in the data payload over the notification's own title.
 * sendNotification then builds the notification and copies every data entry into the intent that
 * opens NotifactionReceiver when the user taps it.
 */
package com.games.gp.sdks.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.NotifactionReceiver;
import com.games.gp.sdks.account.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if(remoteMessage == null) return;

        // Data-only messages, which have no notification part, stop here and show nothing.
        if(remoteMessage.getNotification() == null) return;

        Logger.e("getFrom: "+ remoteMessage.getFrom());
        Logger.e("getCollapseKey: "+ remoteMessage.getCollapseKey());
        Logger.e("getMessageId: "+ remoteMessage.getMessageId());
        Logger.e("getMessageType: "+ remoteMessage.getMessageType());

        Logger.e("getTo: "+ remoteMessage.getTo());
        Logger.e("getSentTime: "+ remoteMessage.getSentTime());
        Logger.e("getTtl: "+ remoteMessage.getTtl());

        String title = remoteMessage.getNotification().getTitle();

        // Example: notification title "A" with data {title=B} shows "B"; without that data key the
        // notification title "A" is kept.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            Logger.e("Message getData: " + remoteMessage.getData());
            if(remoteMessage.getData().containsKey("title")) {
                title = remoteMessage.getData().get("title");
            }
        }

        if (remoteMessage.getNotification() != null) {
            Logger.e("Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getBody(), title, remoteMessage.getData());
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is passed on even before login; FCMTokenManager clears its uploaded flag and
        // sends the token only once a uid exists.
        FCMTokenManager.sendRegistrationToServer(this, token);
    }

    private void handleNow() {
        Logger.e("Short lived task is done.");
    }

    private void sendNotification(String messageBody, String title, Map<String, String> data) {
        Intent intent = new Intent(this, NotifactionReceiver.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(data != null) {
            for (String key : data.keySet()) {
                intent.putExtra(key, data.get(key));
            }
        }

        // The current time, truncated to int, is the request code, so each notification gets its
        // own PendingIntent carrying its own extras; FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis() /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification noti = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later a notification must name a channel. Creating a channel that
            // already exists leaves it as it is, so this can run for every message.
            NotificationChannel channel = new NotificationChannel("google_fcm", "google_fcm", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(this)
                    .setChannelId("google_fcm")
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
            int iconId = Utils.getId(this, "icon", "drawable");
            noti = builder.setSmallIcon(iconId).build();
        } else {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(Utils.getId(this, "icon", "drawable"))
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
            // getNotification is the older name for build on the compatibility builder.
            noti = notificationBuilder.getNotification();
        }
        // Using the time as the notification id means a new message adds a notification instead of
        // replacing an earlier one.
        notificationManager.notify((int) System.currentTimeMillis(), noti);
    }
}
