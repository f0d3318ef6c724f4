/*
 * Posts a notification that, when tapped, opens MainEntranceActivity with a thread id as an extra.
 * One shared instance is created on the first getInstance call and keeps that call's Context,
 * which supplies the intent, the channel id string and the system NotificationManager. On Android
 * O and later the channel is created again before each post, and every post uses notification id
 * 0.
 */
package com.syrovel.enny.google.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.app.Notification;

import com.syrovel.enny.R;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;

public class MyNotificationManager {

    /**
     * Context from the first getInstance call; contexts passed on later calls are ignored.
     */
    private Context mCtx;
    private static MyNotificationManager mInstance;

    private MyNotificationManager(Context context) {
        mCtx = context;
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build two instances.
     */
    public static synchronized MyNotificationManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MyNotificationManager(context);
        }
        return mInstance;
    }

    /**
     * Builds and posts a notification that opens MainEntranceActivity with threadId passed
     * as the "EXTRAS_NOTIFICATION_THREAD_ID" extra.
     */
    public void displayNotification(String title, String body, String threadId) {
        Intent intent = new Intent(mCtx, MainEntranceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("EXTRAS_NOTIFICATION_THREAD_ID", threadId);
        intent.putExtras(bundle);
        // With CLEAR_TOP, if MainEntranceActivity is already in the task, the activities above it
        // are finished and it receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and FLAG_UPDATE_CURRENT reuse one PendingIntent, so its extras are
        // overwritten with the latest threadId.
        PendingIntent pendingIntent = PendingIntent.getActivity(mCtx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The builder and the channel below use this same id, so the notification is posted to the
        // channel that gets created.
        String channelId = mCtx.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder mBuilder =
                new Notification.Builder(mCtx, channelId)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);

        /*
        Oreo requires a Notification Channel.
        */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Enny channel";

            NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(mChannel);
        }
        // The fixed id 0 makes each new notification replace the one still shown instead of adding
        // another.
        notificationManager.notify(0 /* ID of notification */, mBuilder.build());
    }
}
