// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a push arrives as the extras of a start intent.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import java.util.HashMap;
import java.util.Map;

/**
 * This stub builds each message from a start intent's String extras, not from Firebase's servers;
 * the two notification keys form its notification.
 */
public class FirebaseMessagingService extends Service {
    private static final String TITLE = "gcm.notification.title";
    private static final String BODY = "gcm.notification.body";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            String value = extras.getString(key); // null for a value that is not a String
            if (value != null && !key.equals(TITLE) && !key.equals(BODY)) data.put(key, value);
        }
        String title = extras.getString(TITLE);
        String body = extras.getString(BODY);
        onMessageReceived(new RemoteMessage(data, title != null || body != null ? new RemoteMessage.Notification(title, body) : null));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
