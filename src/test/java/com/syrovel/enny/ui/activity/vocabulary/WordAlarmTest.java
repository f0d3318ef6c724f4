/*
 * Robolectric tests of the word alarm. Scheduling a flash card set copies its cards into the alarm
 * vocabulary table and sets an AlarmManager alarm. Firing that alarm posts notification 111 for a
 * word and sets the next alarm, and tapping the notification opens FlashCardMoreDetailActivity.
 * Other tests call LocalNotification.Alarm directly, with the weekdays, times per day and window
 * start and end written to StorageManager, and check when the next alarm falls. The rest cover the
 * word screen's audio player and its add/remove button.
 */
package com.syrovel.enny.ui.activity.vocabulary;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.syrovel.enny.AppTestCase;
import com.syrovel.enny.R;
import com.syrovel.enny.database.DatabaseMng;
import com.syrovel.enny.model.AlarmVocabulary;
import com.syrovel.enny.model.flashcard.FlashCard;
import com.syrovel.enny.model.flashcard.FlashCardSet;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.util.notification.LocalNotification;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The word alarm of a flash card set (FlashCardSetDetailActivity, LocalNotification, AlarmReceiver) and FlashCardMoreDetailActivity. */
public class WordAlarmTest extends AppTestCase {

    /**
     * The array is indexed by Calendar.DAY_OF_WEEK minus one, because Calendar numbers SUNDAY as 1
     * through SATURDAY as 7; each entry is the StorageManager key of that weekday's boolean.
     */
    private static final String[] DAYS = {"isSunday", "isMonday", "isTuesday", "isWednesday", "isThursday", "isFriday", "isSaturday"};

    @Before
    public void emptyAlarmList() {
        // The table and the keys "times", "currentId" and "11" are cleared so state does not carry
        // between tests; "11" is the set id below, whose boolean the cap test reads as the set's
        // scheduled flag.
        DatabaseMng.deleteAllAlarmVocabulary();
        for (String key : new String[]{"times", "currentId", "11"}) {
            StorageManager.deleteValue(context(), key);
        }
    }

    /** Opens the first set of the first group as VocabularyFragmentActivity does, and waits for its cards. */
    private FlashCardSetDetailActivity openFreeSet(int languageId) throws Exception {
        // These extras match the ones a set tap on the Vocabulary tab puts. The set JSON gives id
        // 11 with four words, which is the row count the table holds after scheduling.
        Intent intent = new Intent(context(), FlashCardSetDetailActivity.class)
                .putExtra("extras_flash_card_group_id", "1")
                .putExtra("extras_flash_card_set_icon_url", server.getBaseUrl() + "/media/g1.png")
                .putExtra("extras_language_id", languageId)
                .putExtra("extras_flash_card_set", FlashCardSet.parseFromJson(new JSONObject("{\"id\":\"11\",\"name\":\"Meetings\",\"total_word\":4,\"progress\":0}")))
                .putExtra("extras_is_free_flashcard_group", true);
        FlashCardSetDetailActivity activity = Robolectric.buildActivity(FlashCardSetDetailActivity.class, intent).setup().get();
        Button schedule = (Button) activity.findViewById(R.id.flash_card_set_schedule_button);
        // The test treats an enabled schedule button as the sign that the set's cards have loaded.
        waitFor(schedule::isEnabled);
        return activity;
    }

    private static ShadowAlarmManager alarms() {
        // The ShadowAlarmManager lets the tests peek at and fire scheduled alarms in place of the
        // system's delivery.
        return shadowOf((AlarmManager) context().getSystemService(AlarmManager.class));
    }

    private static NotificationManager notifications() {
        return context().getSystemService(NotificationManager.class);
    }

