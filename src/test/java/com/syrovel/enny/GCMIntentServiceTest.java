/*
 * Tests the push path end to end under Robolectric. A GCM intent is handed to the library's
 * broadcast receiver, the service it asks to start is built and run, and the notification it posts
 * is checked. The tests cover the notification text, a tap that passes through
 * MainEntranceActivity to the discussion thread, a later message replacing an earlier one's
 * thread, and the stored discussion setting turned off suppressing the notification.
 */
package com.syrovel.enny;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.discussion.DiscussionDetailFragmentActivity;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GCMIntentServiceTest extends AppTestCase {

    /** A GCM message as the receiver gets it, run through the service it starts. */
    private static Notification receive(String message, String threadId) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message).putExtra("t_id", threadId);
        new GCMBroadcastReceiver().onReceive(context(), push);
        // The receiver's start request is read from the application's shadow, and the service is
        // then driven by hand with that intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1).get();
        // The main looper is idled until the service stops itself, so its notification has been
        // posted before it is read.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // This lookup gives null when nothing was posted under id 11, and the last test relies on
        // that.
        return shadowOf(manager).getNotification(11);
    }

    @Test
    public void messageNotifiesAndTheTapOpensTheThread() {
        Notification notification = receive("A new answer", "7");
        assertEquals("A new answer", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainEntranceActivity.class.getName(), tap.getComponent().getClassName());

        MainEntranceActivity main = Robolectric.buildActivity(MainEntranceActivity.class, tap).setup().get();
        // MainEntranceActivity passes the tap on by starting the thread screen for a result, which
        // the shadow records.
        Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DiscussionDetailFragmentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra("EXTRAS_THREAD_ID"));
    }

    @Test
    public void theTapOpensTheThreadOfTheLatestMessage() {
        receive("First", "3");
        Notification notification = receive("Second", "4");
        // Both messages are looked up under the same id, so the second replaces the first and its
        // tap intent carries thread 4.
        assertEquals("4", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("EXTRAS_NOTIFICATION_THREAD_ID"));
    }

    @Test
    public void discussionNotificationSettingOffPostsNothing() {
        StorageManager.setBooleanValue(context(), "DiscussNotificationKey", false);
        assertNull(receive("A new answer", "7"));
    }
}
