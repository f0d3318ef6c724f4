/*
 * Covers the typical practice page of the My desk tab. It checks the seven practice types, the
 * first-run tooltip and level dialog, the set list each type opens in a dialog, the premium and
 * share gates on sets and levels, and offline download of a set. openMyDesk builds a new main
 * screen, selects tab 1 and waits for the seven type rows. openSets presets the level and tooltip
 * flag, then taps the first type so that dialogList returns the set list. Tests start the chosen
 * set with runTest, which builds TestingActivity from the recorded Intent and waits for its first
 * question.
 */
package com.syrovel.enny.ui.activity.practice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;
import com.syrovel.enny.ui.activity.testing.TestingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TypicalPracticeFragmentTest extends AppTestCase {

    /**
     * Replaced by each openMyDesk call, so started Intents are read from the screen that showed
     * the latest set list.
     */
    private MainEntranceActivity activity;

    /** Opens the My desk tab, where page 0 is the typical practice list, and waits for its rows. */
    private ListView openMyDesk() {
        activity = Robolectric.buildActivity(MainEntranceActivity.class).setup().get();
        ((FragmentTabHost) activity.findViewById(R.id.tabhost)).setCurrentTab(1);
        waitFor(() -> {
            ListView list = (ListView) activity.findViewById(R.id.toeic_tutor_practice_main_listview);
            // The list or its adapter may not exist until the tab's fragment is ready, so both are
            // checked before counting; seven rows mark a full load.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 7;
        });
        return (ListView) activity.findViewById(R.id.toeic_tutor_practice_main_listview);
    }

    /** The list inside the dialog shown last. */
    static ListView dialogList() {
        // Searches the whole view tree of the latest dialog, since the list may be nested in other
        // layouts; it throws if no dialog was shown.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Depth-first search that checks a view before its children and returns the first ListView
     * met, or null when the tree has none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listShowsSevenTypesWithTooltipAndLevelChoice() {
        ListView list = openMyDesk();
        String rows = "";
        for (int i = 0; i < 7; i++) {
            // Each row is rendered fresh from the adapter, so rows outside the visible area are
            // read too.
            rows += texts(list.getAdapter().getView(i, null, list));
        }
        assertTrue(rows, rows.contains("PHOTOGRAPHS") && rows.contains("READING COMPREHENSION"));
        assertTrue(StorageManager.getStringValue(activity, "PracticeType").contains("typical"));
        // First run: the tooltip and the level dialog show.
        String shown = shownTexts();
        assertTrue(shown, shown.contains("Tap here to change the level.") && shown.contains("Select Level"));
        // The flag is stored once the tooltip has shown; openSets presets it before opening the
        // tab.
        assertTrue(StorageManager.getBooleanValue(activity, "TTlevel", false));

        ListView levels = dialogList();
        // Position 1 with id 2 picks the second level, which the header check below names
        // Intermediate, and stores 2.
        levels.performItemClick(levels.getAdapter().getView(1, null, levels), 1, 2);
        assertEquals(2, StorageManager.getIntValue(activity, "PracticeLevel", -1));

        // Header button 4 brings the level dialog back.
        activity.findViewById(R.id.header_bar_button_4).performClick();
        assertTrue(shownTexts().contains("Intermediate"));
    }

    /** Opens the set list of the first practice type (Photographs) at the given level. */
    private ListView openSets(int level) {
        // Both values are stored before the screen is built, so the tab reads them when it is
        // created.
        StorageManager.setBooleanValue(context(), "TTlevel", true);
        StorageManager.setIntValue(context(), "PracticeLevel", level);
        ListView types = openMyDesk();
        // Tapping the first type row opens its sets in a dialog, which dialogList then finds.
        types.performItemClick(types.getChildAt(0), 0, 0);
        return dialogList();
    }

    private static void clickRow(ListView sets, int position) {
        // Passes the row view, its position and the adapter's own id together, as a real tap
        // would.
        sets.performItemClick(sets.getAdapter().getView(position, null, sets), position, sets.getAdapter().getItemId(position));
    }

    /** Starts the Intent the list started, and waits for its first question. */
    private String runTest(Intent intent) {
        assertEquals(TestingActivity.class.getName(), intent.getComponent().getClassName());
        TestingActivity test = Robolectric.buildActivity(TestingActivity.class, intent).setup().get();
        TextView title = (TextView) test.findViewById(R.id.header_bar_center_text);
        // The title becomes "1/" plus the question count once the first question shows, for
        // example "1/2" for a two-question set.
        waitFor(() -> title.getText().toString().startsWith("1/"));
        return title.getText().toString();
    }

    @Test
    public void setStartsTestingActivityWhichLoadsItsQuestions() {
        ListView sets = openSets(1);
        // At level 1 the first type has two sets.
        assertEquals(2, sets.getAdapter().getCount());
        clickRow(sets, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra(TestingActivity.EXTRAS_PRACTICE_ID, 0));
        assertEquals(1, intent.getIntExtra(TestingActivity.EXTRAS_PRACTICE_TYPE, 0));
        // The next practice id points at the following set, 2; the last set gets -1 instead, as
        // the gated test shows.
        assertEquals(2, intent.getIntExtra(TestingActivity.EXTRAS_NEXT_PRACTICE_ID, 0));
        assertEquals("1/2", runTest(intent));
    }

    @Test
    public void premiumAndShareGatesHoldLaterSetsAndLevels() {
        ListView sets = openSets(1);
        // The Intermediate tab stores level 2, which a non-premium user may not start.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("Intermediate").performClick();
        assertEquals(2, StorageManager.getIntValue(activity, "PracticeLevel", 1));
        // The level tab rebuilt the set list, so the dialog's list is looked up again instead of
        // reusing sets.
        clickRow(dialogList(), 0);
        assertTrue(shownTexts().contains("Upgrade to Premium"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Back at level 1, the second set asks for a share first.
        sets = openSets(1);
        clickRow(sets, 1);
        assertTrue(shownTexts().contains("Share the app with your friends?"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // Accepting the share prompt stores userShareApp and starts a send Intent carrying the app
        // link; the idle lets both happen before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(StorageManager.getBooleanValue(activity, "userShareApp", false));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://example.com/", share.getStringExtra(Intent.EXTRA_TEXT));

        // With the share stored, the same row now starts its test.
        sets = openSets(1);
        clickRow(sets, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra(TestingActivity.EXTRAS_PRACTICE_ID, 0));
        // Set 2 is the last of two, so no next set is passed.
        assertEquals(-1, intent.getIntExtra(TestingActivity.EXTRAS_NEXT_PRACTICE_ID, 0));
    }

    @Test
    public void downloadedSetOpensFromTheStoredFile() {
        ListView sets = openSets(1);
        View row = sets.getAdapter().getView(0, null, sets);
        row.findViewById(R.id.question_set_download_button).performClick();
        assertTrue(shownTexts().contains("Download this question set for offline use?"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The download finishes asynchronously, and this toast marks its end.
        waitFor(() -> "Download complete.".equals(ShadowToast.getTextOfLatestToast()));
        File folder = new File(activity.getFilesDir(), "1_1_1");
        // Both an image and an audio file must exist and be non-empty in the set's folder under
        // the app files directory.
        assertTrue(new File(folder, "p1101.jpg").length() > 0 && new File(folder, "a1102.mp3").length() > 0);

        // The icon shows the set as stored, and the set opens with no network.
        sets = openSets(1);
        ImageView icon = (ImageView) sets.getAdapter().getView(0, null, sets).findViewById(R.id.question_set_download_button);
        assertEquals(R.drawable.icon_download_unavailable, shadowOf(icon.getDrawable()).getCreatedFromResId());
        clickRow(sets, 0);
        // The network is removed only after the click, so the set list loaded normally while
        // TestingActivity has to read from the stored files.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The same title as the online run shows the questions were loaded without a network.
        assertEquals("1/2", runTest(shadowOf(activity).getNextStartedActivity()));
    }
}
