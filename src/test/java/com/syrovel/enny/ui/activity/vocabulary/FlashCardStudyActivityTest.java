/*
 * Runs FlashCardStudyActivity as opened from a set screen whose download prompt is declined, and
 * records the ShadowMediaPlayer of each player created so players can be checked. It covers card
 * audio and flipping a card. The progress that flip uploads is followed back through the set
 * screen to the main entrance's group list. The study timer, recreation, the slider, and freeing
 * players when pages are left or the screen is destroyed are covered too. studyController keeps
 * the ActivityController so tests can recreate or destroy the screen, and writes the for-result
 * request into the array it is given so callers can send a result back to the set screen.
 */
package com.syrovel.enny.ui.activity.vocabulary;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;
import com.syrovel.enny.ui.adapter.FlashCardPagerAdapter;
import com.syrovel.enny.ui.dialog.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FlashCardStudyActivityTest extends AppTestCase {

    /** Taps Study on the set screen, declines the download and opens the study screen it asks for. */
    static FlashCardStudyActivity study(FlashCardSetDetailActivity detail, Intent[] request) {
        return studyController(detail, request).get();
    }

    static ActivityController<FlashCardStudyActivity> studyController(FlashCardSetDetailActivity detail, Intent[] request) {
        // Declining the download still opens study; idling lets the start-for-result happen before
        // the request is read.
        detail.findViewById(R.id.flash_card_set_study_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        request[0] = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The caller's array slot is the only way out for the request intent, since the method
        // returns the controller.
        return Robolectric.buildActivity(FlashCardStudyActivity.class, request[0]).setup();
    }

    static List<ShadowMediaPlayer> trackPlayers() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener is static on ShadowMediaPlayer and replaced by each call, so only
        // players created after the latest call are recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    @Test
    public void flippedCardsArePostedAsProgressAndShowInTheGroupList() throws Exception {
        loginMember("fb-d1-study");
        List<ShadowMediaPlayer> players = trackPlayers();
        // The card audio is registered under its server URL with a length of 500 ms.
        String audio = server.getBaseUrl() + "/media/c5001.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(500, 0));
        MainEntranceActivity main = Robolectric.buildActivity(MainEntranceActivity.class).setup().get();
        ExpandableListView groups = VocabularyFragmentActivityTest.openGroupList(main);
        // Clicks group 0 and then opens set index 1 through the vocabulary test's helpers. The set
        // screen thus gets the group list's own intent, which is later the request the result is
        // returned to.
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        shadowOf(getMainLooper()).idle();
        Intent setIntent = VocabularyFragmentActivityTest.openSet(main, groups, 1);
        FlashCardSetDetailActivity detail = FlashCardSetDetailActivityTest.openSet(setIntent, "agenda");
        Intent[] request = new Intent[1];
        FlashCardStudyActivity study = study(detail, request);
        ViewPager pager = (ViewPager) study.findViewById(R.id.flash_card_view_pager);
        // The pager adapter's first item is the first card's fragment.
        View page = ((FlashCardPagerAdapter) pager.getAdapter()).getItem(0).getView();
        View face = page.findViewById(R.id.flash_card_detail_face);
        assertEquals("agenda", ((TextView) face.findViewById(R.id.flash_card_detail_face_word_text_view)).getText().toString());
        face.findViewById(R.id.flash_card_detail_face_audio_button).performClick();
        // One second of idle time lets the 500 ms clip prepare and start.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        boolean played = false;
        for (ShadowMediaPlayer p : players) {
            // A player counts as played when it opened this clip and has left IDLE.
            played |= DataSource.toDataSource(audio).equals(p.getDataSource()) && p.getState() != ShadowMediaPlayer.State.IDLE;
        }
        assertTrue(played);

        face.performClick();
        // Idled again so the flip finishes, leaving the face hidden and the back shown.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, face.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.flash_card_detail_back).getVisibility());

        final boolean[] posted = new boolean[1];
        // The request queue's finished-request listener raises the flag once any finished
        // request's URL holds /flashcardset/result; |= keeps it raised.
        ApplicationController.getInstance().getRequestQueue().addRequestFinishedListener(
                r -> posted[0] |= r.getUrl().contains("/flashcardset/result"));
        // Header button 1 closes study, and its result intent is handed to the set screen, whose
        // title then shows 1 of 4 cards as 25%.
        study.findViewById(R.id.enny_flash_card_study_header_bar).findViewById(R.id.header_bar_button_1).performClick();
        shadowOf(detail).receiveResult(request[0], Activity.RESULT_OK, shadowOf(study).getResultIntent());
        assertTrue(texts(detail.findViewById(R.id.enny_flash_card_set_detail_title)).contains("25%"));

        // The progress upload must finish before the group list is read again.
        waitFor(() -> posted[0]);
        detail.findViewById(R.id.enny_flash_card_set_detail_header_bar).findViewById(R.id.header_bar_button_1).performClick();
        shadowOf(main).receiveResult(setIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // The group row shows 12 cards at 8 percent: 1 studied card of 12 is about 8.3 percent.
        waitFor(() -> texts(groups).contains("Office\n12\n\n8%"));
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        shadowOf(getMainLooper()).idle();
        // The set row now reads 4 cards at 25 percent.
        assertTrue(texts(groups).contains("Meetings\n4\n\n25%"));
    }

    /** Taps the row of the list in the dialog on top. */
    static void tapDialogRow(int position) {
        // Idles first so the dialog is showing, and again afterwards so the row's effect has run.
        shadowOf(getMainLooper()).idle();
        ListView list = (ListView) findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // A row view built by the adapter is passed to the click, so it does not depend on the
        // list having laid out its children.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(getMainLooper()).idle();
    }

    static View findList(View view) {
        // Returns the view itself if it is a ListView and null for any other leaf; otherwise it
        // returns the first ListView found depth-first.
        if (view instanceof ListView || !(view instanceof android.view.ViewGroup)) {
            return view instanceof ListView ? view : null;
        }
        for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = findList(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void timerMovesToTheNextCardEveryChosenInterval() throws Exception {
        FlashCardSetDetailActivity detail = FlashCardSetDetailActivityTest.openSet(
                FlashCardSetDetailActivityTest.setIntent("11", "Meetings", true, 1), "agenda");
        FlashCardStudyActivity study = study(detail, new Intent[1]);
        // Header button 4 opens the timer dialog; row 0 of it, then row 1 of the next list, pick
        // the interval.
        study.findViewById(R.id.enny_flash_card_study_header_bar).findViewById(R.id.header_bar_button_4).performClick();
        tapDialogRow(0);
        tapDialogRow(1);
        // The stored value is 2 (the lookup gives 1 when absent), and "3" is shown.
        assertEquals(2, StorageManager.getIntValue(study, "flashCardTimer", 1));
        assertTrue(shownTexts().contains("3"));
        // Closing the showing CustomDialog by its header button 1 starts the timer.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof CustomDialog) {
                dialog.findViewById(R.id.header_bar_button_1).performClick();
            }
        }

        TextView number = (TextView) study.findViewById(R.id.flash_card_number_text_view);
        // Timing starts at a card change, card 2, so the measured gap is one whole interval.
        waitFor(() -> "Card 2/4".equals(number.getText().toString()));
        long start = System.currentTimeMillis();
        waitFor(() -> "Card 3/4".equals(number.getText().toString()));
        // Wall-clock time between cards 2 and 3, which must fall between 2.5 and 3.6 seconds
        // around the 3 shown.
        long interval = System.currentTimeMillis() - start;
        study.findViewById(R.id.enny_flash_card_study_header_bar).findViewById(R.id.header_bar_button_1).performClick();
        assertTrue("moved after " + interval + " ms", interval > 2500 && interval < 3600);
    }

    /** Opens the study screen of set 11 (four cards) and hands back its controller. */
    static ActivityController<FlashCardStudyActivity> studyController() throws Exception {
        return studyController(FlashCardSetDetailActivityTest.openSet(
                FlashCardSetDetailActivityTest.setIntent("11", "Meetings", true, 1), "agenda"), new Intent[1]);
    }

    @Test
    public void recreatedStudyScreenShowsItsCards() throws Exception {
        // recreate builds a new activity instance, and the cards must still be loaded into it.
        FlashCardStudyActivity study = studyController().recreate().get();
        ViewPager pager = (ViewPager) study.findViewById(R.id.flash_card_view_pager);
        assertTrue(texts(pager).contains("agenda"));
    }

    @Test
    public void releasingTheSliderWithoutDragKeepsTheCard() throws Exception {
        FlashCardStudyActivity study = studyController().get();
        ViewPager pager = (ViewPager) study.findViewById(R.id.flash_card_view_pager);
        pager.setCurrentItem(2);
        SeekBar slider = (SeekBar) study.findViewById(R.id.flash_card_view_seek_bar);
        // The stop-tracking callback is called with no drag before it, so the page set to 2 must
        // stay.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void pagesLeftBehindFreeTheirPlayers() throws Exception {
        List<ShadowMediaPlayer> players = trackPlayers();
        ViewPager pager = (ViewPager) studyController().get().findViewById(R.id.flash_card_view_pager);
        // Jumps to the last card without smooth scrolling; after a second of idle time, exactly
        // two recorded players must be released.
        pager.setCurrentItem(3, false);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        int freed = 0;
        for (ShadowMediaPlayer p : players) {
            freed += p.getState() == ShadowMediaPlayer.State.END ? 1 : 0;
        }
        assertEquals(2, freed);
    }

    @Test
    public void destroyedStudyScreenStopsItsTimerAndFreesItsPlayers() throws Exception {
        List<ShadowMediaPlayer> players = trackPlayers();
        ActivityController<FlashCardStudyActivity> controller = studyController();
        FlashCardStudyActivity study = controller.get();
        study.findViewById(R.id.enny_flash_card_study_header_bar).findViewById(R.id.header_bar_button_4).performClick();
        // Closing the dialog on top starts the timer, as in the timer test.
        ShadowDialog.getLatestDialog().findViewById(R.id.header_bar_button_1).performClick();
        controller.pause().stop().destroy();
        // 2.5 s of real time passes, then queued main-looper work runs. The counter still on Card
        // 1/4 and every recorded player at END show that destroying the screen stopped both.
        LockSupport.parkNanos(2_500_000_000L);
        shadowOf(getMainLooper()).idle();
        assertEquals("Card 1/4", ((TextView) study.findViewById(R.id.flash_card_number_text_view)).getText().toString());
        for (ShadowMediaPlayer p : players) {
            assertEquals(ShadowMediaPlayer.State.END, p.getState());
        }
    }
}
