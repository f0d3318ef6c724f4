/*
 * Shows one flash card set with its icon, name, word count and progress, a list of its cards,
 * Study, Quiz and Schedule buttons, and an alarm settings dialog reached from the header. onCreate
 * runs initData, then the header setup, then initMainView, and the later two read the set and
 * alarm fields that initData fills. Card data is read first from a Cipher-encoded local file and,
 * when that yields no cards, from the server. Whichever source succeeds stores the raw JSON in
 * mFlashCardJsonString and enables the three buttons; study, quiz and resource download all read
 * that string. Scheduling copies each card into the DatabaseMng alarm vocabulary table, capped at
 * 100 entries overall, while alarm preferences live in fields until the main alarm dialog's close
 * button writes them to StorageManager.
 */
package com.syrovel.enny.ui.activity.vocabulary;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.common.Cipher;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.database.DatabaseMng;
import com.syrovel.enny.model.AlarmVocabulary;
import com.syrovel.enny.model.flashcard.FlashCard;
import com.syrovel.enny.model.flashcard.FlashCardSet;
import com.syrovel.enny.model.structure.KeyValuePair;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.storage.ResourceManager;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.PurchaseActivity;
import com.syrovel.enny.ui.activity.testing.TestingActivity;
import com.syrovel.enny.ui.adapter.FlashCardListAdapter;
import com.syrovel.enny.ui.adapter.SettingAlarmAdapter;
import com.syrovel.enny.ui.adapter.SettingAlarmDayInWeekAdapter;
import com.syrovel.enny.ui.component.HeaderBar;
import com.syrovel.enny.ui.dialog.CustomDialog;
import com.syrovel.enny.util.AppUtil;
import com.syrovel.enny.util.DialogUtil;
import com.syrovel.enny.util.Downloader;
import com.syrovel.enny.util.TextUtil;
import com.syrovel.enny.util.notification.LocalNotification;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results flow back through onActivityResult from the study screen, and the screen returns
 * RESULT_OK with a progress-changed flag from both back paths.
 */
public class FlashCardSetDetailActivity extends FragmentActivity {
    /**
     * Intent extra keys shared with callers. EXTRAS_FLASH_CARD_SET must carry a Serializable
     * FlashCardSet, because the header, main view, file names and requests all dereference it.
     */
    public static final String EXTRAS_FLASH_CARD_GROUP_ID = "extras_flash_card_group_id";
    public static final String EXTRAS_FLASH_CARD_SET = "extras_flash_card_set";
    public static final String EXTRAS_FLASH_CARD_GROUP = "extra_flash_group";
    public static final String EXTRAS_LANGUAGE_ID = "extras_language_id";
    public static final String EXTRAS_FLASH_CARD_SET_ICON_URL = "extras_flash_card_set_icon_url";
    public static final String EXTRAS_FREE_FLASHCARD_GROUP = "extras_is_free_flashcard_group";
    /**
     * Key of the boolean put on the returned intent; it is true only after a study result raised
     * the set's progress.
     */
    public static final String EXTRAS_UPDATE_FLASH_CARD_PROGRESS_REQUIRED = "extras_update_flash_card_progress_required";


    private ProgressBar mFlashCardSetDetailLoadingBar;
    private TextView mFlashCardCurrentProgressTextView;
    private Button mScheduleBt;
    private Button mQuizBt;
    private Button mStudyBt;

    private String mFlashCardSetIconUrl;
    private FlashCardSet mFlashCardSet;
    private String mFlashCardGroupId;
    /**
     * Raw JSON holding a "flashcards" array. It stays null until the local read or the server
     * response sets it, and it is passed as-is to the study and quiz screens.
     */
    private String mFlashCardJsonString;
    private boolean isFreeGroup;
    /**
     * Set true only in onActivityResult when a higher progress value arrives; both exit paths copy
     * it into the result intent.
     */
    private boolean mUpdateFlashCardProgressRequired = false;
    /**
     * Falls back to 1 when the extra is missing; it goes into the server request and the local
     * file name.
     */
    private int mLanguageId;

    private CustomDialog mAlarmSettingDialog;
    private CustomDialog mTimesInDayDialog;
    private CustomDialog mDayInWeekDialog;

    /**
     * Alarm dialog list positions stored 1-based (adapter position + 1), so 1 is the first row and
     * the listeners switch on these values.
     */
    private int mCurrentSelectedItemAlarmSetting = 1;
    private int mCurrentSelectedItemAlarmSettingTimesInDay = 1;
    private int mCurrentSelectedItemAlarmSettingDayInWeek = 1;

    /**
     * First-run alarm defaults: 5 alarms a day between 7:0 and 21:0, spelling and vibration on,
     * Monday the only active day. They are written to storage only when no "times" value is stored
     * yet.
     */
    private int timesInDay = 5;
    private int hourStart = 7;
    private int minuteStart = 0;
    private int hourEnd = 21;
    private int minuteEnd = 0;
    /**
     * AM/PM suffix worked out by the time picker listeners for the displayed time; it is never
     * stored.
     */
    private String apm;

    private ArrayList<FlashCard> flashCards;
    private SettingAlarmAdapter adapter;
    private SettingAlarmDayInWeekAdapter adapterWeek;

    private boolean isSpelling = true;
    private boolean isVibration = true;
    private boolean isMonday = true;
    private boolean isTuesday = false;
    private boolean isWednesday = false;
    private boolean isThursday = false;
    private boolean isFriday = false;
    private boolean isSaturday = false;
    private boolean isSunday = false;
    /**
     * Mirrors the boolean stored under the set's id; true means this set's words are in the alarm
     * vocabulary table and the Schedule button shows the red "scheduled" look.
     */
    private boolean addVo = false;

    /**
     * Ids passed to showDialog and resolved in onCreateDialog to the start and end time pickers.
     */
    static final int START_TIME_DIALOG_ID = 999;
    static final int END_TIME_DIALOG_ID = 9;
    private ProgressDialog mDownloadingProgressDialog;

