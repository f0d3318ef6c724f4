/*
 * Drives the More tab of the main screen under Robolectric, with the paying server started once
 * for the class. The tests check what a logged-in member sees and that switch changes reach the
 * server. They also check that logout turns the tab into its guest view and where each link row
 * leads. openMoreTab builds a fresh main activity, selects tab 4 and returns the root view of the
 * fragment tagged "4". It also keeps that activity in main so a test can read the Intents it
 * started. Profile loading and server calls finish asynchronously, so tests poll with waitFor
 * instead of asserting at once.
 */
package com.syrovel.enny.ui.activity.main.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;
import com.syrovel.enny.ui.activity.option.GeneralWebViewActivity;
import com.syrovel.enny.util.TimeUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreOptionsFragmentActivityTest extends AppTestCase {

    /**
     * Replaced by each openMoreTab call; linksOpenTheirPagesAndScreens reads the Intents started
     * by the latest screen from it.
     */
    private MainEntranceActivity main;

    @BeforeClass
    public static void payingServer() throws Exception {
        // Started once for the whole class rather than before each test.
        startPayingServer();
    }

    private View openMoreTab() {
        main = Robolectric.buildActivity(MainEntranceActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(4);
        // Idling the main looper lets the tab switch's fragment transaction run; without it the
        // fragment looked up next may have no view yet.
        shadowOf(getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("4").getView();
    }

    /**
     * The id must name a CheckBox under the given view, or the cast throws.
     */
    private static boolean checked(View more, int id) {
        return ((CheckBox) more.findViewById(id)).isChecked();
    }

    @Test
    public void memberSeesNameAndStoredSwitchesAndEachChangeGoesToTheServer() throws Exception {
        loginMember("more-member");
        View more = openMoreTab();
        // The name is filled in only after the profile loads, so the test polls for it.
        waitFor(() -> ((TextView) more.findViewById(R.id.my_profile_name_text_view)).getText().toString().startsWith("facebook user"));
        assertEquals(View.GONE, more.findViewById(R.id.my_profile_premium_text).getVisibility());
        assertTrue(checked(more, R.id.local_notify_checkbox) && checked(more, R.id.thread_notify_checkbox));

        // Only the thread switch is flipped, so the local switch must stay on, both on screen and
        // on the server.
        more.findViewById(R.id.thread_notify_checkbox).performClick();
        assertFalse(checked(more, R.id.thread_notify_checkbox));
        // fetchUser reads the server's copy of the user, which changes asynchronously after the
        // click.
        waitFor(() -> !fetchUser().getThreadNotifySetting());
        assertTrue(fetchUser().getLocalNotifySetting());

        // A new start refreshes the user from the server; the switches keep their places.
        StorageManager.deleteValue(context(), "DiscussNotificationKey");
        View again = openMoreTab();
        // Because the key was deleted first, its return shows that the new start wrote the
        // refreshed user back before the boxes are read.
        waitFor(() -> StorageManager.getStringValue(context(), "DiscussNotificationKey") != null);
        assertTrue(checked(again, R.id.local_notify_checkbox));
        assertFalse(checked(again, R.id.thread_notify_checkbox));
    }

    @Test
    public void premiumMemberSeesPremiumToLine() throws Exception {
        loginMember("more-premium");
        buyPremium();
        View more = openMoreTab();
        TextView premium = (TextView) more.findViewById(R.id.my_profile_premium_text);
        waitFor(() -> premium.getVisibility() == View.VISIBLE);
        // The expected line formats premium-until multiplied by 1000, treating the stored value as
        // seconds.
        long until = Config.getInstance().getUserInfo(context()).getPremiumUntil();
        assertEquals("PREMIUM to " + TimeUtil.formatDate(until * 1000L), premium.getText().toString());
    }

    @Test
    public void logoutAfterConfirmShowsTheGuestView() throws Exception {
        loginMember("more-logout");
        // A stored login method gives logout something to clear; it is checked for null once the
        // guest view shows.
        StorageManager.setValue(context(), "LoginMethodKey", "Facebook");
        View more = openMoreTab();
        more.findViewById(R.id.logout_layout).performClick();
        // Logout only asks first; nothing changes until the dialog's positive button is pressed.
        assertTrue(shownTexts().contains(context().getString(R.string.dialog_message_logout_ask)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> Config.getInstance().isGuest());
        assertEquals(View.VISIBLE, more.findViewById(R.id.my_profile_guest_view_container).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.my_profile).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.logout_layout).getVisibility());
        assertEquals(null, StorageManager.getStringValue(context(), "LoginMethodKey"));
        assertEquals(context().getString(R.string.api_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksOpenTheirPagesAndScreens() {
        View more = openMoreTab();
        int[] ids = {R.id.share_bt, R.id.review_bt, R.id.feedback_bt, R.id.privacy_bt, R.id.term_bt, R.id.credit_bt,
                R.id.tut_bt, R.id.enny_facebook_bt};
        StringBuilder opened = new StringBuilder();
        for (int id : ids) {
            more.findViewById(id).performClick();
            // getNextStartedActivity removes the Intent it returns, so each click is paired with
            // its own Intent, in the order of ids.
            Intent intent = shadowOf(main).getNextStartedActivity();
            // A chooser wraps the mail Intent; only its first recipient address is recorded.
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
                intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                opened.append(intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            } else if (intent.getComponent() != null) {
                opened.append(intent.getComponent().getShortClassName()).append(' ');
                opened.append(intent.getStringExtra(GeneralWebViewActivity.EXTRAS_WEBVIEW_URL));
            } else {
                // Implicit Intents are recorded as data URI then shared text. For the share row
                // the data is null and the text is the landing page, so that line starts with
                // null.
                opened.append(intent.getDataString()).append(intent.getStringExtra(Intent.EXTRA_TEXT));
            }
            opened.append('\n');
        }
        String c = context().getString(R.string.landing_page_url);
        // Each expected line matches one id above, in order; if any click started nothing, the
        // loop would throw before this check.
        assertEquals("null" + c + "\n"
                + "market://details?id=com.syrovel.enny" + "null\n"
                + context().getString(R.string.contact_mail) + "\n"
                + ".ui.activity.option.GeneralWebViewActivity " + context().getString(R.string.privacy_page) + "\n"
                + ".ui.activity.option.GeneralWebViewActivity " + context().getString(R.string.term_page) + "\n"
                + ".ui.activity.option.GeneralWebViewActivity " + context().getString(R.string.credit_page) + "\n"
                + ".ui.activity.tutorial.TutorialActivity null\n"
                + "fb://page/1495096094097107null\n", opened.toString());
    }
}
