/*
 * Opens TestingResultActivity with the intent a finished lesson test produces, via
 * finishLessonTest. It checks the score shown as text, bar and pie chart, plus the completion
 * status and the speed line. It then follows the screen into the server's user history and into
 * the per-question list dialog that opens a single-question detail. The share chooser and the redo
 * button are covered as well. A hand-built TestingResult with nothing answered covers the
 * not-completed status without running a test.
 */
package com.syrovel.enny.ui.activity.testing;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.model.quiz.TestingResult;
import com.syrovel.enny.model.structure.UserHistory;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.HashMap;

import static com.syrovel.enny.ui.activity.testing.TestingActivityTest.finishLessonTest;
import static com.syrovel.enny.ui.activity.testing.TestingActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TestingResultActivityTest extends AppTestCase {

    static String text(TestingResultActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheScorePostsItListsTheQuestionsAndShares() throws Exception {
        loginMember("result-member");
        // Lesson 203 of type 5 answered with option 0 twice scores one of two, so the text reads
        // 1/2, the bar 50 and each pie slice 50.
        Intent intent = finishLessonTest(203, 5, 0, 0);
        TestingResultActivity result = Robolectric.buildActivity(TestingResultActivity.class, intent).setup().get();
        // A share invitation is on screen as soon as the result opens.
        assertTrue(shownTexts(), shownTexts().contains("Share"));
        assertEquals("1/2", text(result, R.id.testing_result_answers_statistic_content));
        assertEquals(50, ((ProgressBar) result.findViewById(R.id.testing_result_correct_bar)).getProgress());
        PieData chart = ((PieChart) result.findViewById(R.id.testing_result_answers_statistic_chart)).getData();
        // The first slice is the correct share and the second the wrong one, matching the label
        // order checked next.
        assertEquals(50f, chart.getDataSets().get(0).getYVals().get(0).getVal(), 0.01f);
        assertEquals(50f, chart.getDataSets().get(0).getYVals().get(1).getVal(), 0.01f);
        assertEquals("[Correct, Wrong]", chart.getXVals().toString());
        assertEquals("Completed", text(result, R.id.testing_result_completed_status));
        assertTrue(text(result, R.id.testing_result_answers_speed_statistic_content).startsWith("2 questions in "));

        // A one-element array lets the anonymous callback set the flag. The request is sent again
        // on each check until its response has come back.
        final boolean[] loaded = new boolean[1];
        waitFor(() -> {
            if (!loaded[0]) {
                API.postUserHistory(new HashMap<String, String>(), new API.BaseAPICallback<APIResponse.PostUserHistoryResponse>(context()) {
                    @Override
                    public void onResponse(APIResponse.PostUserHistoryResponse response) {
                        loaded[0] = true;
                    }
                });
                // Idling the main looper delivers the callback for the response.
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            // The wait also requires the history entry at index 4 to count both viewed questions,
            // so the history reflects the finished test before its correct count is read.
            return loaded[0] && UserHistory.achivements.get(4).getTotalViewedQuestions() == 2;
        });
        // One correct answer, matching the 1/2 score above.
        assertEquals(1, UserHistory.achivements.get(4).getCorrectAnswersCount());

        result.findViewById(R.id.testing_result_detail_button).performClick();
        // The question list lives in the dialog's window, so it is found by searching the decor
        // view.
        ListView rows = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals("Question 2", texts(rows.getAdapter().getView(1, null, rows)));
        // Position 1 is the second question, id 1502, and the result screen passes 3 as the
        // starting-from value.
        rows.performItemClick(null, 1, 1);
        Intent single = shadowOf(result).getNextStartedActivity();
        assertEquals(TestingSingleQuestionDetailActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("1502", single.getStringExtra(TestingSingleQuestionDetailActivity.EXTRAS_QUESTION_ID));
        assertEquals(3, single.getIntExtra(TestingSingleQuestionDetailActivity.EXTRAS_STARTING_FROM, 0));

        // With external storage mounted, the share action can write its image file, whose length
        // is checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        result.findViewById(R.id.header_bar_button_4).performClick();
        // The started intent is a chooser; the ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I answered 1 of 2 questions correctly in Incomplete sentence practice.", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void redoRunsTheSameLessonTestAgain() {
        // Option 1 on both questions; the score does not matter here.
        TestingResultActivity result = Robolectric.buildActivity(TestingResultActivity.class, finishLessonTest(203, 5, 1, 1)).setup().get();
        result.findViewById(R.id.testing_result_redo_test_button).performClick();
        // Redo closes the result screen and starts a fresh TestingActivity for the same lesson.
        assertTrue(result.isFinishing());
        TestingActivity redo = Robolectric.buildActivity(TestingActivity.class, shadowOf(result).getNextStartedActivity()).setup().get();
        // The share invitation of the first result screen may still be showing: wait for the title.
        waitFor(() -> title(redo).equals("1/2"));
        assertEquals("1/2", title(redo));
    }

    @Test
    public void aResultWithUnansweredQuestionsIsNotCompleted() {
        // Only the total is set, so no question counts as answered and the status must read "Not
        // completed".
        TestingResult partial = new TestingResult();
        partial.setTotalQuestion(2);
        Intent intent = new Intent(context(), TestingResultActivity.class).putExtra(TestingResultActivity.EXTRAS_TEST_RESULT, partial);
        TestingResultActivity result = Robolectric.buildActivity(TestingResultActivity.class, intent).setup().get();
        assertEquals("Not completed", text(result, R.id.testing_result_completed_status));
    }

    static ListView list(View view) {
        // Depth-first search that returns the first ListView found, or null when there is none. A
        // view that is not a ViewGroup ends the loop at once.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
