package com.syrovel.enny.ui.activity.vocabulary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.model.flashcard.FlashCardSet;
import com.syrovel.enny.ui.activity.PurchaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FlashCardSetDetailActivityTest extends AppTestCase {

    /** The intent the group list builds for a set of group 1 (VocabularyFragmentActivity). */
    static Intent setIntent(String setId, String name, boolean free, int languageId) throws Exception {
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
        waitFor(() -> texts(list).contains(expected));
        return activity;
    }

    @Test
    public void freeSetListsCardsAndDownloadsMediaBeforeStudy() throws Exception {
        FlashCardSetDetailActivity activity = openSet(setIntent("11", "Meetings", true, 1), "agenda");
        assertEquals(4, ((ListView) activity.findViewById(R.id.flash_card_set_details_list_view)).getAdapter().getCount());

        activity.findViewById(R.id.flash_card_set_study_button).performClick();
        assertTrue(shownTexts(), shownTexts().contains(activity.getString(R.string.lesson_download)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent study = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FlashCardStudyActivity.class.getName(), study.getComponent().getClassName());
        assertTrue(study.getStringExtra("extras_flash_card_set_json_string").contains("agenda"));
        File folder = new File(activity.getFilesDir(), "flashcardset_resources_11");
        assertTrue(new File(folder, "flashcard_audio_5001.mp3").length() > 0);
        assertTrue(new File(folder, "flashcard_img_5001.jpg").length() > 0);
    }

    @Test
    public void paidSetShowsThePremiumPanelToANonPremiumMember() throws Exception {
        loginMember("fb-d1-paid");
        FlashCardSetDetailActivity activity = Robolectric.buildActivity(FlashCardSetDetailActivity.class,
                setIntent("13", "People", false, 1)).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.flash_card_set_detail_viewable).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flash_card_set_detail_premium_required).getVisibility());
        activity.findViewById(R.id.flash_card_required_premium_button).performClick();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
