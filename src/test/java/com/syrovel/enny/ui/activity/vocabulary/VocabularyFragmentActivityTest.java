/*
 * Robolectric tests of the Vocabulary tab of the main screen. The flash card groups load from the
 * server into an expandable list, and expanding a group shows its sets. Tapping a set starts
 * FlashCardSetDetailActivity with the group id, the set, whether the group is free, and the chosen
 * card language. openGroupList and openSet are package-visible helpers. The second test hands its
 * started intent to FlashCardSetDetailActivityTest.openSet to load the set in the chosen language.
 */
package com.syrovel.enny.ui.activity.vocabulary;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.ExpandableListView;

import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.model.flashcard.FlashCardSet;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VocabularyFragmentActivityTest extends AppTestCase {

    /** Opens the Vocabulary tab of the main screen and waits for the server's groups. */
    static ExpandableListView openGroupList(MainEntranceActivity activity) {
        ((FragmentTabHost) activity.findViewById(R.id.tabhost)).setCurrentTabByTag("1");
        // The groups arrive asynchronously after the tab switch, so this polls until the list
        // exists and shows the "Travel" group.
        waitFor(() -> {
            ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.flash_card_group_list_view);
            return list != null && texts(list).contains("Travel");
        });
        return (ExpandableListView) activity.findViewById(R.id.flash_card_group_list_view);
    }

    /** Taps the set at the flat position (group row 0 expanded) and returns the intent it starts. */
    static Intent openSet(MainEntranceActivity activity, ExpandableListView list, int flatPosition) {
        // performItemClick needs the child view on screen, so flatPosition counts visible rows:
        // with group 0 expanded, position 0 is the group row and 1 onward are its sets.
        list.performItemClick(list.getChildAt(flatPosition), flatPosition, list.getItemIdAtPosition(flatPosition));
        // The set screen is started for a result, so its intent is read with
        // getNextStartedActivityForResult, which takes the next such intent off the shadow's
        // queue.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void groupsComeFromServerAndASetOpensItsDetail() {
        MainEntranceActivity activity = Robolectric.buildActivity(MainEntranceActivity.class).setup().get();
        ExpandableListView list = openGroupList(activity);
        // "Office\n12" is a group name with a number on the next line; the first argument prints
        // the whole list if the check fails.
        assertTrue(texts(list), texts(list).contains("Office\n12"));

        // Clicking the first group row expands it, and idling the looper lets the list add that
        // group's set rows, such as "Documents".
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(texts(list).contains("Documents"));

        // Position 2 is the second set of the expanded group, "Documents", which the intent marks
        // free; the set at position 3 is expected to carry false for the same extra.
        Intent intent = openSet(activity, list, 2);
        assertEquals(FlashCardSetDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("extras_flash_card_group_id"));
        assertEquals("Documents", ((FlashCardSet) intent.getSerializableExtra("extras_flash_card_set")).getName());
        assertTrue(intent.getBooleanExtra("extras_is_free_flashcard_group", false));
        assertFalse(openSet(activity, list, 3).getBooleanExtra("extras_is_free_flashcard_group", true));
    }

    @Test
    public void chosenCardLanguageIsStoredAndSetsLoadInIt() {
        MainEntranceActivity activity = Robolectric.buildActivity(MainEntranceActivity.class).setup().get();
        ExpandableListView list = openGroupList(activity);
        // header_bar_button_4 opens the card-language dialog. Tapping its row 1 stores 2 under
        // "FlashCardLanguage", so a row index maps to a language id one higher.
        activity.getHeaderBar().findViewById(R.id.header_bar_button_4).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shownTexts(), shownTexts().contains("Japanese"));
        FlashCardStudyActivityTest.tapDialogRow(1);
        assertEquals(2, StorageManager.getIntValue(activity, "FlashCardLanguage", 1));

        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After group 0 is expanded again, position 1 is its first set; the intent carries the
        // stored language as extras_language_id, and the set is then loaded to show the expected
        // word in that language.
        Intent intent = openSet(activity, list, 1);
        assertEquals(2, intent.getIntExtra("extras_language_id", 1));
        FlashCardSetDetailActivityTest.openSet(intent, "\u8b70\u984c");
    }
}
