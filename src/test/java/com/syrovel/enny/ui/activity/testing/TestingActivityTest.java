/*
 * Drives TestingActivity under Robolectric the same way the app opens it. A bare caller activity
 * calls startTestingActivity, and the intent it started is captured and used to build the test
 * screen. Static helpers then pick answer options and press the next button. Each question takes
 * two taps on that button: the first grades the answer and the second moves on. After the last
 * question, the positive button of a confirmation dialog hands over to the result screen. The
 * result and single-question tests in this package reuse these helpers, so changing their click
 * order changes those tests too.
 */
package com.syrovel.enny.ui.activity.testing;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.model.quiz.TestingResult;
import com.syrovel.enny.ui.activity.discussion.DiscussionCreateNewFragmentActivity;
import com.syrovel.enny.ui.activity.practice.NoteEditActivity;
import com.syrovel.enny.ui.component.AudioPlayerView;
import com.syrovel.enny.ui.component.QuestionContentPhotoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TestingActivityTest extends AppTestCase {

    @Before
    public void playableMedia() {
        // Every data source a player opens gets media info of 2000 ms length and no preparation
        // delay, so the question audio can prepare for any URL.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** Starts the test of a lesson as the lesson detail's practice button does. */
    static TestingActivity startLessonTest(int subjectId, int questionType) {
        // The caller is a plain activity only so that startTestingActivity has a real activity to
        // start from; its started intent is read back instead of being launched.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        TestingActivity.startTestingActivity(caller, subjectId, questionType, true);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        TestingActivity test = Robolectric.buildActivity(TestingActivity.class, intent).setup().get();
        // The header shows a "current/total" title only once the questions have loaded, so waiting
        // for the slash keeps the helpers from clicking an empty screen.
        waitFor(() -> title(test).contains("/"));
        return test;
    }

    /** Answers every question of a lesson test with the given options and returns the result screen's intent. */
    static Intent finishLessonTest(int subjectId, int questionType, int... options) {
        TestingActivity test = startLessonTest(subjectId, questionType);
        // Options must hold one entry per question of the lesson, each a zero-based option index
        // for the first answer group. The first tap grades the answer; the second moves to the
        // next question or, after the last one, brings up the finish dialog.
        for (int option : options) {
            choose(test, 0, option);
            tap(test, R.id.enny_testing_next_button);
            tap(test, R.id.enny_testing_next_button);
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result screen is not started during the click itself, so its intent is waited for
        // before it is taken.
        waitFor(() -> shadowOf(test).peekNextStartedActivity() != null);
        return shadowOf(test).getNextStartedActivity();
    }

    static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.header_bar_center_text)).getText().toString();
    }

    static ViewGroup group(Activity screen, int index) {
        // Index counts the answer groups in screen order; each group is a ViewGroup holding the
        // option views.
        return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.answer_selection_groups_container)).getChildAt(index);
    }

    static void choose(Activity screen, int group, int option) {
        // Option is zero-based: 0 taps answer_option_1 and 3 taps answer_option_4, and any other
        // value throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.answer_option_1, R.id.answer_option_2, R.id.answer_option_3, R.id.answer_option_4};
        group(screen, group).findViewById(ids[option]).performClick();
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    @Test
    public void aLessonTestIsAnsweredWithNoteAndDiscussionAndEndsOnTheResult() throws Exception {
        // A logged-in member is used because the note and discussion buttons are exercised below.
        loginMember("testing-member");
        TestingActivity test = startLessonTest(201, 1);
        assertEquals("1/2", title(test));
        ViewGroup content = (ViewGroup) test.findViewById(R.id.question_content_container);
        assertTrue(content.getChildAt(0) instanceof QuestionContentPhotoView);
        ViewGroup.LayoutParams photo = content.findViewById(R.id.question_content_photo_viewer).getLayoutParams();
        // The photo keeps a 5:4 shape with integer division, so a viewer 500 px wide must be 400
        // px high.
        assertEquals(photo.width * 80 / 100, photo.height);
        ViewGroup audio = (ViewGroup) content.getChildAt(0).findViewById(R.id.question_content_photo_media);
        assertTrue(audio instanceof AudioPlayerView);
        // Answering starts only once the audio player's first child is enabled, which relies on
        // the media info set up before each test.
        waitFor(() -> audio.getChildAt(0).isEnabled());

        choose(test, 0, 0);
        tap(test, R.id.enny_testing_next_button);
        // After the grading tap the same button reads "Next"; the second tap is what moves to
        // question 2.
        assertEquals("Next", ((TextView) test.findViewById(R.id.enny_testing_next_button)).getText().toString());
        tap(test, R.id.enny_testing_next_button);
        assertEquals("2/2", title(test));

        tap(test, R.id.header_bar_button_4);
        // The note editor is opened for the question on screen, 1102 being the second question of
        // lesson 201.
        Intent note = shadowOf(test).getNextStartedActivity();
        assertEquals(NoteEditActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("1102", note.getStringExtra("EXTRAS_QUESTION_ID"));
        // An OK result carrying a note is fed back, and the editor is then opened again, to show
        // that the screen keeps the returned note and passes it on.
        shadowOf(test).receiveResult(note, Activity.RESULT_OK, new Intent().putExtra("extras_question_note", "bus stop"));
        tap(test, R.id.header_bar_button_4);
        assertEquals("bus stop", shadowOf(test).getNextStartedActivity().getStringExtra("extras_question_note"));

        tap(test, R.id.header_bar_button_3);
        // Unlike the note editor, the discussion screen is not started by the time the tap
        // returns, hence the wait.
        waitFor(() -> shadowOf(test).peekNextStartedActivity() != null);
        Intent discussion = shadowOf(test).getNextStartedActivity();
        assertEquals(DiscussionCreateNewFragmentActivity.class.getName(), discussion.getComponent().getClassName());
        assertEquals("1102", discussion.getStringExtra(DiscussionCreateNewFragmentActivity.EXTRAS_QUESTION_ID));

        // Option 0 on both questions gives one correct answer of two, so exactly one of the two
        // first options is right.
        choose(test, 0, 0);
        tap(test, R.id.enny_testing_next_button);
        tap(test, R.id.enny_testing_next_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(test).peekNextStartedActivity() != null);
        // The result travels to the result screen as a parcelable extra named extras_test_result.
        TestingResult result = shadowOf(test).getNextStartedActivity().getParcelableExtra("extras_test_result");
        assertEquals(2, result.getTotalQuestion());
        assertEquals(1, result.getTotalCorrectAnswers());
        // Starting the result screen also finishes the test screen.
        assertTrue(test.isFinishing());
    }

    @Test
    public void eachPracticeTypeShowsItsContentAndRevealsTheTapeScriptOnceGraded() {
        // Each row pairs a lesson id with its question type, types 2 through 7. At the same index,
        // contents holds part of the expected content view's class name and groups holds the
        // number of answer groups.
        int[][] lessons = {{202, 2}, {301, 3}, {302, 4}, {203, 5}, {303, 6}, {304, 7}};
        String[] contents = {"QuestionResponse", "QuestionResponse", "QuestionResponse", "", "Reading", "Reading"};
        int[] groups = {1, 2, 2, 1, 2, 2};
        for (int i = 0; i < lessons.length; i++) {
            TestingActivity test = startLessonTest(lessons[i][0], lessons[i][1]);
            ViewGroup content = (ViewGroup) test.findViewById(R.id.question_content_container);
            // An empty container yields an empty name, and an empty expected string matches any
            // name, so for type 5 only the group count and tape script are checked.
            String shown = content.getChildCount() == 0 ? "" : content.getChildAt(0).getClass().getSimpleName();
            assertTrue(shown, shown.contains(contents[i]));
            assertEquals(groups[i], ((ViewGroup) test.findViewById(R.id.answer_selection_groups_container)).getChildCount());
            View tapeScript = test.findViewById(R.id.answer_tape_script_text_content);
            assertEquals(View.GONE, tapeScript.getVisibility());
            // A single tap with no option chosen grades the question; the tape script is then
            // shown for types up to 4 and stays hidden for 5 to 7.
            tap(test, R.id.enny_testing_next_button);
            assertEquals(lessons[i][1] <= 4 ? View.VISIBLE : View.GONE, tapeScript.getVisibility());
        }
    }

    @Test
    public void aTestThatCannotLoadShowsOneErrorDialogWhoseOkCloses() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Subject 999 has no lesson, so loading fails.
        TestingActivity.startTestingActivity(caller, 999, 1, true);
        TestingActivity test = Robolectric.buildActivity(TestingActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        waitFor(() -> shownTexts().contains("Could not load"));
        // Only dialogs still showing are counted; exactly one means a failed load does not stack
        // error dialogs.
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown += dialog.isShowing() ? 1 : 0;
        }
        assertEquals(1, shown);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work queued by the OK click is run before the screen is checked for finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(test.isFinishing());
    }
}
