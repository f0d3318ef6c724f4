/*
 * Opens TestingSingleQuestionDetailActivity either from the question list of a result screen or
 * directly with a question id and a starting-from value, then checks what each entry allows.
 * Coming from a result, the question shows the answer given with locked options and offers note
 * and discussion. From a direct entry with starting-from 1, a guest can answer it and gets a
 * log-in prompt for notes. A note saved in a real NoteEditActivity is fed back to check that it is
 * carried into the next edit. An unknown id closes the screen with an error toast.
 */
package com.syrovel.enny.ui.activity.testing;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.ui.activity.discussion.DiscussionCreateNewFragmentActivity;
import com.syrovel.enny.ui.activity.practice.NoteEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.syrovel.enny.ui.activity.testing.TestingActivityTest.choose;
import static com.syrovel.enny.ui.activity.testing.TestingActivityTest.finishLessonTest;
import static com.syrovel.enny.ui.activity.testing.TestingActivityTest.group;
import static com.syrovel.enny.ui.activity.testing.TestingActivityTest.tap;
import static com.syrovel.enny.ui.activity.testing.TestingResultActivityTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TestingSingleQuestionDetailActivityTest extends AppTestCase {

    static TestingSingleQuestionDetailActivity open(Intent intent) {
        TestingSingleQuestionDetailActivity single = Robolectric.buildActivity(TestingSingleQuestionDetailActivity.class, intent).setup().get();
        // The wait ends either when the screen has closed itself, as for an unknown question, or
        // when at least one answer group is built, so one helper serves both outcomes.
        waitFor(() -> single.isFinishing() || ((ViewGroup) single.findViewById(R.id.answer_selection_groups_container)).getChildCount() > 0);
        return single;
    }

    static String option(TestingSingleQuestionDetailActivity single, int id) {
        // Reads an option's text from the first answer group only.
        return ((TextView) group(single, 0).findViewById(id)).getText().toString();
    }

    @Test
    public void fromTheResultShowsTheAnswerGivenWithNoteAndDiscussion() throws Exception {
        loginMember("single-member");
        // Lesson 202 of type 2, answered with option 1 twice; list row 0 is its first question, id
        // 1201.
        TestingResultActivity result = Robolectric.buildActivity(TestingResultActivity.class, finishLessonTest(202, 2, 1, 1)).setup().get();
        result.findViewById(R.id.testing_result_detail_button).performClick();
        list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        TestingSingleQuestionDetailActivity single = open(shadowOf(result).getNextStartedActivity());

        // From a result the question is only reviewed, so there is no next button.
        assertEquals(View.GONE, single.findViewById(R.id.enny_testing_next_button).getVisibility());
        assertEquals("(A) At ten o'clock.", option(single, R.id.answer_option_1));
        assertEquals("(B) In room B.", option(single, R.id.answer_option_2));
        // Option B was the answer given, and it can no longer be clicked.
        assertFalse(group(single, 0).findViewById(R.id.answer_option_2).isEnabled());

        tap(single, R.id.header_bar_button_4);
        Intent note = shadowOf(single).getNextStartedActivity();
        assertEquals(NoteEditActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("1201", note.getStringExtra("EXTRAS_QUESTION_ID"));

        tap(single, R.id.header_bar_button_3);
        waitFor(() -> shadowOf(single).peekNextStartedActivity() != null);
        Intent discussion = shadowOf(single).getNextStartedActivity();
        assertEquals(DiscussionCreateNewFragmentActivity.class.getName(), discussion.getComponent().getClassName());
        assertEquals("1201", discussion.getStringExtra(DiscussionCreateNewFragmentActivity.EXTRAS_QUESTION_ID));
    }

    @Test
    public void theSavedNoteIsKeptForTheNextEdit() throws Exception {
        loginMember("single-note");
        // Opened directly with starting-from 2 and a logged-in member, so the note button reaches
        // the editor.
        TestingSingleQuestionDetailActivity single = open(new Intent(context(), TestingSingleQuestionDetailActivity.class)
                .putExtra("EXTRAS_QUESTION_ID", "1201").putExtra("EXTRAS_STARTING_FROM", 2));
        tap(single, R.id.header_bar_button_4);
        // Taken as a for-result request because its intent is needed to feed the editor's result
        // back below.
        ShadowActivity.IntentForResult edit = shadowOf(single).getNextStartedActivityForResult();
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.note_content_tv)).setText("Time, not place");
        // Header button 4 saves the note; the wait covers the editor finishing only after that.
        editor.findViewById(R.id.header_bar_button_4).performClick();
        waitFor(editor::isFinishing);
        // The editor's own result code and intent are handed back, rather than a made-up result.
        shadowOf(single).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        tap(single, R.id.header_bar_button_4);
        assertEquals("Time, not place", shadowOf(single).getNextStartedActivity().getStringExtra("extras_question_note"));
    }

    @Test
    public void fromADiscussionTheGuestAnswersItselfAndUnknownQuestionsClose() {
        // Starting-from 1 with nobody logged in, the guest case.
        Intent intent = new Intent(context(), TestingSingleQuestionDetailActivity.class)
                .putExtra("EXTRAS_QUESTION_ID", "1301").putExtra("EXTRAS_STARTING_FROM", 1);
        TestingSingleQuestionDetailActivity single = open(intent);
        // Either INVISIBLE or GONE passes; the discussion button just must not be shown.
        assertTrue(single.findViewById(R.id.header_bar_button_3).getVisibility() != View.VISIBLE);
        assertEquals(2, ((ViewGroup) single.findViewById(R.id.answer_selection_groups_container)).getChildCount());
        View tapeScript = single.findViewById(R.id.answer_tape_script_text_content);
        assertEquals(View.GONE, tapeScript.getVisibility());
        choose(single, 0, 0);
        // Choosing in group 0 and tapping next grades the question: the tape script appears, and
        // group 1 locks even though it was never answered.
        tap(single, R.id.enny_testing_next_button);
        assertEquals(View.VISIBLE, tapeScript.getVisibility());
        assertFalse(group(single, 1).findViewById(R.id.answer_option_1).isEnabled());

        tap(single, R.id.header_bar_button_4);
        // A guest tapping the note button gets a log-in message instead of the editor.
        assertTrue(shownTexts().contains("log in"));

        // A copy of the same intent with only the question id changed, to one that does not exist.
        TestingSingleQuestionDetailActivity unknown = open(new Intent(intent).putExtra("EXTRAS_QUESTION_ID", "999"));
        assertTrue(unknown.isFinishing());
        assertEquals(context().getString(R.string.api_error_response_fail), ShadowToast.getTextOfLatestToast());
    }
}
