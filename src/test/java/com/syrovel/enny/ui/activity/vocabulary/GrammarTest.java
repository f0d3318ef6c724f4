/*
 * Robolectric tests of the grammar screens. One test reaches a topic from the Vocabulary tab's
 * grammar list, sees the premium prompt a guest gets, and marks answers in the question list. The
 * other checks that the premium prompt stops the document spinner. Before each test, the cached
 * list adapter and the stored list, document and question data are cleared, so every load happens
 * again. Each load is awaited with waitFor conditions rather than fixed delays.
 */
package com.syrovel.enny.ui.activity.vocabulary;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;
import com.syrovel.enny.ui.activity.vocabulary.grammar.GrammarDocumentFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Grammar: the topic list (GrammarFragmentActivity) and a topic's document and questions (GrammarDetailActivity). */
public class GrammarTest extends AppTestCase {

    @Before
    public void noCachedGrammar() {
        // Clearing the adapter and the three keys keeps one test's loaded data from satisfying
        // another test's waits; the "1" in the detail and question keys matches GRAMMAR_ID in
        // topicIntent.
        ApplicationController.getInstance().setGrammarListAdapter(null);
        for (String key : new String[]{"GrammarList", "GrammarDetail1", "GrammarQuestion1"}) {
            StorageManager.deleteValue(context(), key);
        }
    }

    /**
     * The id and name ride in a Bundle under the extra "grammar". The first test compares only the
     * component of this intent with the one the list click starts; the second test starts the
     * detail screen from it directly.
     */
    private static Intent topicIntent() {
        Bundle bundle = new Bundle();
        bundle.putString("GRAMMAR_ID", "1");
        bundle.putString("GRAMMAR_NAME", "Present perfect");
        return new Intent(context(), GrammarDetailActivity.class).putExtra("grammar", bundle);
    }

    @Test
    public void topicFromTheListShowsThePremiumPromptAndChecksAnswers() {
        MainEntranceActivity main = Robolectric.buildActivity(MainEntranceActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("1");
        // Idling the main looper lets the tab switch attach the Vocabulary fragment, tagged "1",
        // before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment vocabulary = main.getSupportFragmentManager().findFragmentByTag("1");
        GrammarFragmentActivity grammar = null;
        // The grammar list is a child fragment of the Vocabulary fragment; the loop keeps the last
        // GrammarFragmentActivity found among the children.
        for (Fragment f : vocabulary.getChildFragmentManager().getFragments()) {
            if (f instanceof GrammarFragmentActivity) {
                grammar = (GrammarFragmentActivity) f;
            }
        }
        final ListView topics = (ListView) grammar.getView().findViewById(R.id.grammar_list_view);
        waitFor(() -> topics.getAdapter() != null && topics.getAdapter().getCount() == 3);
        // getView with a null convertView inflates a fresh row for position 0, which is checked
        // for the first topic's title and then passed to performItemClick.
        View row = topics.getAdapter().getView(0, null, topics);
        assertEquals("Present perfect", ((TextView) row.findViewById(R.id.grammar_item_title)).getText().toString());

        topics.performItemClick(row, 0, 0);
        // The detail activity is built from the exact intent the click started, so it receives the
        // extras the list put.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(topicIntent().getComponent(), started.getComponent());
        GrammarDetailActivity detail = Robolectric.buildActivity(GrammarDetailActivity.class, started).setup().get();

        // A guest is not premium: the document answers 401 and the premium prompt shows.
        waitFor(() -> shownTexts().contains("Upgrade to Premium"));
        final ListView questions = (ListView) detail.findViewById(R.id.listView);
        waitFor(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 8);
        // A ListView creates no child views until it is measured and laid out, and getChildAt
        // below needs the rows at positions 0 to 2 to exist.
        questions.measure(0, 0);
        questions.layout(0, 0, 1000, 4000);
        // Question 1: "They ____ the report already." The right answer is row 1; row 2 is wrong.
        assertEquals("1. They ____ the report already.", texts(questions.getChildAt(0)).trim());
        // Child 0 is the question text, so children 1 and 2 are answer rows: clicking the wrong
        // row 2 turns it red and reveals the right row 1 in green, with its image visible.
        questions.performItemClick(questions.getChildAt(2), 2, 0);
        assertEquals(Color.RED, ((TextView) questions.getChildAt(2).findViewById(R.id.textView)).getCurrentTextColor());
        assertEquals(Color.GREEN, ((TextView) questions.getChildAt(1).findViewById(R.id.textView)).getCurrentTextColor());
        assertEquals(View.VISIBLE, questions.getChildAt(1).findViewById(R.id.imageView).getVisibility());
    }

    @Test
    public void premiumPromptStopsTheDocumentSpinner() {
        GrammarDetailActivity detail = Robolectric.buildActivity(GrammarDetailActivity.class, topicIntent()).setup().get();
        waitFor(() -> shownTexts().contains("Upgrade to Premium"));
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof GrammarDocumentFragment) {
                // Once the 401 prompt is showing, the document fragment's spinner is expected to
                // be GONE rather than left spinning.
                assertEquals(View.GONE, f.getView().findViewById(R.id.progressBar).getVisibility());
            }
        }
    }
}