    @Test
    public void scheduledSetRingsItsWordsAndTheNotificationOpensTheWord() throws Exception {
        FlashCardSetDetailActivity activity = openFreeSet(1);
        Button schedule = (Button) activity.findViewById(R.id.flash_card_set_schedule_button);

        // One click schedules all four cards and changes the label to flashcard_scheduled; the
        // second click at the end of the test empties the table and restores
        // flashcard_start_schedule.
        schedule.performClick();
        assertEquals(4, DatabaseMng.getCountAllVocabulary());
        assertEquals(activity.getString(R.string.flashcard_scheduled), schedule.getText().toString());
        // The default setting (5 times a day, 7:00 to 21:00, Monday) sets the next alarm, whatever today is.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // fireAlarm delivers the alarm's PendingIntent, and idling the main looper lets the
        // receiver post the notification before it is read.
        alarms().fireAlarm(alarm);
        shadowOf(getMainLooper()).idle();
        // The notification is expected to be for the first stored word, titled "word: definition".
        AlarmVocabulary word = DatabaseMng.getAllAlarmVocabularies().get(0);
        Notification notification = shadowOf(notifications()).getNotification(111);
        assertEquals(word.getmWord() + ": " + word.getmDefinition(), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull("the next alarm is set", alarms().peekNextScheduledAlarm());

        // getSavedIntent returns the intent wrapped in the notification's PendingIntent. Building
        // the activity from it shows that word, and the intent carries the set id 11 as
        // flashCardScheduledIds.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        FlashCardMoreDetailActivity detail = Robolectric.buildActivity(FlashCardMoreDetailActivity.class, tap).setup().get();
        assertEquals(word.getmWord(), ((TextView) detail.findViewById(R.id.flash_card_more_detail_word_text_view)).getText().toString());
        assertEquals("11", tap.getStringExtra("flashCardScheduledIds"));

        schedule.performClick();
        assertEquals(0, DatabaseMng.getCountAllVocabulary());
        assertEquals(activity.getString(R.string.flashcard_start_schedule), schedule.getText().toString());
    }

    @Test
    public void overTheCapTheSetStaysUnscheduledAndUnschedulingWorksInAnotherCardLanguage() throws Exception {
        // The 98 placeholder rows leave room for two more words (the toast's trailing 2), fewer
        // than the set's four. The click is therefore refused: the count stays 98, the label is
        // unchanged and the set's "11" flag stays false.
        for (int i = 0; i < 98; i++) {
            AlarmVocabulary vo = new AlarmVocabulary();
            vo.setmId(String.valueOf(i));
            DatabaseMng.saveAlarmVocabulary(vo);
        }
        FlashCardSetDetailActivity activity = openFreeSet(1);
        Button schedule = (Button) activity.findViewById(R.id.flash_card_set_schedule_button);

        schedule.performClick();
        assertEquals(98, DatabaseMng.getCountAllVocabulary());
        assertEquals("Your list alarm vocabulary only can add2", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.flashcard_start_schedule), schedule.getText().toString());
        assertFalse(StorageManager.getBooleanValue(context(), "11", false));

        // Once the table is empty, the same button schedules all four words.
        DatabaseMng.deleteAllAlarmVocabulary();
        schedule.performClick();
        assertEquals(4, DatabaseMng.getCountAllVocabulary());
        // Opened again after the card language changed: its cards come from the server, not the saved file.
        schedule = (Button) openFreeSet(2).findViewById(R.id.flash_card_set_schedule_button);
        // A click in the screen opened with language 2 removes the four rows that were scheduled
        // under language 1.
        schedule.performClick();
        assertEquals(0, DatabaseMng.getCountAllVocabulary());
    }

