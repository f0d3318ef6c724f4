/*
 * Exercises DiscussionDetailFragmentActivity, opened from a list row, from an Intent carrying the
 * whole Thread, from a push through MainEntranceActivity, or with only a thread id. Threads are
 * seeded under one member and read under another where ownership matters. A reader answers,
 * follows, reports and opens the linked question. An author deletes, and the thread leaves the My
 * and All lists, even after a second screen of the same thread was destroyed. A guest answering is
 * sent to LoginActivity, and a screen destroyed right after create leaves its mTimer null.
 */
package com.syrovel.enny.ui.activity.discussion;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syrovel.enny.R;
import com.syrovel.enny.model.Thread;
import com.syrovel.enny.ui.activity.login.LoginActivity;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;
import com.syrovel.enny.ui.activity.testing.TestingSingleQuestionDetailActivity;
import com.syrovel.enny.util.DiscussionTopicHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiscussionDetailFragmentActivityTest extends DiscussionTestCase {

    @Test
    public void threadOpenedFromTheListTakesAnAnswerAFollowAndAReport() throws Exception {
        loginMember("detail-host");
        // The host seeds the thread with question "1101" and no language; the reader logs in
        // afterwards, so the thread belongs to someone else.
        seedThread("Why is B right?", null, "1101");
        loginMember("detail-reader");

        ActivityController<MainEntranceActivity> main = openDiscussionTab();
        Intent intent = openRow(main.get(), showPage(main.get(), 0), "Why is B right?");
        DiscussionDetailFragmentActivity detail = openDetail(intent);
        ListView answers = ((PullToRefreshListView) detail.findViewById(R.id.discussion_detail_reply_list_view)).getRefreshableView();
        waitForRow(answers, "Why is B right?");
        // Header button 4 is the delete button, which stays hidden for a reader who did not write
        // the thread.
        assertFalse(detail.findViewById(R.id.header_bar_button_4).isShown());

        EditText input = (EditText) detail.findViewById(R.id.enny_text_input_edit_text);
        input.setText("Because of the tense.");
        detail.findViewById(R.id.enny_text_input_button).performClick();
        waitFor(() -> texts(answers).contains("Because of the tense."));
        // The comment count on the topic row rises to one once the answer appears.
        assertTrue(texts(answers).contains("1 comments"));

        // The reload after the answer builds the rows anew.
        DiscussionTopicHolder followed = waitForRow(answers, "Why is B right?");
        followed.followingButton.performClick();
        // Polled because the count changes only after the server answers the follow.
        waitFor(() -> "1 followers".equals(followed.followingCount.getText().toString()));
        assertEquals("Following", followed.followingStatus.getText().toString());

        followed.reportButton.performClick();
        // Reporting asks for confirmation first; the success toast comes only after OK is tapped.
        tapOk("Report this topic as inappropriate?");
        waitFor(() -> "Done successfully.".equals(ShadowToast.getTextOfLatestToast()));

        followed.questionLink.performClick();
        // The question screen is started through the application rather than the detail activity,
        // so the application's shadow records it.
        Intent question = shadowOf(detail.getApplication()).getNextStartedActivity();
        assertEquals(TestingSingleQuestionDetailActivity.class.getName(), question.getComponent().getClassName());
        // The id comes back as the "1101" given when seeding.
        assertEquals("1101", question.getStringExtra("EXTRAS_QUESTION_ID"));
    }

    @Test
    public void authorDeletesAndTheThreadLeavesTheLists() throws Exception {
        loginMember("detail-author");
        seedThread("Delete me", null, null);

        ActivityController<MainEntranceActivity> main = openDiscussionTab();
        ListView my = showPage(main.get(), 1);
        ListView all = list(main.get(), 0);
        // Waiting for the row in All first proves it was loaded there, so its absence afterwards
        // shows removal rather than an unfinished load.
        waitForRow(all, "Delete me");
        DiscussionDetailFragmentActivity detail = openDetail(openRow(main.get(), my, "Delete me"));
        Button delete = (Button) detail.findViewById(R.id.header_bar_button_4);
        waitFor(delete::isShown);
        // For the author, the same header button becomes visible and is labelled Delete.
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
        tapOk("Are you sure?");
        waitFor(detail::isFinishing);
        // Both lists are checked right after the detail screen finishes, with no further wait, so
        // they must already be updated.
        assertFalse(contents(my).contains("Delete me"));
        assertFalse(contents(all).contains("Delete me"));
    }

    @Test
    public void authorDeletesAfterAnotherScreenOfTheThreadClosed() throws Exception {
        loginMember("detail-twice");
        seedThread("Shown twice", null, null);

        ActivityController<MainEntranceActivity> main = openDiscussionTab();
        ListView my = showPage(main.get(), 1);
        Intent intent = openRow(main.get(), my, "Shown twice");
        DiscussionDetailFragmentActivity detail = openDetail(intent);
        Button delete = (Button) detail.findViewById(R.id.header_bar_button_4);
        waitFor(delete::isShown);
        // A second detail screen is created from the same Intent and destroyed before the first
        // deletes. Deleting from the first must still finish it and update My.
        Robolectric.buildActivity(DiscussionDetailFragmentActivity.class, intent).setup().destroy();
        delete.performClick();
        tapOk("Are you sure?");
        waitFor(detail::isFinishing);
        assertFalse(contents(my).contains("Shown twice"));
    }

    @Test
    public void openedWithTheThreadAloneItTakesAnAnswer() throws Exception {
        loginMember("detail-whole");
        Thread thread = seedThread("Passed whole", null, null);

        // Only EXTRAS_THREAD_DETAIL is set, so the screen must work from the Thread object with no
        // id extra.
        DiscussionDetailFragmentActivity detail = openDetail(new Intent().putExtra(DiscussionDetailFragmentActivity.EXTRAS_THREAD_DETAIL, thread));
        ListView answers = ((PullToRefreshListView) detail.findViewById(R.id.discussion_detail_reply_list_view)).getRefreshableView();
        ((EditText) detail.findViewById(R.id.enny_text_input_edit_text)).setText("Same here.");
        detail.findViewById(R.id.enny_text_input_button).performClick();
        waitFor(() -> texts(answers).contains("Same here."));
        // Sending an answer keeps the screen open.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void guestFromAPushIsAskedToLogInToAnswer() throws Exception {
        loginMember("detail-pushed");
        Thread thread = seedThread("Pushed topic", null, null);
        // The thread is created while logged in, then the user is reset to a guest for the rest of
        // the test.
        resetUser();

        MainEntranceActivity main = Robolectric.buildActivity(MainEntranceActivity.class, new Intent()
                .putExtra(MainEntranceActivity.EXTRAS_NOTIFICATION_THREAD_ID, thread.getId())).setup().get();
        DiscussionDetailFragmentActivity detail = openDetail(shadowOf(main).getNextStartedActivity());
        // The answer input is shown to guests too; the login request comes only when they send.
        waitFor(() -> detail.findViewById(R.id.enny_discussion_detail_answer_input).isShown());
        ((EditText) detail.findViewById(R.id.enny_text_input_edit_text)).setText("Me too");
        detail.findViewById(R.id.enny_text_input_button).performClick();
        // Confirming the login alert must start LoginActivity from the detail screen.
        tapOk("Please log in to use this feature.");
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closedWhileLoadingItStartsNoRefresh() throws Exception {
        loginMember("detail-closer");
        Thread thread = seedThread("Closed early", null, null);

        ActivityController<DiscussionDetailFragmentActivity> detail = Robolectric.buildActivity(DiscussionDetailFragmentActivity.class,
                new Intent().putExtra(DiscussionDetailFragmentActivity.EXTRAS_THREAD_ID, thread.getId())).create();
        detail.destroy();
        // Twenty rounds of idling the main looper with 50 ms pauses, about one second, give a late
        // load callback time to arrive after destroy.
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            java.lang.Thread.sleep(50);
        }
        // mTimer is read by reflection: it must still be null, so a load finishing after destroy
        // started no periodic refresh.
        Field timer = DiscussionDetailFragmentActivity.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        assertNull(timer.get(detail.get()));
    }
}
