/*
 * Opens FlashCardSetDetailActivity with the intent a group list would send, built by setIntent. It
 * covers a free set's card list and its media download before study, the premium panel of a paid
 * set, a quiz run through TestingActivity to its result, and a cancelled study. setIntent and
 * openSet are reused by the study tests, which rely on set 11 having four cards.
 */
package com.syrovel.enny.ui.activity.vocabulary;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.model.flashcard.FlashCardSet;
import com.syrovel.enny.ui.activity.PurchaseActivity;
import com.syrovel.enny.ui.activity.testing.TestingActivity;
import com.syrovel.enny.ui.activity.testing.TestingResultActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FlashCardSetDetailActivityTest extends AppTestCase {

    /** The intent the group list builds for a set of group 1 (VocabularyFragmentActivity). */
    static Intent setIntent(String setId, String name, boolean free, int languageId) throws Exception {
        // The JSON set claims four words and zero progress, and the icon URL points at the test
        // server.
        Intent intent = new Intent(context(), FlashCardSetDetailActivity.class);
        intent.putExtra("extras_flash_card_group_id", "1");
        intent.putExtra("extras_flash_card_set_icon_url", server.getBaseUrl() + "/media/g1.png");
        intent.putExtra("extras_language_id", languageId);
        intent.putExtra("extras_flash_card_set", FlashCardSet.parseFromJson(
                new JSONObject().put("id", setId).put("name", name).put("total_word", 4).put("progress", 0)));
        intent.putExtra("extras_is_free_flashcard_group", free);
        return intent;
    }

    /** Opens the set screen and waits until its card list is on screen. */
    static FlashCardSetDetailActivity openSet(Intent intent, String expected) {
        FlashCardSetDetailActivity activity = Robolectric.buildActivity(FlashCardSetDetailActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.flash_card_set_details_list_view);
        // The list is filled after loading, so the helper waits for a word expected in it.
        waitFor(() -> texts(list).contains(expected));
        return activity;
    }

    @Test
    public void freeSetListsCardsAndDownloadsMediaBeforeStudy() throws Exception {
        FlashCardSetDetailActivity activity = openSet(setIntent("11", "Meetings", true, 1), "agenda");
        assertEquals(4, ((ListView) activity.findViewById(R.id.flash_card_set_details_list_view)).getAdapter().getCount());

        activity.findViewById(R.id.flash_card_set_study_button).performClick();
        // Study first asks to download the set's media; the positive button accepts.
        assertTrue(shownTexts(), shownTexts().contains(activity.getString(R.string.lesson_download)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The study screen is started for a result only after the download, so the request is
        // waited for.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent study = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FlashCardStudyActivity.class.getName(), study.getComponent().getClassName());
        assertTrue(study.getStringExtra("extras_flash_card_set_json_string").contains("agenda"));
        // Media lands in a folder named after the set id, each file named after its card id, 5001
        // being the first card.
        File folder = new File(activity.getFilesDir(), "flashcardset_resources_11");
        assertTrue(new File(folder, "flashcard_audio_5001.mp3").length() > 0);
        assertTrue(new File(folder, "flashcard_img_5001.jpg").length() > 0);
    }

    @Test
    public void paidSetShowsThePremiumPanelToANonPremiumMember() throws Exception {
        // A member without premium is logged in, and passing free as false marks the set as paid.
        loginMember("fb-d1-paid");
        FlashCardSetDetailActivity activity = Robolectric.buildActivity(FlashCardSetDetailActivity.class,
                setIntent("13", "People", false, 1)).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.flash_card_set_detail_viewable).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flash_card_set_detail_premium_required).getVisibility());
        activity.findViewById(R.id.flash_card_required_premium_button).performClick();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quizAsksTheSetsCardsAndShowsTheResult() throws Exception {
        FlashCardSetDetailActivity detail = openSet(setIntent("11", "Meetings", true, 1), "agenda");
        detail.findViewById(R.id.flash_card_set_quiz_button).performClick();
        // The quiz button starts TestingActivity directly, not for a result.
        TestingActivity quiz = Robolectric.buildActivity(TestingActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();

        // Card words in question order; each question shows a blank of underscores in place of its
        // word.
        String[] words = {"agenda", "postpone", "attend", "minutes"};
        View next = quiz.findViewById(R.id.enny_testing_next_button);
        for (int i = 0; i < words.length; i++) {
            ViewGroup group = (ViewGroup) quiz.findViewById(R.id.answer_selection_group_view);
            assertTrue(texts(quiz.findViewById(R.id.enny_testing_header_bar)).contains((i + 1) + "/4"));
            assertTrue(texts(quiz.findViewById(R.id.answer_selection_groups_container)).contains("________"));
            for (int b = 0; b < group.getChildCount(); b++) {
                // The last question is answered wrong on purpose.
                View option = group.getChildAt(b);
                // The equality flips the match on the last round. For i below 3 it clicks the
                // option ending in the word; for i equal to 3 it clicks the first radio button
                // that does not. Children that are not radio buttons are skipped.
                if (option instanceof RadioButton && ((RadioButton) option).getText().toString().endsWith(" " + words[i]) == (i < 3)) {
                    option.performClick();
                    break;
                }
            }
            // The first click grades; the second moves on or, after the fourth question, raises
            // the finish dialog.
            next.performClick();
            next.performClick();
        }
        // Idling shows the finish dialog, and idling after the click lets the result screen be
        // started.
        shadowOf(getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        TestingResultActivity result = Robolectric.buildActivity(TestingResultActivity.class, shadowOf(quiz).getNextStartedActivity()).setup().get();
        // Three right of four, since only the last answer was wrong.
        assertEquals("3/4", ((TextView) result.findViewById(R.id.testing_result_answers_statistic_content)).getText().toString());
    }

    @Test
    public void studyClosedWithoutAResultLeavesTheSetScreenOpen() throws Exception {
        FlashCardSetDetailActivity activity = openSet(setIntent("11", "Meetings", true, 1), "agenda");
        // The study helper fills the array with the for-result request, so the cancelled result
        // goes back to that same request.
        Intent[] request = new Intent[1];
        FlashCardStudyActivityTest.study(activity, request);
        shadowOf(activity).receiveResult(request[0], Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
    }
}