    /**
     * Pairs of remote URL and local file path collected by downloadResource for the Downloader.
     */
    private ArrayList<KeyValuePair<String, String>> mDownloadingResources = new ArrayList<>();

    /**
     * In-memory copy of the alarm vocabulary table; scheduling appends the new entries to it as
     * well as saving them.
     */
    private List<AlarmVocabulary> alarmVocabularys = new ArrayList<AlarmVocabulary>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: initData must load mFlashCardSet and the alarm fields before
        // the header title and the adapters are built from them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enny_flash_card_set_detail_layout);
        initData();
        initHeaderBarView();
        initMainView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to the app's analytics under a fixed name on each resume.
        ApplicationController.sendView("flashcard_set_item");
    }

    private void initData() {

        Bundle bundle = getIntent().getExtras();
        // The group id is read straight from the intent; it is part of the local card file name
        // and of the analytics actions.
        mFlashCardGroupId = getIntent().getStringExtra(EXTRAS_FLASH_CARD_GROUP_ID);
        mFlashCardSet = (FlashCardSet) bundle.getSerializable(EXTRAS_FLASH_CARD_SET);
        mFlashCardSetIconUrl = getIntent().getStringExtra(EXTRAS_FLASH_CARD_SET_ICON_URL);
        isFreeGroup = getIntent().getBooleanExtra(EXTRAS_FREE_FLASHCARD_GROUP, false);

        //Alarm
        if (StorageManager.getIntValue(this, "times", 0) == 0) {
            // A stored "times" of 0 (or no key, which reads as 0) marks first use, so the field
            // defaults are seeded. The times listener only ever sets 5 to 30, so a saved value
            // never takes this branch again.
            StorageManager.setIntValue(FlashCardSetDetailActivity.this, "times", timesInDay);
            StorageManager.setIntValue(FlashCardSetDetailActivity.this, "startTimeHour", hourStart);
            StorageManager.setIntValue(FlashCardSetDetailActivity.this, "startTimeMinute", minuteStart);
            StorageManager.setIntValue(FlashCardSetDetailActivity.this, "endTimeHour", hourEnd);
            StorageManager.setIntValue(FlashCardSetDetailActivity.this, "endTimeMinute", minuteEnd);
            StorageManager.setBooleanValue(FlashCardSetDetailActivity.this, "isSpelling", isSpelling);
            StorageManager.setBooleanValue(FlashCardSetDetailActivity.this, "isVibrating", isVibration);
            StorageManager.setBooleanValue(FlashCardSetDetailActivity.this, "isMonday", isMonday);
            StorageManager.setBooleanValue(FlashCardSetDetailActivity.this, "isTuesday", isTuesday);
            StorageManager.setBooleanValue(FlashCardSetDetailActivity.this, "isWednesday", isWednesday);
            StorageManager.setBooleanValue(FlashCardSetDetailActivity.this, "isThursday", isThursday);
            StorageManager.setBooleanValue(FlashCardSetDetailActivity.this, "isFriday", isFriday);
            StorageManager.setBooleanValue(FlashCardSetDetailActivity.this, "isSaturday", isSaturday);
            StorageManager.setBooleanValue(FlashCardSetDetailActivity.this, "isSunday", isSunday);
        } else {
            // Existing preferences override the field defaults; the 0 and false fallbacks here
            // apply only to keys that were never written.
            timesInDay = StorageManager.getIntValue(this, "times", 0);
            hourStart = StorageManager.getIntValue(this, "startTimeHour", 0);
            minuteStart = StorageManager.getIntValue(this, "startTimeMinute", 0);
            hourEnd = StorageManager.getIntValue(this, "endTimeHour", 0);
            minuteEnd = StorageManager.getIntValue(this, "endTimeMinute", 0);
            isSpelling = StorageManager.getBooleanValue(this, "isSpelling", false);
            isVibration = StorageManager.getBooleanValue(this, "isVibrating", false);
            isMonday = StorageManager.getBooleanValue(this, "isMonday", false);
            isTuesday = StorageManager.getBooleanValue(this, "isTuesday", false);
            isWednesday = StorageManager.getBooleanValue(this, "isWednesday", false);
            isThursday = StorageManager.getBooleanValue(this, "isThursday", false);
            isFriday = StorageManager.getBooleanValue(this, "isFriday", false);
            isSaturday = StorageManager.getBooleanValue(this, "isSaturday", false);
            isSunday = StorageManager.getBooleanValue(this, "isSunday", false);

        }

        // The scheduled flag is stored per set, keyed by the set id, so each set keeps its own
        // Schedule button state.
        addVo = StorageManager.getBooleanValue(this, mFlashCardSet.getId(), false);

        // Loads every stored alarm vocabulary entry and calls LocalNotification.Alarm with the
        // preferences already saved or loaded above.
        alarmVocabularys = DatabaseMng.getAllAlarmVocabularies();
        LocalNotification.Alarm(this);

        // Read after the alarm setup; the language id is only needed later for loading cards.
        mLanguageId = getIntent().getIntExtra(EXTRAS_LANGUAGE_ID, 1);

        if (mFlashCardSet == null) {
            DialogUtil.showErrorDialog(this);
        }
    }

    private void initHeaderBarView() {
        HeaderBar headerBar = (HeaderBar) findViewById(R.id.enny_flash_card_set_detail_header_bar);
        // The header title and the title card below both show the set name.
        headerBar.setTitleContent(mFlashCardSet.getName());

        headerBar.setFourthButtonView(R.drawable.alarm_setting);
        headerBar.setFourthButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the alarm tooltip as seen, so tapping the alarm button before the tooltip
                // check also stops it from showing next time.
                StorageManager.setBooleanValue(v.getContext(), "TTalarm", true);
                showSettingAlarmDialog(FlashCardSetDetailActivity.this);
            }
        });

        headerBar.setFirstButtonView(R.drawable.icon_btn_back);
        headerBar.setFirstButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the launching intent back with the progress flag so the caller knows
                // whether to refresh this set's progress.
                Intent intent = getIntent();
                intent.putExtra(EXTRAS_UPDATE_FLASH_CARD_PROGRESS_REQUIRED, mUpdateFlashCardProgressRequired);
                setResult(RESULT_OK, intent);
                quitTestWithAds();
            }
        });
        // The alarm tooltip shows once: when "TTalarm" is false it is shown and the key is set.
        // Its anchor x is the screen width minus 80 px (1080 px wide gives 1000) and y is 70 dp
        // converted to pixels.
        if (!StorageManager.getBooleanValue(this, "TTalarm", false)) {
            int[] posiXY = new int[2];
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            posiXY[0] = width - 80;
            posiXY[1] = (int) AppUtil.dipToPixels(this, 70);

            DialogUtil.showTooltip(this, getResources().getString(R.string.tool_tip_alarm), posiXY);
            StorageManager.setBooleanValue(this, "TTalarm", true);
        }

    }

    @Override
    public void onBackPressed() {
        // Same result as the header back button, so the caller refreshes changed progress.
        Intent intent = getIntent();
        intent.putExtra(EXTRAS_UPDATE_FLASH_CARD_PROGRESS_REQUIRED, mUpdateFlashCardProgressRequired);
        setResult(RESULT_OK, intent);
        quitTestWithAds();
    }

    private void initMainView() {
        // Both alarm adapters are built once here with the application context and shared by the
        // dialogs. Times show without zero padding or a suffix at first, so 7 and 0 display as
        // "7:0".
        adapter = new SettingAlarmAdapter(this.getApplicationContext());

        adapter.setTimes(timesInDay + "");
        adapter.setStartTime(hourStart + ":" + minuteStart);
        adapter.setEndTime(hourEnd + ":" + minuteEnd);
        // R.drawable.v marks an option as on; 0 shows no mark.
        adapter.setImageSpelling(isSpelling == true ? R.drawable.v : 0);
        adapter.setimgeVibrating(isVibration == true ? R.drawable.v : 0);

        adapterWeek = new SettingAlarmDayInWeekAdapter(this.getApplicationContext());

        adapterWeek.setImageMonday(isMonday == true ? R.drawable.v : 0);
        adapterWeek.setImgeTuesday(isTuesday == true ? R.drawable.v : 0);
        adapterWeek.setImageThusday(isThursday == true ? R.drawable.v : 0);
        adapterWeek.setImageWednesday(isWednesday == true ? R.drawable.v : 0);
        adapterWeek.setImageFriday(isFriday == true ? R.drawable.v : 0);
        adapterWeek.setImageSaturday(isSaturday == true ? R.drawable.v : 0);
        adapterWeek.setImageSunday(isSunday == true ? R.drawable.v : 0);

        View titleView = findViewById(R.id.enny_flash_card_set_detail_title);
        CircleImageView imageView = (CircleImageView) titleView.findViewById(R.id.flash_card_group_item_image_view);
        // Loads the set icon from the URL passed in the intent into the round image view.
        ImageLoader.getInstance().displayImage(mFlashCardSetIconUrl, imageView);

        TextView name = (TextView) titleView.findViewById(R.id.flash_card_group_item_title);
        name.setText(mFlashCardSet.getName());

        TextView card = (TextView) titleView.findViewById(R.id.flash_card_word_couting);
        card.setText(String.valueOf(mFlashCardSet.getToTalWord()));

        View progressContainer = titleView.findViewById(R.id.flash_card_group_item_progress_container);

        // Guests get no progress view: the container is hidden and
        // mFlashCardCurrentProgressTextView stays null, which is why onActivityResult also checks
        // isGuest before touching it.
        if (!Config.getInstance().isGuest()) {
            mFlashCardCurrentProgressTextView = (TextView) titleView.findViewById(R.id.flash_card_user_progress_text_view);
            mFlashCardCurrentProgressTextView.setText(Math.round(mFlashCardSet.getProgress()) + "%");
        } else {
            progressContainer.setVisibility(View.INVISIBLE);
        }

        mStudyBt = (Button) findViewById(R.id.flash_card_set_study_button);
        // Disabled until card data is loaded; readFlashCardOffline or the server response enables
        // it.
        mStudyBt.setEnabled(false);
        mStudyBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the study action with the group id before the access check, so it is
                // recorded even when the purchase screen opens instead.
                ApplicationController.sendAction("flashcard_study", mFlashCardGroupId);

                // Study, quiz and schedule share this access rule: a free group or a premium
                // account, otherwise the purchase screen.
                if (isFreeGroup || Config.getInstance().isPremium()) {
                    final Intent flashCardStudyIntent = new Intent(FlashCardSetDetailActivity.this, FlashCardStudyActivity.class);
                    flashCardStudyIntent.putExtra("extras_flash_card_set_name", mFlashCardSet.getName());
                    flashCardStudyIntent.putExtra("extras_flash_card_set_id", mFlashCardSet.getId());
                    flashCardStudyIntent.putExtra("extras_flash_card_set_json_string", mFlashCardJsonString);

                    // Media for a set lives in a folder named from "flashcardset_resources" and
                    // the set id; when that folder is missing the user is asked whether to
                    // download it first.
                    String folder = TextUtil.buildFileName("flashcardset_resources", mFlashCardSet.getId());
                    boolean resourceExists = ResourceManager.resourceExist(v.getContext(), folder);

                    if (!resourceExists) {
                        // Confirm downloads the media and then opens the study screen; cancel
                        // opens it straight away. The download callback opens the screen whatever
                        // its success value is.
                        DialogUtil.createAlertDialog(FlashCardSetDetailActivity.this, getResources().getString(R.string.dialog_title_confirmation), getResources().getString(R.string.lesson_download), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                downloadResource(new onDownloadedCallback() {
                                    @Override
                                    public void onDownloaded(boolean success) {
                                        // Request code 1; the study screen's progress comes back
                                        // through onActivityResult.
                                        startActivityForResult(flashCardStudyIntent, 1);
                                    }
                                });
                            }

                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivityForResult(flashCardStudyIntent, 1);
                            }
                        });
                    } else {
                        // Media already present, so the study screen opens without prompting.
                        startActivityForResult(flashCardStudyIntent, 1);
                    }

                } else {
                    showPremiumActivationScreen();
                }
            }
        });

        mQuizBt = (Button) findViewById(R.id.flash_card_set_quiz_button);
        mQuizBt.setEnabled(false); // The button will remain disabled until study data loaded
        mQuizBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logs the quiz action with the group id before the access check.
                ApplicationController.sendAction("flashcard_quiz", mFlashCardGroupId);

                if (isFreeGroup || Config.getInstance().isPremium()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extras_flash_card_quiz_mode", true);
                    // The quiz gets the same JSON string as the study screen and is started
                    // without a result, so a quiz never updates the progress shown here.
                    bundle.putString("extras_flash_card_quiz_questions", mFlashCardJsonString);
                    Intent quizIntent = new Intent(FlashCardSetDetailActivity.this, TestingActivity.class);
                    quizIntent.putExtras(bundle);
                    startActivity(quizIntent);
                } else {
                    showPremiumActivationScreen();
                }

            }
        });

        mScheduleBt = (Button) findViewById(R.id.flash_card_set_schedule_button);
        // Disabled until card data loads, because scheduling reads the saved card file.
        mScheduleBt.setEnabled(false);

        // The button's colour and text reflect the stored per-set flag: red "scheduled" when set,
        // green "start schedule" otherwise.
        if (addVo) {
            mScheduleBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_button_red));
            mScheduleBt.setText(getString(R.string.flashcard_scheduled));
        } else {
            mScheduleBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_button_green));
            mScheduleBt.setText(getString(R.string.flashcard_start_schedule));
        }

        mScheduleBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The "TTaddVo" key is set to true on every tap, whether or not the user has
                // access.
                StorageManager.setBooleanValue(v.getContext(), "TTaddVo", true);
                if (isFreeGroup || Config.getInstance().isPremium()) {
                    // The toggle is saved before the alarm list is changed, and undone below when
                    // the words do not fit.
                    addVo = !addVo;
                    StorageManager.setBooleanValue(v.getContext(), mFlashCardSet.getId(), addVo);
                    // Turning scheduling off shows a toast with the set's word count, resets the
                    // button to green, then removes entries card by card.
                    if (!addVo) {
                        Toast.makeText(v.getContext(), getString(R.string.remove_vocabulary_start) + " " + mFlashCardSet.getToTalWord() + " " + getString(R.string.remove_vocabulary_end), Toast.LENGTH_LONG).show();
                        ApplicationController.sendAction("flashcard_schedule_end", mFlashCardGroupId);
                        mScheduleBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_button_green));
                        mScheduleBt.setText(getString(R.string.flashcard_start_schedule));

                        // Removes alarm entries by card id for every card in the saved list.
                        flashCards = readFlashCardOffline();
                        for (FlashCard flashCard : flashCards) {
                            // Each card's entry is looked up by card id and deleted one at a time.
                            DatabaseMng.deleteAlarmVocabulary(DatabaseMng.getAlarmVocabularyBymId(flashCard.getId()));
                        }
                    } else {
                        // Turning scheduling on shows its toast and switches the button to red
                        // before the capacity check; the else branch below reverts both when the
                        // cards do not fit.
                        Toast.makeText(v.getContext(), getString(R.string.add_vocabulary_start) + " " + mFlashCardSet.getToTalWord() + " " + getString(R.string.add_vocabulary_end), Toast.LENGTH_LONG).show();
                        ApplicationController.sendAction("flashcard_schedule_start", mFlashCardGroupId);

                        mScheduleBt.setText(getString(R.string.flashcard_scheduled));
                        mScheduleBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_button_red));


                        // The saved file is read again so the card list matches what is stored;
                        // this also refreshes mFlashCardJsonString.
                        flashCards = readFlashCardOffline();

                        // The alarm table holds at most 100 entries in total. For example, 80
                        // stored plus 25 new is 105, so nothing is added and the toast reports 20
                        // free places.
                        if (DatabaseMng.getCountAllVocabulary() + flashCards.size() <= 100) {

                            for (FlashCard flashCard : flashCards) {
                                AlarmVocabulary alarmVocabulary = new AlarmVocabulary();
                                // Each entry records the owning set id and the card id, plus a
                                // copy of every card field the alarm needs, so it does not depend
                                // on the card file.
                                alarmVocabulary.setFlashCardScheduledIds(mFlashCardSet.getId());
                                alarmVocabulary.setmId(flashCard.getId());
                                alarmVocabulary.setmWord(flashCard.getWord());
                                alarmVocabulary.setmDefinition(flashCard.getDefinition());
                                alarmVocabulary.setmSupportMeaning(flashCard.getSupportMeaning());
                                alarmVocabulary.setmSentence(flashCard.getSentence());
                                alarmVocabulary.setmImage(flashCard.getImage());
                                alarmVocabulary.setmAudio(flashCard.getAudio());
                                alarmVocabulary.setmSynonyms(flashCard.getSynonyms());
                                alarmVocabulary.setmAntonyms(flashCard.getAntonyms());
                                alarmVocabulary.setmPronunciation(flashCard.getPronunciation());
                                alarmVocabulary.setmWordType(flashCard.getWordType());

                                alarmVocabularys.add(alarmVocabulary);

                                DatabaseMng.saveAlarmVocabulary(alarmVocabulary);
                            }
                            // Called once after all new entries are saved, using the activity's
                            // context from the clicked view.
                            LocalNotification.Alarm(v.getContext());

                        } else {
                            // Nothing was added, so the set goes back to unscheduled.
                            addVo = false;
                            StorageManager.setBooleanValue(v.getContext(), mFlashCardSet.getId(), addVo);
                            mScheduleBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_button_green));
                            mScheduleBt.setText(getString(R.string.flashcard_start_schedule));
                            // The remaining room is 100 minus the current stored count, appended
                            // right after the fixed text.
                            Toast.makeText(v.getContext(), "Your list alarm vocabulary only can add" + (100 - DatabaseMng.getCountAllVocabulary()), Toast.LENGTH_LONG).show();
                        }

                    }
                } else {
                    showPremiumActivationScreen();
                }

            }
        });

        /**
         * Init flash card list view
         */
        mFlashCardSetDetailLoadingBar = (ProgressBar) findViewById(R.id.flash_card_set_details_loading_bar);
        // The card list area and the premium notice sit side by side; only one is visible in each
        // branch below.
        final View viewable = findViewById(R.id.flash_card_set_detail_viewable);
        final View premiumRequired = findViewById(R.id.flash_card_set_detail_premium_required);

        if (isFreeGroup || Config.getInstance().isPremium()) {
            /**If open with free flash card group, or user did registered premium perform stuff below**/
            premiumRequired.setVisibility(View.GONE);

            // Local data is tried first. An empty list means no saved file, an empty file or
            // unparsable JSON, and any of these falls back to the server.
            flashCards = readFlashCardOffline();
            if (flashCards != null && flashCards.size() > 0) {
                setFlashCardListView(flashCards);
            } else {
                // load from server
                loadFlashCardsFromServer();
            }
        } else {
            /**If open with paid flash card group, and user did not registered premium, so: **/
            mFlashCardSetDetailLoadingBar.setVisibility(View.GONE);
            // A paid group without premium hides the spinner and the list and shows only the
            // premium notice with its purchase button.
            viewable.setVisibility(View.GONE);

            Button premiumActivationButton = (Button) findViewById(R.id.flash_card_required_premium_button);
            premiumActivationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPremiumActivationScreen();
                }
            });
        }

    }

    /**
     * Start time picker callback. It stores the hour and minute in fields only; they reach storage
     * when the main alarm dialog's close button runs. The hour stays 24-hour with a suffix added,
     * so 13 and 5 display as "13:5 PM".
     */
    private TimePickerDialog.OnTimeSetListener startTimePickerListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int h, int m) {
            hourStart = h;
            minuteStart = m;


            Calendar datetime = Calendar.getInstance();
            datetime.set(Calendar.HOUR_OF_DAY, hourStart);
            datetime.set(Calendar.MINUTE, minuteStart);

            // Calendar derives AM_PM from HOUR_OF_DAY: hours 0 to 11 give AM and 12 to 23 give PM.
            if (datetime.get(Calendar.AM_PM) == Calendar.AM) {
                apm = "AM";
            } else if (datetime.get(Calendar.AM_PM) == Calendar.PM) {
                apm = "PM";
            }

            adapter.setStartTime(hourStart + ":" + minuteStart + " " + apm);
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * End time picker callback; it follows the same rules as the start picker but writes hourEnd
     * and minuteEnd and the adapter's end time.
     */
    private TimePickerDialog.OnTimeSetListener endTimePickerListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int h, int m) {
            hourEnd = h;
            minuteEnd = m;

            Calendar datetime = Calendar.getInstance();
            datetime.set(Calendar.HOUR_OF_DAY, hourEnd);
            datetime.set(Calendar.MINUTE, minuteEnd);
            if (datetime.get(Calendar.AM_PM) == Calendar.AM) {
                apm = "AM";
            } else if (datetime.get(Calendar.AM_PM) == Calendar.PM) {
                apm = "PM";
            }

            adapter.setEndTime(hourEnd + ":" + minuteEnd + " " + apm);
            adapter.notifyDataSetChanged();


        }
    };

    /**
     * The main alarm dialog is built on first use and reused until its close button dismisses it
     * and clears the field. The stored "ItemSetting" position is read after the creation check, so
     * it only reaches a dialog built on a later call.
     */
    private void showSettingAlarmDialog(final Context context) {
        if (mAlarmSettingDialog == null) {
            mAlarmSettingDialog = CustomDialog.createSettingAlarm(adapter, context, mCurrentSelectedItemAlarmSetting, mAlarmSettingClickListener);
        }
        mCurrentSelectedItemAlarmSetting = StorageManager.getIntValue(context, "ItemSetting", 1);

        HeaderBar headerBar = mAlarmSettingDialog.getHeaderBar();
        headerBar.setTitleContent(context.getString(R.string.alarm_setting_title_dialog));
        headerBar.setFirstButtonView(R.drawable.icon_btn_close);
        headerBar.setFirstButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog is where every alarm field is written to storage and
                // LocalNotification.Alarm runs; the pickers and toggles only change fields.
                StorageManager.setIntValue(v.getContext(), "times", timesInDay);
                StorageManager.setIntValue(v.getContext(), "startTimeHour", hourStart);
                StorageManager.setIntValue(v.getContext(), "startTimeMinute", minuteStart);
                StorageManager.setIntValue(v.getContext(), "endTimeHour", hourEnd);
                StorageManager.setIntValue(v.getContext(), "endTimeMinute", minuteEnd);
                StorageManager.setBooleanValue(v.getContext(), "isSpelling", isSpelling);
                StorageManager.setBooleanValue(v.getContext(), "isVibrating", isVibration);
                StorageManager.setBooleanValue(v.getContext(), "isMonday", isMonday);
                StorageManager.setBooleanValue(v.getContext(), "isTuesday", isTuesday);
                StorageManager.setBooleanValue(v.getContext(), "isWednesday", isWednesday);
                StorageManager.setBooleanValue(v.getContext(), "isThursday", isThursday);
                StorageManager.setBooleanValue(v.getContext(), "isFriday", isFriday);
                StorageManager.setBooleanValue(v.getContext(), "isSaturday", isSaturday);
                StorageManager.setBooleanValue(v.getContext(), "isSunday", isSunday);
                LocalNotification.Alarm(v.getContext());

                mAlarmSettingDialog.dismiss();
                // Cleared so the next open builds a fresh dialog from the current adapter state.
                mAlarmSettingDialog = null;

            }
        });

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(mAlarmSettingDialog.getWindow().getAttributes());
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // The dialog width is 80 percent of the screen width in integer pixels, so 1080 gives 864.
        // The attributes are applied after show().
        layoutParams.width = width * 80 / 100;
        // A tap outside does not dismiss the dialog, which keeps the close button (and its save)
        // as the way out by touch.
        mAlarmSettingDialog.setCanceledOnTouchOutside(false);
        mAlarmSettingDialog.show();
        mAlarmSettingDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Managed dialogs requested through showDialog. The activity creates one picker per id and
     * reuses it, so later openings keep the picker's own time instead of re-reading the fields.
     * The final false selects a 12-hour picker.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case START_TIME_DIALOG_ID:
                return new TimePickerDialog(this, startTimePickerListener, hourStart, minuteStart, false);
            case END_TIME_DIALOG_ID:
                return new TimePickerDialog(this, endTimePickerListener, hourEnd, minuteEnd, false);

        }
        // Ids other than the two picker ids produce no dialog.
        return null;
    }

    private void showSettingAlarmTimesinDayDialog(Context context) {

        // The stored position is read before the dialog is built here, but creation does not take
        // it, so it only updates the field.
        mCurrentSelectedItemAlarmSettingTimesInDay = StorageManager.getIntValue(context, "ItemSettingTimesInDay", 1);
        if (mTimesInDayDialog == null) {
            mTimesInDayDialog = CustomDialog.createSettingAlarmTimesInDay(context, mAlarmSettingTimesInDayClickListener);
        }
        HeaderBar headerBar = mTimesInDayDialog.getHeaderBar();
        headerBar.setTitleContent(context.getString(R.string.alarm_setting_title_dialog_times_in_day));
        headerBar.setFirstButtonView(R.drawable.icon_btn_close);
        headerBar.setFirstButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only dismisses the dialog; the chosen count was already stored by the item
                // listener.
                mTimesInDayDialog.dismiss();
                mTimesInDayDialog = null;

            }
        });

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(mTimesInDayDialog.getWindow().getAttributes());
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        layoutParams.width = width * 80 / 100;
        mTimesInDayDialog.show();
        mTimesInDayDialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * The day dialog uses the same create-once pattern; its close button only dismisses, because
     * each day toggle already updates fields and the adapter.
     */
    private void showSettingAlarmDayInWeekDialog(Context context) {
        if (mDayInWeekDialog == null) {
            mDayInWeekDialog = CustomDialog.createSettingDayInWeek(adapterWeek, context, mCurrentSelectedItemAlarmSettingDayInWeek, mAlarmSettingDayInWeekClickListener);
        }
        mCurrentSelectedItemAlarmSettingDayInWeek = StorageManager.getIntValue(context, "ItemSettingDayInWeek", 1);
        HeaderBar headerBar = mDayInWeekDialog.getHeaderBar();
        headerBar.setTitleContent(context.getString(R.string.alarm_setting_day_in_week_item));
        headerBar.setFirstButtonView(R.drawable.icon_btn_close);
        headerBar.setFirstButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDayInWeekDialog.dismiss();
                mDayInWeekDialog = null;

            }
        });

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(mDayInWeekDialog.getWindow().getAttributes());
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        layoutParams.width = width * 80 / 100;
        mDayInWeekDialog.show();
        mDayInWeekDialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * Row position i selects i + 1, and the alarms per day become 5 × (i + 1): row 0 gives 5 and
     * row 2 gives 15. The choice is stored as a string under "ItemSettingTimesInDay" and the
     * dialog closes. Dismissing here leaves the field set, so a later open reuses the same dialog.
     */
    private AdapterView.OnItemClickListener mAlarmSettingTimesInDayClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            mCurrentSelectedItemAlarmSettingTimesInDay = i + 1;
            StorageManager.setValue(view.getContext(), "ItemSettingTimesInDay", String.valueOf(mCurrentSelectedItemAlarmSettingTimesInDay));

            switch (mCurrentSelectedItemAlarmSettingTimesInDay) {
                case 1:
                    adapter.setTimes("5");
                    timesInDay = 5;
                    mTimesInDayDialog.dismiss();
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    adapter.setTimes("10");
                    timesInDay = 10;
                    mTimesInDayDialog.dismiss();
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    adapter.setTimes("15");
                    timesInDay = 15;
                    mTimesInDayDialog.dismiss();
                    adapter.notifyDataSetChanged();
                    break;
                case 4:
                    adapter.setTimes("20");
                    timesInDay = 20;
                    mTimesInDayDialog.dismiss();
                    adapter.notifyDataSetChanged();
                    break;
                case 5:
                    adapter.setTimes("25");
                    timesInDay = 25;
                    mTimesInDayDialog.dismiss();
                    adapter.notifyDataSetChanged();
                    break;
                case 6:
                    adapter.setTimes("30");
                    timesInDay = 30;
                    mTimesInDayDialog.dismiss();
                    adapter.notifyDataSetChanged();
                    break;

            }

        }
    };

    /**
     * Each row toggles one day, with 1 for Monday through 7 for Sunday, and refreshes its check
     * mark. The dialog stays open so several days can be changed in one visit.
     */
    private AdapterView.OnItemClickListener mAlarmSettingDayInWeekClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            mCurrentSelectedItemAlarmSettingDayInWeek = i + 1;
            StorageManager.setValue(view.getContext(), "ItemSettingDayInWeek", String.valueOf(mCurrentSelectedItemAlarmSettingDayInWeek));

            switch (mCurrentSelectedItemAlarmSettingDayInWeek) {
                case 1:
                    isMonday = !isMonday;
                    if (isMonday) {
                        adapterWeek.setImageMonday(R.drawable.v);
                        adapterWeek.notifyDataSetChanged();
                    } else {
                        adapterWeek.setImageMonday(0);
                        adapterWeek.notifyDataSetChanged();
                    }
                    break;

                case 2:
                    isTuesday = !isTuesday;
                    if (isTuesday) {
                        adapterWeek.setImgeTuesday(R.drawable.v);
                        adapterWeek.notifyDataSetChanged();
                    } else {
                        adapterWeek.setImgeTuesday(0);
                        adapterWeek.notifyDataSetChanged();
                    }
                    break;

                case 3:
                    isWednesday = !isWednesday;
                    if (isWednesday) {
                        adapterWeek.setImageWednesday(R.drawable.v);
                        adapterWeek.notifyDataSetChanged();
                    } else {
                        adapterWeek.setImageWednesday(0);
                        adapterWeek.notifyDataSetChanged();
                    }

                    break;
                case 4:
                    isThursday = !isThursday;
                    if (isThursday) {
                        adapterWeek.setImageThusday(R.drawable.v);
                        adapterWeek.notifyDataSetChanged();
                    } else {
                        adapterWeek.setImageThusday(0);
                        adapterWeek.notifyDataSetChanged();
                    }
                    break;
                case 5:
                    isFriday = !isFriday;
                    if (isFriday) {
                        adapterWeek.setImageFriday(R.drawable.v);
                        adapterWeek.notifyDataSetChanged();
                    } else {
                        adapterWeek.setImageFriday(0);
                        adapterWeek.notifyDataSetChanged();
                    }
                    break;
                case 6:
                    isSaturday = !isSaturday;
                    if (isSaturday) {
                        adapterWeek.setImageSaturday(R.drawable.v);
                        adapterWeek.notifyDataSetChanged();
                    } else {
                        adapterWeek.setImageSaturday(0);
                        adapterWeek.notifyDataSetChanged();
                    }
                    break;

                case 7:
                    isSunday = !isSunday;
                    if (isSunday) {
                        adapterWeek.setImageSunday(R.drawable.v);
                        adapterWeek.notifyDataSetChanged();
                    } else {
                        adapterWeek.setImageSunday(0);
                        adapterWeek.notifyDataSetChanged();
                    }
                    break;

            }

        }
    };

    /**
     * Rows map in order to: times per day dialog, start time picker, end time picker, spelling
     * toggle, vibration toggle, and day of week dialog. Any other position does nothing beyond
     * being stored under "ItemSetting".
     */
    private AdapterView.OnItemClickListener mAlarmSettingClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            mCurrentSelectedItemAlarmSetting = i + 1;
            StorageManager.setValue(view.getContext(), "ItemSetting", String.valueOf(mCurrentSelectedItemAlarmSetting));

            switch (mCurrentSelectedItemAlarmSetting) {
                case 1:
                    showSettingAlarmTimesinDayDialog(FlashCardSetDetailActivity.this);
                    break;
                case 2:
                    showDialog(START_TIME_DIALOG_ID);
                    break;
                case 3:
                    showDialog(END_TIME_DIALOG_ID);
                    break;
                case 4:
                    isSpelling = !isSpelling;
                    if (isSpelling) {
                        adapter.setImageSpelling(R.drawable.v);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.setImageSpelling(0);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 5:
                    isVibration = !isVibration;
                    if (isVibration) {
                        adapter.setimgeVibrating(R.drawable.v);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.setimgeVibrating(0);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 6:
                    showSettingAlarmDayInWeekDialog(FlashCardSetDetailActivity.this);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Cancels pending requests tagged "Flash Card Set" before sending a new one. It requests the
     * set by id with type "1" and the language id, and on a response switches to the UI thread to
     * use the result.
     */
    private void loadFlashCardsFromServer() {
        ApplicationController.getInstance().cancelPendingRequests("Flash Card Set");
        Map<String, String> params = new HashMap<>();
        params.put("id", mFlashCardSet.getId());
        params.put("type", "1");
        params.put("language_id", String.valueOf(mLanguageId));

        API.GetFlashCardSet(params, new API.BaseAPICallback<APIResponse.GetFlashCardSetResponse>(this) {
            @Override
            public void onResponse(final APIResponse.GetFlashCardSetResponse response) {
                super.onResponse(response);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response JSON is kept as the shared card data, the buttons are
                        // enabled, and an encoded copy is saved so the next open reads it locally.
                        mFlashCardJsonString = response.responseJson;
                        mQuizBt.setEnabled(true);
                        mScheduleBt.setEnabled(true);
                        mStudyBt.setEnabled(true);
                        saveFlashCardOffline(response.responseJson);
                        setFlashCardListView(response.flashCards);
                    }
                });

            }
        });
    }

    /**
     * Hides the spinner and gives the list a fresh adapter each call, replacing any earlier list
     * contents.
     */
    private void setFlashCardListView(ArrayList<FlashCard> flashcards) {
        mFlashCardSetDetailLoadingBar.setVisibility(View.INVISIBLE);
        ListView flashCardListView = (ListView) findViewById(R.id.flash_card_set_details_list_view);
        flashCardListView.setAdapter(new FlashCardListAdapter(this, flashcards));
    }

    private void saveFlashCardOffline(String flashCardJson) {
        // The text is encoded with Cipher before writing. It uses the same two file names that
        // readFlashCardOffline builds: one without and one with the language id.
        ResourceManager.writeTextFile(this, TextUtil.buildFileName(
                "flashcard",
                mFlashCardGroupId,
                mFlashCardSet.getId()), TextUtil.buildFileName(
                "flashcard",
                mFlashCardGroupId,
                mFlashCardSet.getId(),
                mLanguageId
        ), Cipher.encode(flashCardJson));
    }

    /**
     * Builds both possible file names, decodes the stored text into mFlashCardJsonString, and
     * parses its "flashcards" array into cards. It returns an empty list when nothing is stored or
     * parsing throws JSONException.
     */
    private ArrayList<FlashCard> readFlashCardOffline() {
        String flashCardFilePath = TextUtil.buildFileName(
                "flashcard",
                mFlashCardGroupId,
                mFlashCardSet.getId()
        );
        String oldFlashCardFilePath = TextUtil.buildFileName(
                "flashcard",
                mFlashCardGroupId,
                mFlashCardSet.getId(),
                mLanguageId
        );
        mFlashCardJsonString = Cipher.decode(ResourceManager.readTextFile(this, flashCardFilePath, oldFlashCardFilePath));
        ArrayList<FlashCard> flashcards = new ArrayList<>();
        if (!TextUtil.isEmpty(mFlashCardJsonString)) {
            try {
                JSONArray flashCardJsonArray = new JSONObject(mFlashCardJsonString).optJSONArray("flashcards");
                for (int i = 0; i < flashCardJsonArray.length(); i++) {
                    JSONObject flashCardJson = flashCardJsonArray.optJSONObject(i);
                    FlashCard flashcard = FlashCard.parseFromJson(flashCardJson);
                    flashcards.add(flashcard);
                }

                // The buttons are enabled only after the whole array has been parsed; a JSON
                // failure leaves them as they were.
                mQuizBt.setEnabled(true);
                mScheduleBt.setEnabled(true);
                mStudyBt.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return flashcards;
    }

    private void showPremiumActivationScreen() {
        // Opens the purchase screen without a result; access is checked again on the next button
        // tap.
        Intent intent = new Intent(FlashCardSetDetailActivity.this, PurchaseActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a signed-in user's progress is updated. A study screen closed without a result
        // brings no data.
        if (data != null && data.getExtras().containsKey("extras_flash_card_current_progress") && !Config.getInstance().isGuest()) {
            float flashCardProgress = data.getFloatExtra("extras_flash_card_current_progress", 0);
            // Progress only ever rises here. With a stored 40 and a returned 55.3, the text shows
            // "55%", 55.3 is posted and stored; a returned 30 changes nothing.
            if (flashCardProgress > mFlashCardSet.getProgress()) {
                mFlashCardCurrentProgressTextView.setText(Math.round(flashCardProgress) + "%");
                final Map<String, String> params = new HashMap<String, String>();
                params.put("id", mFlashCardSet.getId());
                params.put("type", "1");
                params.put("progress", String.valueOf(flashCardProgress));
                // The post uses the base callback with no overrides, so this screen does not react
                // to the reply.
                API.PostFlashCardProgress(params, new API.BaseAPICallback<APIResponse.PostFlashCardProgressResponse>(FlashCardSetDetailActivity.this) {
                });

                mFlashCardSet.updateProgress(flashCardProgress);

                // Tells the caller through the result intent that this set's progress changed.
                mUpdateFlashCardProgressRequired = true;
            }
        }
    }

    private void downloadResource(final onDownloadedCallback cb) {
        // Cleared first so pairs from an earlier download are not fetched again.
        mDownloadingResources.clear();

        try {
            // Same folder name the study button checks for, so a finished download makes later
            // taps skip the prompt.
            String folder = TextUtil.buildFileName("flashcardset_resources", mFlashCardSet.getId());
            JSONObject mainObj = new JSONObject(mFlashCardJsonString);
            JSONArray flashCardsJsonArray = mainObj.optJSONArray("flashcards");
            for (int i = 0; i < flashCardsJsonArray.length(); i++) {
                JSONObject flashCardJsonObject = flashCardsJsonArray.optJSONObject(i);

                // Null array items are skipped. A card with an empty "audio" or "image" value gets
                // no file for that media.
                if (flashCardJsonObject != null) {
                    String cardId = flashCardJsonObject.optString("id");
                    String audioUrl = flashCardJsonObject.optString("audio");
                    String imgUrl = flashCardJsonObject.optString("image");

                    if (!TextUtil.isEmpty(audioUrl)) {
                        // Audio path per card inside the set folder: card id 12 gives a file named
                        // from "flashcard_audio_12" with ".mp3"; images use "flashcard_img_" with
                        // ".jpg".
                        String audioFileName = ResourceManager.buildFilePath(this, folder, "flashcard_audio_" + cardId, ".mp3");
                        KeyValuePair<String, String> audioSrc = new KeyValuePair<String, String>(audioUrl, audioFileName);
                        mDownloadingResources.add(audioSrc);
                    }

                    if (!TextUtil.isEmpty(imgUrl)) {
                        String imgFileName = ResourceManager.buildFilePath(this, folder, "flashcard_img_" + cardId, ".jpg");
                        KeyValuePair<String, String> imgSrc = new KeyValuePair<String, String>(imgUrl, imgFileName);
                        mDownloadingResources.add(imgSrc);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error the callback gets false, and no progress dialog or download is
            // started.
            if (cb != null) {
                cb.onDownloaded(false);
            }
            return;
        }

        mDownloadingProgressDialog = new ProgressDialog(this);
        // The user cannot cancel the progress dialog; only onFinish dismisses it.
        mDownloadingProgressDialog.setCancelable(false);
        mDownloadingProgressDialog.setCanceledOnTouchOutside(false);
        mDownloadingProgressDialog.setMessage("Downloading ... 0%");
        mDownloadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadingProgressDialog.setProgress(0);
        mDownloadingProgressDialog.setMax(100);
        mDownloadingProgressDialog.show();

        Downloader downloader = new Downloader(this, mDownloadingResources, new Downloader.OnDownloadTaskListener() {
            @Override
            public void onFinish() {
                mDownloadingProgressDialog.dismiss();
                Toast.makeText(FlashCardSetDetailActivity.this, getResources().getString(R.string.offline_test_resource_succeeded), Toast.LENGTH_SHORT).show();
                if (cb != null) {
                    cb.onDownloaded(true);
                }
            }

            @Override
            public void onProgress(int progress) {
                // The Downloader reports a percentage from 0 to 100, which matches the setMax(100)
                // above.
                mDownloadingProgressDialog.setMessage("Downloading ... " + progress + "%");
                mDownloadingProgressDialog.setProgress(progress);
            }
        });

        // The dialog is already showing when the Downloader starts processing the collected pairs.
        downloader.execute();
    }

    private void quitTestWithAds() {
        // Only finishes the activity; both back paths set the result before calling it.
        finish();
    }

    /**
     * Download completion callback: true after the Downloader finishes, false when the card JSON
     * fails to parse.
     */
    private interface onDownloadedCallback {
        void onDownloaded(boolean success);
    }

}
