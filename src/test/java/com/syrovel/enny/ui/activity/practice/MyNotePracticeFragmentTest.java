/*
 * Exercises the My notes page of the My desk tab against the test server. Notes are created with
 * addNote, the page is opened with openMyNotes, and tests check paging, pull-to-refresh, opening a
 * note's question, editing and deleting through NoteEditActivity, and a failed save. Rows are read
 * through notes, which strips the list's header and footers, and through texts, which renders each
 * row and joins its text. editFromQuestion follows the user's path from a note row through the
 * single question screen to the note editor.
 */
package com.syrovel.enny.ui.activity.practice;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;
import com.syrovel.enny.ui.activity.testing.TestingSingleQuestionDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyNotePracticeFragmentTest extends AppTestCase {

    /**
     * Replaced by each openMyNotes call; the tab round-trip test reuses it to switch tabs on the
     * same screen.
     */
    private MainEntranceActivity activity;

    /** Saves a note through POST /question/note, as NoteEditActivity does. */
    private static void addNote(String questionId, String text) {
        Map<String, String> params = new HashMap<>();
        params.put("id", questionId);
        params.put("note", text);
        final boolean[] done = new boolean[1];
        // done becomes true only on a successful response, so a failed save keeps waitFor polling
        // instead of letting the test go on.
        API.PostAddNote(params, new API.BaseAPICallback<APIResponse.AddNoteResponse>(context()) {
            @Override
            public void onResponse(APIResponse.AddNoteResponse response) {
                done[0] = response.isSuccess;
            }
        });
        waitFor(() -> done[0]);
    }

    /** Opens My desk and its My notes page; returns the notes list. */
    private ListView openMyNotes() {
        activity = Robolectric.buildActivity(MainEntranceActivity.class).setup().get();
        ((FragmentTabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(1);
        shadowOf(getMainLooper()).idle();
        // The My desk tab shows its pages behind buttons tagged by index, and tag "1" selects My
        // notes.
        activity.findViewById(R.id.my_desk_tab_button_view).findViewWithTag("1").performClick();
        return ((PullToRefreshListView) activity.findViewById(R.id.note_list_view)).getRefreshableView();
    }

    /** The note rows shown, without the list's header and footers. */
    private static ListAdapter notes(ListView list) {
        // The ListView wraps its adapter in a HeaderViewListAdapter because of its header and
        // footers; the cast would throw if it did not.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String texts(ListView list) {
        StringBuilder out = new StringBuilder();
        // notes(list) is read again on each pass, so rows come from the adapter currently set,
        // each built fresh with no convertView.
        for (int i = 0; i < notes(list).getCount(); i++) {
            out.append(texts(notes(list).getView(i, null, list)));
        }
        return out.toString();
    }

    /** A finger pulling the list down from its top, and letting go. */
    private static void pull(View view) {
        // Down at y 0, moves to 40, 60 and 1000, and up at 1000; the first and last entries choose
        // DOWN and UP, so the drag ends far below where it began.
        int[] ys = {0, 40, 60, 1000, 1000};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event uses time 0 and x 50; only y changes.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, ys[i], 0));
        }
    }

    @Test
    public void notesPageByNextIndexRefreshAndOpenTheQuestion() throws Exception {
        loginMember("notes-list");
        // Eleven notes, one more than a page. 1301 is added last and expected first, while 1101,
        // added first, lands on the second page.
        String[] ids = {"1101", "1102", "1103", "1104", "1105", "1201", "1202", "1203", "1204", "1205", "1301"};
        for (String id : ids) {
            addNote(id, "note " + id);
        }
        ListView list = openMyNotes();
        // A page holds 10; the next page may follow at once when the list shows its end.
        waitFor(() -> notes(list).getCount() >= 10);
        assertTrue(texts(list).startsWith("Question#1301\n"));
        // Scrolling to the end fetches the next page.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
        }
        waitFor(() -> notes(list).getCount() == 11);
        // 1101 comes only from the second page, so its text proves that page was appended.
        assertTrue(texts(list).contains("note 1101"));

        addNote("1302", "fresh");
        // Scrolls back until the first row is visible, then once more so the list sits at its top
        // and the pull is not taken as a scroll.
        for (int i = 0; i < 20 && list.getFirstVisiblePosition() > 0; i++) {
            list.scrollListBy(-list.getHeight());
        }
        list.scrollListBy(-list.getHeight());
        // The touch events go to the PullToRefreshListView itself, not to its inner list.
        pull(activity.findViewById(R.id.note_list_view));
        waitFor(() -> texts(list).startsWith("Question#1302\n"));

        // Position 1 of the wrapping adapter is the first note after the header, which after the
        // refresh is 1302.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestingSingleQuestionDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1302", intent.getStringExtra("EXTRAS_QUESTION_ID"));
        // The default 0 makes a missing extra fail the check against 2.
        assertEquals(2, intent.getIntExtra("EXTRAS_STARTING_FROM", 0));
    }

    /** Opens the note editor from the single question screen the note row opened. */
    private NoteEditActivity editFromQuestion(ListView list) {
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        TestingSingleQuestionDetailActivity question = Robolectric.buildActivity(TestingSingleQuestionDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The header button is clicked again on every poll until a start for result is recorded,
        // so a click made too early does not stall the test. Peek leaves that Intent in place for
        // the get below.
        waitFor(() -> {
            question.findViewById(R.id.header_bar_button_4).performClick();
            return shadowOf(question).peekNextStartedActivityForResult() != null;
        });
        Intent intent = shadowOf(question).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(NoteEditActivity.class, intent).setup().get();
    }

    /**
     * Types the text, taps the header save button and waits until the editor finishes.
     */
    private static void done(NoteEditActivity edit, String text) {
        ((EditText) edit.findViewById(R.id.note_content_tv)).setText(text);
        edit.findViewById(R.id.header_bar_button_4).performClick();
        waitFor(edit::isFinishing);
    }

    @Test
    public void editedNoteIsSavedAndEmptyNoteDeletedAndMyNotesFollow() throws Exception {
        loginMember("notes-edit");
        addNote("1101", "first");
        ListView list = openMyNotes();
        waitFor(() -> texts(list).contains("first"));

        NoteEditActivity edit = editFromQuestion(list);
        assertEquals("first", ((EditText) edit.findViewById(R.id.note_content_tv)).getText().toString());
        done(edit, "second");
        assertEquals("Done successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("second", shadowOf(edit).getResultIntent().getStringExtra("extras_question_note"));
        // The notes page already open shows the saved text without being reopened.
        waitFor(() -> texts(list).contains("second"));

        // Saving an empty text removes the note, leaving no rows.
        done(editFromQuestion(list), "");
        waitFor(() -> notes(list).getCount() == 0);
    }

    @Test
    public void myNotesFollowAnEditAfterATabRoundTrip() throws Exception {
        loginMember("notes-round-trip");
        addNote("1101", "first");
        waitFor(() -> texts(openMyNotes()).contains("first"));
        ((FragmentTabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(0);
        ((FragmentTabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(1);
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.my_desk_tab_button_view).findViewWithTag("1").performClick();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.note_list_view)).getRefreshableView();
        waitFor(() -> texts(list).contains("first"));

        done(editFromQuestion(list), "second");
        waitFor(() -> texts(list).contains("second"));
    }

    @Test
    public void failedSaveShowsErrorAndClosesWithoutResult() throws Exception {
        loginMember("notes-error");
        // No note exists, so an empty text goes to DELETE /question/note, which fails.
        Intent intent = new Intent(context(), NoteEditActivity.class).putExtra("EXTRAS_QUESTION_ID", "1101");
        NoteEditActivity edit = Robolectric.buildActivity(NoteEditActivity.class, intent).setup().get();
        edit.findViewById(R.id.header_bar_button_4).performClick();
        waitFor(() -> shownTexts().contains("Could not load data. Please try again."));
        // The editor is expected to finish only after the error dialog is dismissed, and the idle
        // lets that finish run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(edit.isFinishing());
        // No result Intent means the caller gets no note text after a failed save.
        assertEquals(null, shadowOf(edit).getResultIntent());
    }
}
