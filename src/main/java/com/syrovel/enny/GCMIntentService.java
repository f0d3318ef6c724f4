/*
 * Receives Google Cloud Messaging callbacks and turns them into stored state or a status-bar
 * notification. Registration stores the id under the "RemoteNotificationId" key in StorageManager,
 * and unregistration deletes it. An incoming message is read from its "message" and "t_id" extras,
 * with defaults filled in when they are absent. It is shown through pushNotificationsToBar only
 * while the "DiscussNotificationKey" setting is on, and tapping it opens MainEntranceActivity with
 * the thread id.
 */
package com.syrovel.enny;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.syrovel.enny.common.Log;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;
import com.syrovel.enny.util.TextUtil;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

    @Override
    protected void onError(Context context, String errorId) {
        Log.d("GCM Error --- " + errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        String message = intent.getExtras().getString("message");
        // A message without text still shows, using the app's slogan string resource.
        if (message == null) {
            message = context.getResources().getString(R.string.toeic_tutor_slogan);
        }

        String t_id = intent.getExtras().getString("t_id");
        // Null becomes empty so the log line and the emptiness check in pushNotificationsToBar
        // always get a string.
        if (t_id == null) {
            t_id = "";
        }

        Log.d("GCM Message --- " + t_id + " --- " + message);
        // The setting defaults to true, so notifications appear until the user stores false.
        if (StorageManager.getBooleanValue(context, "DiscussNotificationKey", true)) {
            pushNotificationsToBar(context, message, t_id);
        } else {
            Log.d("GCM Message --- Setting OFF");
        }
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.d("GCM Register --- " + registrationId);
        // Empty ids are skipped, leaving any earlier stored id in place.
        if (!TextUtil.isEmpty(registrationId)) {
            StorageManager.setValue(context, "RemoteNotificationId", registrationId);
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.d("GCM Unregister --- " + registrationId);
        StorageManager.deleteValue(context, "RemoteNotificationId");
    }

    private void pushNotificationsToBar(Context context, String message, String threadId) {
        Intent intent = new Intent(context, MainEntranceActivity.class);
        // Without a thread id the activity is opened with no thread extra.
        if (!TextUtil.isEmpty(threadId)) {
            intent.putExtra("EXTRAS_NOTIFICATION_THREAD_ID", threadId);
        }

        // Request code 1 is fixed. Extras do not count toward matching, so FLAG_UPDATE_CURRENT
        // puts this message's thread id on the existing PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder mBuilder = new Notification.Builder(context);
        mBuilder.setAutoCancel(false);
        mBuilder.setContentText(message);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentIntent(contentIntent);
        // With ongoing on and auto-cancel off, the notification stays after a tap and cannot be
        // swiped away.
        mBuilder.setOngoing(true);
        mBuilder.setNumber(100);
        mBuilder.build();
        Notification notification = mBuilder.getNotification();

        NotificationManager systemService = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (systemService != null) {
            // Fixed id 11 makes each new message replace the shown notification rather than add
            // another.
            systemService.notify(11, notification);
        }
    }
}
