/*
 * Robolectric tests of the lesson tab in the main screen, plus static helpers that
 * LessonDetailActivityTest imports. lessonList finds a chapter page's list inside the fragment
 * tagged "2". rows flattens any list's adapter into "first line|" segments. openLessonTab starts
 * the main activity and waits until both chapter pages show their first lessons. The tests cover
 * guest locking from the third lesson on, the current lesson checked separately per chapter, and
 * lists still shown after the network is removed.
 */
package com.syrovel.enny.ui.activity.lesson;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LessonFragmentActivityTest extends AppTestCase {

    /** The lesson list of the chapter page (2 or 3) in the lesson tab. */
    static ListView lessonList(MainEntranceActivity activity, int chapterId) {
        // The lesson tab is the fragment tagged "2". Its chapter pages are child fragments, told
        // apart by their CHAPTER_ID_KEY argument.
        Fragment lessonTab = activity.getSupportFragmentManager().findFragmentByTag("2");
        for (Fragment page : lessonTab.getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("CHAPTER_ID_KEY") == chapterId) {
                return (ListView) page.getView().findViewById(R.id.lvLesson);
            }
        }
        // Null means no page for that chapter exists yet, which openLessonTab's wait treats as not
        // ready.
        return null;
    }

    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // Each row view is built fresh from the adapter with no convert view, and only the first
        // line of its trimmed text is kept. A row reading "Lesson 1: Photographs" then other text
        // adds "Lesson 1: Photographs|". With no adapter, the result is "".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.append(texts(list.getAdapter().getView(i, null, list)).trim().split("\n")[0]).append('|');
        }
        return out.toString();
    }

    static MainEntranceActivity openLessonTab() {
        MainEntranceActivity activity = Robolectric.buildActivity(MainEntranceActivity.class).setup().get();
        // Both pages must exist and hold their first lesson before callers tap rows: "Photographs"
        // for chapter 2 and "Short talks" for chapter 3.
        waitFor(() -> lessonList(activity, 2) != null && lessonList(activity, 3) != null
                && rows(lessonList(activity, 2)).contains("Photographs") && rows(lessonList(activity, 3)).contains("Short talks"));
        return activity;
    }

    @Test
    public void chapterTabsListTheirLessonsAndAGuestOpensOnlyTheFirstTwo() {
        MainEntranceActivity activity = openLessonTab();
        assertEquals("Lesson 1: Photographs|Lesson 2: Question and response|Lesson 3: Incomplete sentences|Lesson 4: Test strategy|",
                rows(lessonList(activity, 2)));
        assertEquals("Lesson 1: Short talks|Lesson 2: Short conversations|Lesson 3: Text completion|Lesson 4: Reading comprehension|",
                rows(lessonList(activity, 3)));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.lesson_view_pager);
        // The tab button tagged "1" moves the pager to page 1, the chapter 3 page, and the header
        // switches to that chapter's title.
        activity.findViewById(R.id.lesson_tab_button_view).findViewWithTag("1").performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("TOEIC 700+", activity.getHeaderBar().getTitleView().getText().toString());

        ListView list = lessonList(activity, 3);
        // Row 2 is locked for a guest, so only the upgrade prompt appears and no activity starts.
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertTrue(shownTexts().contains("Upgrade to Premium"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        list.performItemClick(list.getChildAt(1), 1, 0);
        // Row 1 is open. The started intent carries subject "302", chapter 3, the lesson name and
        // question type 4 for the detail screen.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(LessonDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("302", detail.getStringExtra(LessonDetailActivity.EXTRAS_SUBJECT_ID));
        assertEquals(3, detail.getIntExtra(LessonDetailActivity.EXTRAS_CHAPTER_ID, 0));
        assertEquals("Lesson 2: Short conversations", detail.getStringExtra(LessonDetailActivity.EXTRAS_NAME_SUBJECT));
        assertEquals(4, detail.getIntExtra(LessonDetailActivity.EXTRAS_QUESTION_TYPE, 0));
    }

    @Test
    public void eachChapterMarksItsCurrentLesson() throws Exception {
        loginMember("lesson-current");
        // Opening row 1 of chapter 2 as a member records it as that chapter's current lesson.
        LessonDetailActivityTest.openLesson(2, 1);
        MainEntranceActivity again = openLessonTab();
        // A new main screen checks row 1 in chapter 2 only. Chapter 3 keeps INVALID_POSITION, so
        // each chapter tracks its own current lesson.
        waitFor(() -> lessonList(again, 2).getCheckedItemPosition() == 1);
        assertEquals(ListView.INVALID_POSITION, lessonList(again, 3).getCheckedItemPosition());
    }

    @Test
    public void offlineEachTabShowsItsOwnCachedLessons() {
        openLessonTab();
        // Clearing the active network makes the next start run offline. The lists it shows must
        // come from what the first openLessonTab loaded.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainEntranceActivity again = Robolectric.buildActivity(MainEntranceActivity.class).setup().get();
        // There is no wait here, so both lists must already be filled when setup returns.
        assertTrue(rows(lessonList(again, 2)).contains("Photographs"));
        assertTrue(rows(lessonList(again, 3)).contains("Short talks"));
    }
}