    @Test
    public void nextAlarmWrapsTheWeekLiesAheadAndComesBackToTheFirstWord() {
        // One stored word, id 5001, gives LocalNotification.Alarm a word to schedule.
        AlarmVocabulary vo = new AlarmVocabulary();
        vo.setmId("5001");
        vo.setmWord("agenda");
        DatabaseMng.saveAlarmVocabulary(vo);
        Calendar now = Calendar.getInstance();
        // All weekday flags are turned off first, so only the day set next counts.
        for (String day : DAYS) {
            StorageManager.setBooleanValue(context(), day, false);
        }
        // Only today is chosen; the window 0:00 to 0:00 lies behind us, so the next alarm is today in a week.
        StorageManager.setBooleanValue(context(), DAYS[now.get(Calendar.DAY_OF_WEEK) - 1], true);
        StorageManager.setIntValue(context(), "times", 1);
        StorageManager.setIntValue(context(), "startTimeHour", 0);
        StorageManager.setIntValue(context(), "startTimeMinute", 0);
        StorageManager.setIntValue(context(), "endTimeHour", 0);
        StorageManager.setIntValue(context(), "endTimeMinute", 0);
        LocalNotification.Alarm(context());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertNotNull(alarm);
        // Dividing the millisecond gap by 3,600,000 and then by 24 truncates it to whole days. An
        // alarm a week away at 0:00, seen from 15:00 today, is 6 days 9 hours off and gives 6; a
        // later hour than now would give 7. Hence the range is 6 to 7.
        long days = (alarm.triggerAtTime - System.currentTimeMillis()) / 3600000 / 24;
        assertTrue("in " + days + " days", days >= 6 && days <= 7);

        // Inside the window after its last slot: the next alarm is not one in the past.
        StorageManager.setIntValue(context(), "endTimeHour", now.get(Calendar.HOUR_OF_DAY));
        StorageManager.setIntValue(context(), "endTimeMinute", now.get(Calendar.MINUTE));
        LocalNotification.Alarm(context());
        alarm = alarms().peekNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // After the last word the alarm rings the first one again.
        for (int ring = 0; ring < 2; ring++) {
            // Cancelling first means getNotification(111) can only see the notification this ring
            // posts. With one stored word, the second ring finds one only if the alarm wraps back
            // to the first word.
            notifications().cancelAll();
            alarms().fireAlarm(alarms().peekNextScheduledAlarm());
            shadowOf(getMainLooper()).idle();
            assertNotNull("ring " + ring, shadowOf(notifications()).getNotification(111));
        }
    }

