/*
 * Robolectric tests for the lesson detail screen, reached the way a user would reach it.
 * openLesson opens the lesson tab, taps a row in a chapter's list and builds LessonDetailActivity
 * from the intent that the main screen started. The tests check the video, the titles and the
 * recommended list. They then follow the practice button into TestingActivity through startedTest.
 * The member test also reads the chapter list back through API to confirm that progress was
 * recorded, and checks the practice files written to disk. The guest test checks the premium
 * prompt on a locked row and the move to another lesson. The helpers are static so that
 * LessonFragmentActivityTest can reuse openLesson.
 */
package com.syrovel.enny.ui.activity.lesson;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.model.Chapter;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.storage.ResourceManager;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;
import com.syrovel.enny.ui.activity.testing.TestingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

import static com.syrovel.enny.ui.activity.lesson.LessonFragmentActivityTest.lessonList;
import static com.syrovel.enny.ui.activity.lesson.LessonFragmentActivityTest.openLessonTab;
import static com.syrovel.enny.ui.activity.lesson.LessonFragmentActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LessonDetailActivityTest extends AppTestCase {

    /** Opens the lesson at the row of the chapter page in the lesson tab, as a user taps it. */
    static LessonDetailActivity openLesson(int chapterId, int row) {
        MainEntranceActivity main = openLessonTab();
        ListView list = lessonList(main, chapterId);
        // The row is used both as the child view index and as the adapter position, so it must be
        // a row that is already laid out in the list.
        list.performItemClick(list.getChildAt(row), row, 0);
        // getNextStartedActivity removes the intent the tap produced. Building the detail activity
        // from that intent gives it exactly the extras a real start would carry.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(LessonDetailActivity.class, intent).setup().get();
    }

    /**
     * Waits with peek, so the check itself does not consume the intent, then takes the intent and
     * fails unless it targets TestingActivity. Because the intent is taken off the queue, a second
     * call needs a second start.
     */
    static Intent startedTest(LessonDetailActivity detail) {
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(TestingActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void playsTheVideoSendsProgressAndDownloadsThePracticeForOfflineUse() throws Exception {
        loginMember("lesson-detail-member");
        // Chapter 2, row 0 is subject 201, which the later asserts on video id, practice id and
        // progress all refer to.
        LessonDetailActivity detail = openLesson(2, 0);
        YouTubePlayerView player = (YouTubePlayerView) detail.findViewById(R.id.youtubeLesson);
        // The video id is waited for, not asserted right away, and it stands as the sign that the
        // lesson has loaded before the texts below are read.
        waitFor(() -> "vid201".equals(player.getVideoId()));
        assertEquals("Lesson 1:  Photographs", ((TextView) detail.findViewById(R.id.tv_name_lesson)).getText().toString());
        assertEquals("TOEIC 450+", ((TextView) detail.findViewById(R.id.header_bar_center_text)).getText().toString());
        assertTrue(rows((ListView) detail.findViewById(R.id.lvVideoRecommend)).startsWith("Lesson 1: Photographs|"));

        final ArrayList<Chapter> chapters = new ArrayList<>();
        // Asks the backend for the chapter list from the test itself. The callback fills a list
        // that the wait below polls until both chapters have arrived.
        API.GetChapterList(null, new API.BaseAPICallback<APIResponse.GetChapterListResponse>(context()) {
            @Override
            public void onResponse(APIResponse.GetChapterListResponse response) {
                chapters.addAll(response.chapters);
            }
        });
        waitFor(() -> chapters.size() == 2);
        // Chapter 2's current subject being 201 shows that opening the lesson was recorded as the
        // member's progress.
        assertEquals(Integer.valueOf(201), chapters.get(0).getCurrentSubjectId());

        detail.findViewById(R.id.btn_practice).performClick();
        // The positive answer in the practice dialog is the path that stores the practice files
        // locally before TestingActivity is started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent test = startedTest(detail);
        assertEquals(201, test.getIntExtra(TestingActivity.EXTRAS_PRACTICE_ID, 0));
        assertEquals(1, test.getIntExtra(TestingActivity.EXTRAS_PRACTICE_TYPE, 0));
        assertTrue(test.getBooleanExtra(TestingActivity.EXTRAS_FROM_LESSON_DETAIL_SCREEN, false));
        // buildFilePath is called only to locate the folder. Its parent directory holds both the
        // audio file and the picture file checked below.
        String folder = new File(ResourceManager.buildFilePath(detail, "1_201", "a1101", ".mp3")).getParent();
        assertTrue(new File(folder, "a1101.mp3").length() > 0);
        assertTrue(new File(folder, "p1101.jpg").length() > 0);

        TestingActivity offline = Robolectric.buildActivity(TestingActivity.class, test).setup().get();
        // The test screen built from the same intent starts on question 1 of 2.
        assertEquals("1/2", ((TextView) offline.findViewById(R.id.header_bar_center_text)).getText().toString());

        // Downloaded once, the practice opens straight away.
        detail.findViewById(R.id.btn_practice).performClick();
        // No dialog is answered this time; startedTest finds the intent that the button alone
        // started.
        assertEquals(201, startedTest(detail).getIntExtra(TestingActivity.EXTRAS_PRACTICE_ID, 0));
    }

    @Test
    public void listsTheOpenedChapterKeepsTheGuestRuleAndOffersTheOnlineTest() {
        openLessonTab();
        LessonDetailActivity detail = openLesson(2, 0);
        YouTubePlayerView player = (YouTubePlayerView) detail.findViewById(R.id.youtubeLesson);
        waitFor(() -> "vid201".equals(player.getVideoId()));
        ListView list = (ListView) detail.findViewById(R.id.lvVideoRecommend);
        // The recommended list starts with chapter 2's lessons in order, so row 1 below is lesson
        // 2.
        assertTrue(rows(list).startsWith("Lesson 1: Photographs|Lesson 2: Question and response|"));

        // For a guest, row 2 (the third lesson) is locked. It shows the upgrade prompt, and the
        // null check confirms that nothing was started.
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertTrue(shownTexts().contains("Upgrade to Premium"));
        assertNull(shadowOf(detail).getNextStartedActivity());

        detail.findViewById(R.id.btn_practice).performClick();
        // The negative answer still starts the test, with the same practice id and type, but
        // without the download the member test checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent test = startedTest(detail);
        assertEquals(201, test.getIntExtra(TestingActivity.EXTRAS_PRACTICE_ID, 0));
        assertEquals(1, test.getIntExtra(TestingActivity.EXTRAS_PRACTICE_TYPE, 0));

        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent next = shadowOf(detail).getNextStartedActivity();
        // Picking another lesson starts the detail screen for subject 202 and finishes the current
        // one, so detail screens do not pile up.
        assertEquals("202", next.getStringExtra(LessonDetailActivity.EXTRAS_SUBJECT_ID));
        assertTrue(detail.isFinishing());
    }
}
