/*
 * Handles a scheduled alarm broadcast by turning one stored vocabulary word into a notification.
 * onReceive reads the word's index from the intent and saves the following index under
 * "currentId". It then copies the matching AlarmVocabulary into a FlashCard and passes both to
 * sendNotification, which posts a notification that opens the flash card detail screen. When
 * "isSpelling" is on, setUpMediaPlayer must run before playAudio, so the player exists and starts
 * itself once prepared. An index at or past the vocabulary count instead resets "currentId" to 0
 * and posts nothing.
 */
package com.syrovel.enny.util.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import com.syrovel.enny.R;
import com.syrovel.enny.database.DatabaseMng;
import com.syrovel.enny.model.AlarmVocabulary;
import com.syrovel.enny.model.flashcard.FlashCard;
import com.syrovel.enny.storage.ResourceManager;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.vocabulary.FlashCardMoreDetailActivity;
import com.syrovel.enny.util.TextUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Shown as the notification number; it is pre-incremented per notification, so the first one
     * this instance posts shows 1.
     */
    private int numMessagesOne = 0;
    private NotificationManager myNotificationManager;
    /**
     * Every notification is posted under this one id, so each new word replaces the previous
     * notification instead of stacking.
     */
    private int notificationIdOne = 111;
    private int id;
    private int nextId;

    // Variables and constants will be used in the process of playing audio
    private MediaPlayer mFlashCardAudioPlayer;
    private String mResourceFolderName;

    /**
     * Reused for each received alarm; its fields are overwritten from the chosen AlarmVocabulary
     * before use.
     */
    private FlashCard mFlashCard = new FlashCard();
    private List<AlarmVocabulary> alarmVocabularys = new ArrayList<AlarmVocabulary>();
    private AlarmVocabulary alarmVocabulary = new AlarmVocabulary();


    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "VoaID" extra yields -1.
        id = intent.getIntExtra("VoaID",-1);
        Toast.makeText(context, "You have notification from Enney Toeic", Toast.LENGTH_LONG).show();
        nextId = id + 1;
        // The next index is stored before the lookup, so a broadcast with VoaID 3 records 4
        // whatever happens below.
        StorageManager.setIntValue(context, "currentId", nextId);

        alarmVocabularys = DatabaseMng.getAllAlarmVocabularies();
        if( !alarmVocabularys.isEmpty())
        {
            // The bound is DatabaseMng's total vocabulary count. With a count of 10, VoaID 9 is
            // shown, while VoaID 10 goes to the else branch, which sets "currentId" back to 0 so
            // the cycle restarts.
            if (id < DatabaseMng.getCountAllVocabulary()) {
                alarmVocabulary = alarmVocabularys.get(id);
                // The folder name comes from the word's scheduled flash card ids; both the
                // notification sound and playAudio look for the audio file in it.
                mResourceFolderName = TextUtil.buildFileName("flashcardset_resources", alarmVocabulary.getFlashCardScheduledIds());

                if (alarmVocabulary != null) {
                    // Copies each field into the FlashCard, which the detail activity receives as
                    // a Parcelable extra.
                    mFlashCard.setmId(alarmVocabulary.getmId());
                    mFlashCard.setmWord(alarmVocabulary.getmWord());
                    mFlashCard.setmDefinition(alarmVocabulary.getmDefinition());
                    mFlashCard.setmSupportMeaning(alarmVocabulary.getmSupportMeaning());
                    mFlashCard.setmSentence(alarmVocabulary.getmSentence());
                    mFlashCard.setmImage(alarmVocabulary.getmImage());
                    mFlashCard.setmAudio(alarmVocabulary.getmAudio());
                    mFlashCard.setmSynonyms(alarmVocabulary.getmSynonyms());
                    mFlashCard.setmAntonyms(alarmVocabulary.getmAntonyms());
                    mFlashCard.setmPronunciation(alarmVocabulary.getmPronunciation());
                    mFlashCard.setmWordType(alarmVocabulary.getmWordType());

                    sendNotification(context,
                            alarmVocabulary.getFlashCardScheduledIds(),
                            mFlashCard,
                            mResourceFolderName,
                            alarmVocabulary);

                    // The word's audio is also played through a MediaPlayer only when the stored
                    // spelling setting is true; it defaults to false.
                    if (StorageManager.getBooleanValue(context, "isSpelling", false)) {
                        setUpMediaPlayer();
                        playAudio(context);
                    }
                }
            } else {
                StorageManager.setIntValue(context, "currentId", 0);
            }
        }
    }
    private void sendNotification(Context context, String flashCardScheduledIds, FlashCard flashCardDetail, String resourceFolder, AlarmVocabulary vocabulary) {
        // Return to app if user clicks on notification.
        // Use intent to specify where to direct the user in the app
        Intent intent = new Intent(context, FlashCardMoreDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extras_flash_card_detail", flashCardDetail);
        bundle.putString("extras_flash_card_resource_folder", resourceFolder);
        bundle.putString("flashCardScheduledIds", flashCardScheduledIds);

        intent.putExtras(bundle);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent, so a
        // tap opens the activity with the newest word's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Build notification using NotificationCompat.Builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Set required fields and include the ‘Pending’ intent that starts the activity.
        builder.setContentTitle(vocabulary.getmWord()+": "+ vocabulary.getmDefinition());
        builder.setContentText(vocabulary.getmWordType());
        builder.setTicker(vocabulary.getmWord());
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setNumber(++numMessagesOne);
        // Build a TaskStackBuilder for the notification.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        builder.setContentIntent(pendingIntent);

        int mainColor = Color.RED;
        int ledOnMS = 3000;
        int ledOffMS = 3000;
        // Asks for a red LED blinking three seconds on and three seconds off.
        builder.setLights(mainColor, ledOnMS, ledOffMS);

        if (StorageManager.getBooleanValue(context, "isVibrating", false)) {
            // The pattern starts with a one-second wait, then alternates one second on and one
            // second off: on, off, on.
            builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        }

        if (StorageManager.getBooleanValue(context, "isSpelling", false)) {
            // If building the path fails, the exception is printed and the notification is still
            // posted without a custom sound.
            try {
                String audioFilePath = ResourceManager.buildFilePath(
                        context,
                        resourceFolder,
                        "flashcard_audio_" + flashCardDetail.getId(),
                        ".mp3");
                builder.setSound(Uri.fromFile(new File(audioFilePath)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        builder.setAutoCancel(true);

        // Get an instance of the notification manager
        myNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Issue the notification
        myNotificationManager.notify(notificationIdOne, builder.build());

        // Using this alarm to show Notification.
        LocalNotification.Alarm(context);

    }
    /**
     * Creates a new player for each alarm. Preparation is asynchronous, so playback starts from
     * the prepared callback rather than right after prepareAsync.
     */
    private void setUpMediaPlayer() {
        mFlashCardAudioPlayer = new MediaPlayer();

        mFlashCardAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mFlashCardAudioPlayer.start();
            }
        });

        mFlashCardAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Each alarm makes its own player, so it is freed once played.
                mediaPlayer.release();
            }
        });

        mFlashCardAudioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false makes MediaPlayer call the completion listener, so a failed
                // player is released as well.
                return false;
            }
        });
    }

    private void playAudio(Context context) {
        try {
            // reset puts the player in its idle state, which setDataSource requires.
            mFlashCardAudioPlayer.reset();
            String lastAudioFileName = "flashcard_audio_" + mFlashCard.getId();
            String audioFilePath = ResourceManager.buildFilePath(
                    context,
                    mResourceFolderName,
                    lastAudioFileName,
                    ".mp3");

            File file = new File(audioFilePath);
            // The local "flashcard_audio_<id>.mp3" in the resource folder is preferred; without
            // it, the card's audio value is passed directly as the data source.
            if (!file.exists()) {
                /**
                 * The file does not exist or deleted due to the reason of some errors then play live
                 * from online source.
                 */
                mFlashCardAudioPlayer.setDataSource(mFlashCard.getAudio());
            } else {
                Uri myUri = Uri.fromFile(file);
                mFlashCardAudioPlayer.setDataSource(context, myUri);
            }

            // Any failure while setting the source is printed and playback is skipped; the
            // notification has already been posted by then.
            mFlashCardAudioPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