    @Test
    public void singleWordShowsItsDetailsPlaysAndGoesInAndOutOfTheAlarmList() throws Exception {
        String audio = server.getBaseUrl() + "/media/c5001.mp3";
        FlashCard card = FlashCard.parseFromJson(new JSONObject().put("id", "5001").put("word", "agenda")
                .put("definition", "a list of topics for a meeting").put("support_meaning", "a list of topics for a meeting")
                .put("sentence", "Please read the agenda.").put("audio", audio).put("image", server.getBaseUrl() + "/media/c5001.jpg")
                .put("pronunciation", "/a/").put("word_type", "noun").put("synonyms", "schedule").put("antonyms", ""));
        // As FlashCardPageFragment's "more" opens it.
        Intent intent = new Intent(context(), FlashCardMoreDetailActivity.class);
        // "11" is the set id that the add button stores with the word, read back below.
        intent.putExtra("flashCardScheduledIds", "11");
        Bundle bundle = new Bundle();
        bundle.putParcelable(FlashCardMoreDetailActivity.EXTRAS_FLASH_CARD_DETAIL, card);
        bundle.putString(FlashCardMoreDetailActivity.EXTRAS_FLASH_CARD_RESOURCE_FOLDER, "flashcardset_resources_11");
        intent.putExtras(bundle);
        // A one-element array lets the create-listener lambda pass the player's shadow out to the
        // test.
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        // Registering the audio URL with a 1000 ms duration and a 0 ms preparation delay gives
        // ShadowMediaPlayer a known data source it can prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1000, 0));
        FlashCardMoreDetailActivity activity = Robolectric.buildActivity(FlashCardMoreDetailActivity.class, intent).setup().get();

        String shown = texts(activity.getWindow().getDecorView());
        // The word type and pronunciation are shown together as "(noun) /a/".
        assertTrue(shown, shown.contains("agenda") && shown.contains("(noun) /a/") && shown.contains("Please read the agenda."));

        activity.findViewById(R.id.flash_card_more_detail_audio_button).performClick();
        // Idling runs the player's posted preparation, so it reaches STARTED after the click.
        shadowOf(getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());

        // The same button toggles: the first click stores the card with the set id from the
        // intent, and the second deletes it and names the word in a toast.
        activity.findViewById(R.id.add_remove_vocabulary).performClick();
        AlarmVocabulary stored = DatabaseMng.getAlarmVocabularyBymId("5001");
        assertEquals("11", stored.getFlashCardScheduledIds());
        assertEquals("agenda", stored.getmWord());
        activity.findViewById(R.id.add_remove_vocabulary).performClick();
        assertEquals(0, DatabaseMng.getCountAllVocabulary());
        assertEquals("You have just removed agenda from your vocabulary", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void beforeTheWindowOfAChosenDayTheAlarmRingsThatDay() {
        // A blank AlarmVocabulary is enough for an alarm to be set.
        DatabaseMng.saveAlarmVocabulary(new AlarmVocabulary());
        // A zone where it is now about noon, so a window starting in 30 minutes is today's.
        TimeZone zone = TimeZone.getDefault();
        // The offset is 720 minus the UTC minutes since midnight, converted to milliseconds, so
        // local time now reads 12:00. For example, at 09:15 UTC (555 minutes) it is +165 minutes.
        // At noon, adding 30 minutes cannot cross midnight, so the chosen weekday stays today.
        TimeZone.setDefault(new SimpleTimeZone((int) (720 - System.currentTimeMillis() / 60000 % 1440) * 60000, "noon"));
        try {
            Calendar start = Calendar.getInstance();
            start.add(Calendar.MINUTE, 30);
            for (String day : DAYS) {
                StorageManager.setBooleanValue(context(), day, false);
            }
            StorageManager.setBooleanValue(context(), DAYS[start.get(Calendar.DAY_OF_WEEK) - 1], true);
            StorageManager.setIntValue(context(), "times", 1);
            // The window opens 30 minutes from now and closes at 23:59, so with one alarm a day it
            // must fall within the coming hour (3,600,000 ms), not on another day.
            StorageManager.setIntValue(context(), "startTimeHour", start.get(Calendar.HOUR_OF_DAY));
            StorageManager.setIntValue(context(), "startTimeMinute", start.get(Calendar.MINUTE));
            StorageManager.setIntValue(context(), "endTimeHour", 23);
            StorageManager.setIntValue(context(), "endTimeMinute", 59);
            LocalNotification.Alarm(context());
            long wait = alarms().peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
            assertTrue("in " + wait + " ms", wait > 0 && wait < 3600000);
        } finally {
            // Restoring the zone in finally keeps later tests on the real zone even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void closedWordScreenFreesItsPlayer() throws Exception {
        // A card holding only an id is enough to build the screen, and the screen still creates a
        // player, which the listener captures.
        Intent intent = new Intent(context(), FlashCardMoreDetailActivity.class)
                .putExtra(FlashCardMoreDetailActivity.EXTRAS_FLASH_CARD_DETAIL, (android.os.Parcelable) FlashCard.parseFromJson(new JSONObject().put("id", "5001")))
                .putExtra(FlashCardMoreDetailActivity.EXTRAS_FLASH_CARD_RESOURCE_FOLDER, "flashcardset_resources_11");
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        ActivityController<FlashCardMoreDetailActivity> controller = Robolectric.buildActivity(FlashCardMoreDetailActivity.class, intent).setup();
        // Pausing, stopping and destroying drive the full teardown; END is the MediaPlayer state
        // after release().
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }
}
