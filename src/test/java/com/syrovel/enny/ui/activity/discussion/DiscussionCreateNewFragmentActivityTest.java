/*
 * Creates discussion threads through DiscussionCreateNewFragmentActivity. The screen is reached
 * either from the Discussion tab's header button or from startFromTesting with a question id. Once
 * the create screen finishes, the new thread must appear in the My and All lists that were already
 * made. It must also appear after the tab host has left the Discussion tab and come back. A thread
 * started from a test opens its own detail screen, whose topic row shows the question link.
 */
package com.syrovel.enny.ui.activity.discussion;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syrovel.enny.R;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;
import com.syrovel.enny.util.DiscussionTopicHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiscussionCreateNewFragmentActivityTest extends DiscussionTestCase {

    @Test
    public void newThreadFromTheTabShowsInAllAndMy() throws Exception {
        loginMember("create-me");
        ActivityController<MainEntranceActivity> main = openDiscussionTab();
        // My is shown and All only looked up, so both list fragments have views before the create
        // screen posts.
        ListView my = showPage(main.get(), 1);
        ListView all = list(main.get(), 0);
        main.get().getHeaderBar().findViewById(R.id.header_bar_button_4).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DiscussionCreateNewFragmentActivity.class.getName(), intent.getComponent().getClassName());

        DiscussionCreateNewFragmentActivity create = Robolectric.buildActivity(DiscussionCreateNewFragmentActivity.class, intent).setup().get();
        create.findViewById(R.id.header_bar_button_4).performClick();
        // Empty content is refused with an alert before anything is sent; tapOk dismisses it so
        // the second tap can go through.
        tapOk("Please enter some content.");
        ((EditText) create.findViewById(R.id.discussion_content_edit_text)).setText("Which tense here?");
        ((EditText) create.findViewById(R.id.discussion_tags_edit_text)).setText("grammar, tense");
        create.findViewById(R.id.header_bar_button_4).performClick();
        waitFor(create::isFinishing);

        // The tags come back exactly as typed, comma and space included.
        assertEquals("grammar, tense", waitForRow(my, "Which tense here?").tags.getText().toString());
        waitForRow(all, "Which tense here?");
    }

    @Test
    public void newThreadReachesTheListsAfterATabRoundTrip() throws Exception {
        loginMember("create-round-trip");
        ActivityController<MainEntranceActivity> main = openDiscussionTab();
        ((FragmentTabHost) main.get().findViewById(R.id.tabhost)).setCurrentTabByTag("0");
        shadowOf(getMainLooper()).idle();
        ((FragmentTabHost) main.get().findViewById(R.id.tabhost)).setCurrentTabByTag("3");
        shadowOf(getMainLooper()).idle();
        ListView my = showPage(main.get(), 1);
        ListView all = list(main.get(), 0);
        main.get().getHeaderBar().findViewById(R.id.header_bar_button_4).performClick();
        // The create screen is built from whatever Intent the header button started.
        DiscussionCreateNewFragmentActivity create = Robolectric.buildActivity(DiscussionCreateNewFragmentActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.discussion_content_edit_text)).setText("Asked after a round trip");
        create.findViewById(R.id.header_bar_button_4).performClick();
        waitFor(create::isFinishing);

        waitForRow(my, "Asked after a round trip");
        waitForRow(all, "Asked after a round trip");
    }

    @Test
    public void newThreadFromATestOpensWithItsQuestion() throws Exception {
        loginMember("create-tester");
        Activity testing = Robolectric.buildActivity(Activity.class).setup().get();
        // startFromTesting is called on a bare Activity, and the Intent it starts is used to build
        // the create screen.
        DiscussionCreateNewFragmentActivity.startFromTesting(testing, "1102");
        DiscussionCreateNewFragmentActivity create = Robolectric.buildActivity(DiscussionCreateNewFragmentActivity.class,
                shadowOf(testing).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.discussion_content_edit_text)).setText("Why not (C)?");
        create.findViewById(R.id.header_bar_button_4).performClick();
        waitFor(create::isFinishing);

        // After posting, the create screen itself starts the detail screen of the new thread.
        DiscussionDetailFragmentActivity detail = openDetail(shadowOf(create).getNextStartedActivity());
        ListView rows = ((PullToRefreshListView) detail.findViewById(R.id.discussion_detail_reply_list_view)).getRefreshableView();
        DiscussionTopicHolder topic = waitForRow(rows, "Why not (C)?");
        // The question id "1102" given at the start is what makes the topic row show its question
        // link.
        assertTrue(topic.questionLink.isShown());
    }
}
