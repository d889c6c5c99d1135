/*
 * Stand-in for Firebase Cloud Messaging's service (the served one receives nothing without
 * Google's servers). A plain Service whose callbacks the host calls; a test delivers a data
 * message the way FCM would, e.g. with Robolectric:
 *   Bundle data = new Bundle(); data.putString("title", "..."); ...
 *   Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
 *           .onMessageReceived(new RemoteMessage(data));
 * Only the members the app calls.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called with each data message. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when the install's token changes (it never does here). */
    public void onNewToken(String token) {
    }
}
