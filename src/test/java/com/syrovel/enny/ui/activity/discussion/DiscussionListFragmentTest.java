/*
 * Checks the three pages of the Discussion tab. All lists every thread in the stored discussion
 * language, ten to a page; My lists only the member's own threads; Following lists only followed
 * ones. Choosing another language in LanguageActivity while the main screen is paused makes All
 * reload in that language on resume. A guest can read All but gets login requests for following
 * and for the My tab. A follow or unfollow made on one page must reach the rows of the others, and
 * refreshDataList on fragments without a view must not throw.
 */
package com.syrovel.enny.ui.activity.discussion;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovel.enny.R;
import com.syrovel.enny.model.Thread;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;
import com.syrovel.enny.ui.activity.option.LanguageActivity;
import com.syrovel.enny.util.DiscussionTopicHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DiscussionListFragmentTest extends DiscussionTestCase {

    @Test
    public void pagesListAllMyAndFollowedThreadsInTheStoredLanguageAndFollowALanguageChange() throws Exception {
        loginMember("lists-other");
        // Another member posts eleven threads in language "1" and one in "2"; "En 0" is kept so
        // the current member can follow it.
        Thread oldest = seedThread("En 0", "1", null);
        for (int i = 1; i <= 10; i++) {
            seedThread("En " + i, "1", null);
        }
        seedThread("In Japanese", "2", null);
        loginMember("lists-me");
        seedThread("Mine", "1", null);
        seedFollow(oldest);

        // The stored language is the member's own (1).
        ActivityController<MainEntranceActivity> main = openDiscussionTab();
        ListView all = showPage(main.get(), 0);
        // Newest first: "Mine" was posted last, then "En 10". The "|" around each entry makes the
        // match cover neighbouring rows.
        waitFor(() -> contents(all).contains("|Mine|En 10|"));
        // Ten a page: the next index brings the rest once the last row is scrolled into view.
        assertFalse(contents(all).contains("|En 0|"));
        // The first page holds "Mine" plus "En 10" down to "En 2", ten rows. Asking for "En 2"
        // scrolls to the last row, which brings the next page with "En 1" and "En 0".
        waitForRow(all, "En 2");
        waitFor(() -> contents(all).contains("|En 1|En 0|"));
        assertFalse(contents(all).contains("In Japanese"));

        ListView my = showPage(main.get(), 1);
        waitFor(() -> contents(my).contains("|Mine|"));
        assertFalse(contents(my).contains("En 1"));
        ListView following = showPage(main.get(), 2);
        // "En 0" is followed but belongs to someone else, so it shows on Following with the
        // Following status, while "Mine" does not.
        assertEquals("Following", waitForRow(following, "En 0").followingStatus.getText().toString());
        assertFalse(contents(following).contains("Mine"));

        // A new language empties the All list, which loads again when the tab comes back.
        ListView allAgain = showPage(main.get(), 0);
        waitFor(() -> contents(allAgain).contains("|En 10|"));
        // The main screen is paused while LanguageActivity runs on top, and resume triggers the
        // reload.
        main.pause();
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView languages = (ListView) language.findViewById(R.id.listView1);
        // Row 1 of the language list is chosen; the assertions below expect it to select the
        // language whose thread is "In Japanese".
        languages.performItemClick(languages.getChildAt(1), 1, languages.getAdapter().getItemId(1));
        assertTrue(language.isFinishing());
        main.resume();
        waitFor(() -> contents(allAgain).contains("|In Japanese|"));
        assertFalse(contents(allAgain).contains("En 10"));
    }

    @Test
    public void guestReadsAllButIsAskedToLogInForMyFollowingAndFollow() throws Exception {
        loginMember("lists-host");
        seedThread("Open to guests", null, null);
        resetUser();

        ActivityController<MainEntranceActivity> main = openDiscussionTab();
        ListView all = showPage(main.get(), 0);
        // Following as a guest shows the login request and leaves the status at Follow.
        waitForRow(all, "Open to guests").followingButton.performClick();
        assertTrue(shownTexts().contains("Please log in to use this feature."));
        assertEquals("Follow", row(all, "Open to guests").followingStatus.getText().toString());

        // The My tab brings a second login request, and the pager stays on All.
        box(main.get()).getView().findViewWithTag("1").performClick();
        // Splitting on the phrase gives more than two parts only when it occurs at least twice:
        // the first request and the one from the My tab.
        waitFor(() -> shownTexts().split("Please log in").length > 2);
        // The pager stays on page 0 because the My tab is refused to guests.
        assertEquals(0, ((ViewPager) box(main.get()).getView().findViewById(R.id.discussion_box_view_pager)).getCurrentItem());
    }

    @Test
    public void refreshBeforeTheViewIsMadeSendsNothing() {
        // Fragments made with new have no view yet; these calls pass as long as they return
        // without throwing.
        new AllDiscussionListFragment().refreshDataList();
        new MyDiscussionListFragment().refreshDataList();
        new FollowingDiscussionListFragment().refreshDataList();
    }

    @Test
    public void followAndUnfollowFromAnyPageReachTheOtherLists() throws Exception {
        loginMember("step-me");
        // The thread is the member's own and followed, so it starts out on all three pages.
        seedFollow(seedThread("Kept in step", null, null));

        ActivityController<MainEntranceActivity> main = openDiscussionTab();
        ListView my = showPage(main.get(), 1);
        ListView following = showPage(main.get(), 2);

        // Unfollow from the Following page: the My list shows it unfollowed.
        waitForRow(my, "Kept in step");
        waitForRow(following, "Kept in step").followingButton.performClick();
        waitFor(() -> "Follow".equals(shown(following, h -> h.followingStatus)));
        waitFor(() -> "Follow".equals(shown(my, h -> h.followingStatus)));

        // Follow again from the My page: the All and Following lists show it followed.
        showPage(main.get(), 1);
        ListView all = list(main.get(), 0);
        // All is looked up without being shown; its row reads 0 followers after the unfollow.
        waitFor(() -> "0 followers".equals(shown(all, h -> h.followingCount)));
        waitForRow(my, "Kept in step").followingButton.performClick();
        waitFor(() -> "Following".equals(shown(my, h -> h.followingStatus)));
        waitFor(() -> "Following".equals(shown(following, h -> h.followingStatus)));
        waitFor(() -> "1 followers".equals(shown(all, h -> h.followingCount)));

        // Unfollow from the My page: the own thread stays there and leaves Following.
        waitForRow(my, "Kept in step").followingButton.performClick();
        // Unfollowing the member's own thread removes it from Following while My keeps it.
        waitFor(() -> !contents(following).contains("Kept in step"));
        assertTrue(contents(my).contains("Kept in step"));
    }

    /** A text of the "Kept in step" row, or "" while the list does not show it. */
    private static String shown(ListView list, Function<DiscussionTopicHolder, TextView> view) {
        DiscussionTopicHolder row = row(list, "Kept in step");
        return row == null ? "" : view.apply(row).getText().toString();
    }
}
