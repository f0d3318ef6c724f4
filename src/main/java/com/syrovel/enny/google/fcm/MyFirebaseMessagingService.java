package com.syrovel.enny.google.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives FCM messages (of the user's topic) and hands them to MyNotificationManager. The data
 * keys are "title", "body" and "t_id", the thread to open.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        MyNotificationManager.getInstance(getApplicationContext()).displayNotification(data.get("title"), data.get("body"), data.get("t_id"));
    }
}
