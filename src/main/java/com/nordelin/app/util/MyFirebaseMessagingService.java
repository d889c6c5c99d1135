/*
 * Receives Firebase Cloud Messaging pushes and turns their data payload into a numeric type and
 * subject id. It broadcasts that pair on the default EventBus for any running screen, then posts a
 * system notification that opens MainActivity with the same values as extras. Every push reuses
 * notification id 0 and request code 0, so a new one replaces the one shown before it.
 */
package com.nordelin.app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.models.helper.MessageEventBus;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MESSAGE RECEIVED ", remoteMessage.getData().toString());


        // notification_type and subject_id are numeric strings. A push where either is missing or
        // non-numeric, such as a plain notification, is posted and shown as type 0: its tap opens
        // only the main screen.
        String body = remoteMessage.getData().get("body");
        String title = remoteMessage.getData().get("title");
        String type = remoteMessage.getData().get("notification_type");
        String subjectId = remoteMessage.getData().get("subject_id");
        Integer typeNumber = 0;
        Long id = 0L;
        try {
            id = Long.parseLong(subjectId);
            typeNumber = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            // The subject is read first, so a type is kept only together with its subject.
        }
        // Posted before the notification so in-app subscribers can react at once; it reaches only
        // subscribers registered at that moment.
        EventBus.getDefault().post(new MessageEventBus(typeNumber, id));
        sendNotification(body, title, typeNumber, id);

    }

    private void sendNotification(String messageBody, String title, Integer type, Long subjectId) {
        NotificationManager notificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on; recreating channel "0" on each push
        // keeps its first importance, because the system ignores importance changes to an existing
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "0";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "channelname",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        int sound = getResources().getIdentifier("notification_sound", "raw", getPackageName());
        Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + sound);

        // Channel id "0" must match the channel created above for the notification to appear on
        // Android O and later.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "0")
                        .setSmallIcon(R.drawable.ic_nordelin_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_nordelin_notification))
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setVibrate(new long[]{300, 500})
                        .setLights(Color.YELLOW, 500, 5000)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setColor(ContextCompat.getColor(this, R.color.primary_color));

        Intent myIntent = new Intent(this, MainActivity.class);
        myIntent.putExtra("from_push", true);
        myIntent.putExtra("type", type);
        myIntent.putExtra("subject_id", subjectId);

        // FLAG_UPDATE_CURRENT with request code 0 overwrites the extras of the single pending
        // intent, so the latest push's type and subject win.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(0, mBuilder.build());
    }


    /**
     * Only delegates to the superclass; the new token is not stored or sent anywhere here.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }
}
