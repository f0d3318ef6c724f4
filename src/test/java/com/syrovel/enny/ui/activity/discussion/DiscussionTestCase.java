package com.syrovel.enny.ui.activity.discussion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;

import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.model.Thread;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;
import com.syrovel.enny.util.DiscussionTopicHolder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Seeds threads through the app's API and reaches the Discussion tab as a user does. */
abstract class DiscussionTestCase extends AppTestCase {

    private final List<ActivityController<DiscussionDetailFragmentActivity>> details = new ArrayList<>();

    /** Opens the thread detail screen with the Intent its caller built. */
    DiscussionDetailFragmentActivity openDetail(Intent intent) {
        ActivityController<DiscussionDetailFragmentActivity> controller =
                Robolectric.buildActivity(DiscussionDetailFragmentActivity.class, intent).setup();
        details.add(controller);
        return controller.get();
    }

    /** Closes the detail screens, so that their 20-second refresh stops with the test. */
    @After
    public void closeDetails() {
        for (ActivityController<DiscussionDetailFragmentActivity> controller : details) {
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
    }

    @Before
    public void resetLanguage() {
        StorageManager.deleteValue(context(), "DiscussLanguageKey");
    }

    /** Posts a thread as the logged-in member; language and question may be null. */
    static Thread seedThread(String content, String languageId, String questionId) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("content", content);
        if (languageId != null) {
            param.put("language_id", languageId);
        }
        if (questionId != null) {
            param.put("question_id", questionId);
        }
        final Thread[] thread = new Thread[1];
        API.postThreadCreateNew(param, new API.BaseAPICallback<APIResponse.PostThreadCreateNewResponse>(context()) {
            @Override
            public void onResponse(APIResponse.PostThreadCreateNewResponse response) {
                thread[0] = response.thread;
            }
        });
        waitFor(() -> thread[0] != null);
        return thread[0];
    }

    /** Follows a thread as the logged-in member. */
    static void seedFollow(Thread thread) throws Exception {
        final boolean[] done = new boolean[1];
        API.postThreadFollowing(new JSONObject().put("id", thread.getId()).put("follow", true),
                new API.BaseAPICallback<APIResponse.PostThreadFollowingResponse>(context()) {
                    @Override
                    public void onResponse(APIResponse.PostThreadFollowingResponse response) {
                        done[0] = response.updatedFinished;
                    }
                });
        waitFor(() -> done[0]);
    }

    /** Starts the main screen and switches to the Discussion tab. */
    static ActivityController<MainEntranceActivity> openDiscussionTab() {
        ActivityController<MainEntranceActivity> controller = Robolectric.buildActivity(MainEntranceActivity.class).setup();
        ((FragmentTabHost) controller.get().findViewById(R.id.tabhost)).setCurrentTabByTag("3");
        waitFor(() -> box(controller.get()) != null);
        return controller;
    }

    static Fragment box(MainEntranceActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("3");
    }

    /** Taps the tab button of a page (0 All, 1 My, 2 Following) and returns that page's list. */
    static ListView showPage(MainEntranceActivity activity, int page) {
        box(activity).getView().findViewWithTag(String.valueOf(page)).performClick();
        return list(activity, page);
    }

    /** The list of a page (0 All, 1 My, 2 Following) once its view is made. */
    static ListView list(MainEntranceActivity activity, int page) {
        Class<?> type = page == 0 ? AllDiscussionListFragment.class
                : page == 1 ? MyDiscussionListFragment.class : FollowingDiscussionListFragment.class;
        final Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : box(activity).getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return ((DiscussionListFragment) found[0]).mDiscussionListView.getRefreshableView();
    }

    /** The holder of the row whose content is the text, or null; a row out of view is scrolled to. */
    static DiscussionTopicHolder row(ListView list, String content) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.getTag() instanceof DiscussionTopicHolder
                    && content.equals(((DiscussionTopicHolder) child.getTag()).content.getText().toString())) {
                return (DiscussionTopicHolder) child.getTag();
            }
        }
        for (int p = 0; p < list.getCount(); p++) {
            Object item = list.getItemAtPosition(p);
            if (item instanceof Thread && content.equals(((Thread) item).getContent())) {
                list.setSelection(p);
            }
        }
        return null;
    }

    static DiscussionTopicHolder waitForRow(ListView list, String content) {
        waitFor(() -> row(list, content) != null);
        return row(list, content);
    }

    /** Taps the row as the user does and returns the Intent the list starts with it. */
    static Intent openRow(MainEntranceActivity activity, ListView list, String content) {
        View view = (View) waitForRow(list, content).contentLayout.getParent();
        list.performItemClick(view, list.getPositionForView(view), 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps OK on the alert showing the message. */
    static void tapOk(String message) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(message)) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No alert shows " + message);
    }

    /** The contents of every thread in the list, "|" around each, headers as empty entries. */
    static String contents(ListView list) {
        StringBuilder out = new StringBuilder("|");
        for (int p = 0; p < list.getCount(); p++) {
            Object item = list.getItemAtPosition(p);
            out.append(item instanceof Thread ? ((Thread) item).getContent() : "").append('|');
        }
        return out.toString();
    }
}
