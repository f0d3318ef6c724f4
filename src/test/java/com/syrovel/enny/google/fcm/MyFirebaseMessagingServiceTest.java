/*
 * Checks that the package manager resolves the Firebase messaging event to
 * MyFirebaseMessagingService. It then feeds the service a data-only RemoteMessage and inspects
 * what NotificationManager recorded. The notification's text must come from the "body" key. Its
 * content PendingIntent must start MainEntranceActivity with the "t_id" value as the thread id
 * extra, so a tap lands on that thread.
 */
package com.syrovel.enny.google.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.RemoteMessage;
import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyFirebaseMessagingServiceTest extends AppTestCase {

    @Test
    public void declaredServiceHandsTheMessageOnAsANotificationThatOpensTheThread() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context().getPackageName());
        List<ResolveInfo> services = context().getPackageManager().queryIntentServices(event, 0);
        // Only the first resolved service is compared, so this holds only while that service is
        // the first, or only, handler declared for the event.
        assertEquals(MyFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);

        Map<String, String> data = new HashMap<>();
        data.put("title", "Enny");
        data.put("body", "A new answer");
        data.put("t_id", "7");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is the first notification the shadow manager recorded, so the service must have
        // posted it before onMessageReceived returned.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("A new answer", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainEntranceActivity.class.getName(), tap.getComponent().getClassName());
        // The thread id stays a string: "7" goes in under "t_id" and comes back unchanged from the
        // tap Intent.
        assertEquals("7", tap.getStringExtra(MainEntranceActivity.EXTRAS_NOTIFICATION_THREAD_ID));
    }
}
