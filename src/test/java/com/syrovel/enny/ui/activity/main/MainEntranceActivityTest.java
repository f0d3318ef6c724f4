/*
 * Robolectric tests of MainEntranceActivity at startup: tab order, server news, version update and
 * campaign announcements taken from the backend's information object, refreshing the stored user,
 * and the rating prompt driven by "StartupCount". The private helpers scan
 * ShadowDialog.getShownDialogs. campaignBanners counts showing dialogs that have imageView1 but no
 * news view. clickInDialogs clicks the view in the first showing dialog that has it, and fails if
 * none does. dismissAll closes every recorded dialog. The version test edits the backend's private
 * field by reflection and restores it in finally.
 */
package com.syrovel.enny.ui.activity.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.FragmentTabHost;

import com.google.gson.JsonObject;
import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.model.User;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.main.fragment.LessonMainFragmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainEntranceActivityTest extends AppTestCase {

    @Test
    public void startsWithFiveTabsLessonFirstAndShowsServerNews() {
        MainEntranceActivity activity = Robolectric.buildActivity(MainEntranceActivity.class).setup().get();
        FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(R.id.tabhost);

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("2") instanceof LessonMainFragmentActivity);
        StringBuilder order = new StringBuilder();
        // Tab indexes 0 to 4 carry the tags "2", "0", "1", "3" and "4", so the lesson tab, tagged
        // "2", comes first.
        for (int i = 0; i < 5; i++) {
            tabHost.setCurrentTab(i);
            order.append(tabHost.getCurrentTabTag());
        }
        assertEquals("20134", order.toString());

        waitFor(() -> shownTexts().contains("New this month"));
    }

    @Test
    public void newVersionCampaignAndNewsAreAnnouncedOnceAndUpdateOpensItsPage() throws Exception {
        Field field = BackendServer.class.getDeclaredField("information");
        field.setAccessible(true);
        JsonObject information = (JsonObject) field.get(server);
        // A version_android value of "2" makes the start show the update dialog. A non-zero
        // is_campaign updated_at brings one campaign banner, plus a header button drawn over the
        // vip_purchase drawable.
        information.getAsJsonObject("version_android").addProperty("value", "2");
        information.getAsJsonObject("is_campaign").addProperty("updated_at", 1717300000L);
        try {
            MainEntranceActivity activity = Robolectric.buildActivity(MainEntranceActivity.class).setup().get();
            String update = context().getString(R.string.dialog_message_version_update_required);
            waitFor(() -> shownTexts().contains(update));
            assertTrue(shownTexts().contains("New this month"));
            assertEquals(1, campaignBanners());
            assertEquals(R.drawable.vip_purchase, shadowOf(((LayerDrawable) activity.getHeaderBar()
                    .findViewById(R.id.header_bar_button_1).getBackground()).getDrawable(0)).getCreatedFromResId());

            // Accepting the update opens update_page with ACTION_VIEW and finishes the main
            // screen.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(context().getString(R.string.update_page), page.getDataString());
            assertTrue(activity.isFinishing());

            dismissAll();
            // With CampaignTime deleted and the dialogs dismissed, the next start stores
            // CampaignTime again but shows no update, news or banner, so each is announced once.
            StorageManager.deleteValue(context(), "CampaignTime");
            Robolectric.buildActivity(MainEntranceActivity.class).setup();
            waitFor(() -> StorageManager.getLongValue(context(), "CampaignTime", 0L) > 0);
            assertFalse(shownTexts().contains(update));
            assertFalse(shownTexts().contains("New this month"));
            assertEquals(0, campaignBanners());
        } finally {
            information.getAsJsonObject("version_android").addProperty("value", "1");
            information.getAsJsonObject("is_campaign").addProperty("updated_at", 0);
        }
    }

    @Test
    public void storedUserIsRefreshedFromTheServer() throws Exception {
        User before = loginMember("refresh-token");
        final boolean[] put = new boolean[1];
        // Changes the language on the server directly, so only the refresh made at startup can
        // bring it into local storage.
        API.PutUserUpdate(new JSONObject().put("language_id", "2"), new API.BaseAPICallback<APIResponse.PutUserUpdateResponse>(context()) {
            @Override
            public void onResponse(APIResponse.PutUserUpdateResponse response) {
                put[0] = true;
            }
        });
        waitFor(() -> put[0]);

        Robolectric.buildActivity(MainEntranceActivity.class).setup();
        waitFor(() -> "2".equals(StorageManager.getStringValue(context(), "DiscussLanguageKey")));
        User after = Config.getInstance().getUserInfo(context());
        // The refresh replaces the stored User object, and it writes a last session value along
        // with the new language.
        assertNotSame(before, after);
        assertEquals(2, after.getLanguageOption());
        assertTrue(StorageManager.getStringValue(context(), "LoginLastSessionKey") != null);
    }

    @Test
    public void ratingPromptOnTheSixteenthResumeAndItsThreeAnswers() {
        ActivityController<MainEntranceActivity> controller = Robolectric.buildActivity(MainEntranceActivity.class).setup();
        // setup counts as the first resume, so this loop reaches fifteen and the next resume is
        // the sixteenth.
        for (int i = 2; i <= 15; i++) {
            controller.pause().resume();
        }
        assertFalse(shownTexts().contains("Rate now"));
        controller.pause().resume();
        assertTrue(shownTexts().contains("Rate now"));

        // Later starts the count again.
        clickInDialogs(R.id.rate_later_bt);
        // "Later" resets StartupCount to 0, so the following resume shows nothing.
        assertEquals(0, StorageManager.getIntValue(context(), "StartupCount", -1));
        controller.pause().resume();
        assertFalse(shownTexts().contains("Rate now"));

        // No, thanks: never again.
        StorageManager.setIntValue(context(), "StartupCount", 15);
        controller.pause().resume();
        clickInDialogs(R.id.no_rate_bt);
        StorageManager.setIntValue(context(), "StartupCount", 15);
        controller.pause().resume();
        assertFalse(shownTexts().contains("Rate now"));

        // Rate now opens the store page and also ends the prompts.
        StorageManager.setBooleanValue(context(), "DidRateApplication", false);
        controller.pause().resume();
        // Earlier intents are cleared so the next one read is the store link opened by "Rate now".
        shadowOf(controller.get()).clearNextStartedActivities();
        clickInDialogs(R.id.rate_now_bt);
        assertEquals("market://details?id=com.syrovel.enny", shadowOf(controller.get()).getNextStartedActivity().getDataString());
        assertTrue(StorageManager.getBooleanValue(context(), "DidRateApplication", false));
    }

    @Test
    public void ratingPromptTakesTheCustomDialogStyle() {
        // A stored count of 15 makes this single start the sixteenth, so the prompt shows right
        // away.
        StorageManager.setIntValue(context(), "StartupCount", 15);
        Robolectric.buildActivity(MainEntranceActivity.class).setup();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.rate_now_bt) != null) {
                // The dialog's theme must set windowNoTitle to true.
                assertTrue(dialog.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowNoTitle}).getBoolean(0, false));
                return;
            }
        }
        throw new AssertionError("no rating prompt");
    }

    private static int campaignBanners() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.imageView1) != null && dialog.findViewById(R.id.news) == null) {
                count++;
            }
        }
        return count;
    }

    private static void clickInDialogs(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                dialog.findViewById(id).performClick();
                return;
            }
        }
        throw new AssertionError("no dialog shows the view");
    }

    private static void dismissAll() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }
}
