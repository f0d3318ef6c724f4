/*
 * Runs one timed test session: questions come from flashcard JSON passed in the intent, from a
 * ciphered local file, or from one of two API calls, and each path fills mData before initMainView
 * shows the first question. The Next button alternates between grading the current question, which
 * records a QuestionResult into mTestResult and reveals any tape script, and moving
 * mCurrentQuestionNumber forward. After the last question is graded, the next press works out the
 * elapsed minutes and hands the TestingResult to TestingResultActivity. Header buttons look up a
 * discussion thread or open the note editor, and the note it returns is written back onto the
 * current Question. mData, mCurrentQuestionNumber and mTestResult are shared by the button
 * handlers and the view builders, so the views and mTestResult must exist before any load path
 * calls initMainView.
 */
package com.syrovel.enny.ui.activity.testing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.common.Cipher;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.model.flashcard.FlashCard;
import com.syrovel.enny.model.quiz.Practice;
import com.syrovel.enny.model.quiz.Question;
import com.syrovel.enny.model.quiz.QuestionResult;
import com.syrovel.enny.model.quiz.TestingResult;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.storage.ResourceManager;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.discussion.DiscussionCreateNewFragmentActivity;
import com.syrovel.enny.ui.activity.discussion.DiscussionDetailFragmentActivity;
import com.syrovel.enny.ui.activity.practice.NoteEditActivity;
import com.syrovel.enny.ui.component.AnswerSelectionGroupView;
import com.syrovel.enny.ui.component.HeaderBar;
import com.syrovel.enny.util.AppUtil;
import com.syrovel.enny.util.DialogUtil;
import com.syrovel.enny.util.TestingUtil;
import com.syrovel.enny.util.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launched through the two static starters below, or through an intent carrying the flashcard
 * extras, which neither starter sets.
 */
public class TestingActivity extends FragmentActivity {

    /**
     * Never reassigned, so the discussion-create screen opened on a 404 always receives true for
     * the testing-screen extra.
     */
    private boolean mFromTestingScreen = true;
    /**
     * Keys read back in onCreate, each with its own default when absent.
     */
    public static final String EXTRAS_PRACTICE_ID = "extras_practice_id";
    public static final String EXTRAS_PRACTICE_LEVEL = "extras_practice_level";
    public static final String EXTRAS_PRACTICE_TYPE = "extras_practice_type";
    public static final String EXTRAS_NEXT_PRACTICE_ID = "extras_next_practice_id";
    public static final String EXTRAS_FROM_LESSON_DETAIL_SCREEN = "EXTRAS_FROM_LESSON_DETAIL_SCREEN";
    public static final String EXTRAS_QUESTION_ID = "EXTRAS_QUESTION_ID";

    /**
     * The mode flag is read as a boolean; the questions extra is a JSON string whose "flashcards"
     * array is turned into questions in onCreate.
     */
    public static final String EXTRAS_FLASH_CARD_QUIZ_MODE = "extras_flash_card_quiz_mode";
    public static final String EXTRAS_FLASH_CARD_QUIZ_QUESTIONS = "extras_flash_card_quiz_questions";


    /**
     * Shared with NoteEditActivity: the note is sent and read back on return, while the tip is
     * only sent.
     */
    public static final String EXTRAS_QUESTION_NOTE = "extras_question_note";
    public static final String EXTRAS_QUESTION_TIP = "extras_question_tip";



    /**
     * Sent to DiscussionCreateNewFragmentActivity together with the current question id when no
     * thread exists.
     */
    public static final String EXTRAS_FROM_TESTING_SCREEN = "EXTRAS_FROM_TESTING_SCREEN";

    /**
     * Matched in onActivityResult; the discussion screen is started with request code 0, which
     * that method ignores.
     */
    public static final int REQUEST_CODE_NOTEEDIT = 1;

    /**
     * Starter for level-based practice; it sets no lesson-detail flag, so onCreate reads false and
     * loadData takes the branch whose file name and API request both include the level.
     */
    public static void startTestingActivity(Context context, int practiceId,
                                            int practiceLevel, int practiceType, int nextPracticeId){
        Intent intent = new Intent(context, TestingActivity.class);
        Bundle extras = new Bundle();
        extras.putInt(EXTRAS_PRACTICE_ID, practiceId);
        extras.putInt(EXTRAS_PRACTICE_LEVEL, practiceLevel);
        extras.putInt(EXTRAS_PRACTICE_TYPE, practiceType);
        extras.putInt(EXTRAS_NEXT_PRACTICE_ID, nextPracticeId);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Starter for the lesson-detail path; without level or next-practice extras onCreate falls
     * back to level 1 and next id -1, and the Boolean is unboxed by putBoolean, so it must not be
     * null.
     */
    public static void startTestingActivity(Context context, int practiceId, int practiceType, Boolean isFromLessonDetailScreen){
        Intent intent = new Intent(context, TestingActivity.class);
        Bundle extras = new Bundle();
        extras.putInt(EXTRAS_PRACTICE_ID, practiceId);
        extras.putInt(EXTRAS_PRACTICE_TYPE, practiceType);
        extras.putBoolean(EXTRAS_FROM_LESSON_DETAIL_SCREEN, isFromLessonDetailScreen);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Returns from the note editor land here; the note is stored on the question at the current
     * index, which cannot change while the editor is in front because only the Next button
     * advances it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_NOTEEDIT){
            if (resultCode == Activity.RESULT_OK && data != null) {
                String note = data.getStringExtra(EXTRAS_QUESTION_NOTE);
                mData.get(mCurrentQuestionNumber).setNoteContent(note);
            }
        }
    }


    /**
     * View references are found in onCreate and initHeaderBarView and read by the load and grading
     * methods.
     */
    private HeaderBar mHeaderBarView;
    private Button mNextButton;

    private ScrollView mQuestionContentScrollView;
    private ScrollView mAnswerSectionScrollView;
    private LinearLayout mQuestionContentView;
    private LinearLayout mAnswerSelectionContentView;
    private TextView mTapeScriptView;

    /**
     * False means the next press grades the current question; true means it advances. It flips on
     * every press except the one that ends the test.
     */
    private boolean mIsAlreadyAnswered;

    /**
     * Starts as an empty list but is replaced wholesale by the online callbacks, so other code
     * must read the field rather than keep a reference to the list.
     */
    private ArrayList<Question> mData = new ArrayList<>();
    private int mCurrentQuestionNumber = 0;
    /**
     * Updated each time a question is shown; the discussion lookup and the discussion-create
     * screens send this id.
     */
    private String mCurrentQuestionId;
    private Boolean mFromLessonDetailActivity = false;
    /**
     * True only when questions came from a local file; passed to the TestingUtil content builders
     * for photo and listening questions.
     */
    private boolean mOfflineMode = false;
    private boolean mFlashCardQuizMode = false;

    /**
     * Created in onCreate only after validation passes, so it stays null when the activity stops
     * at an error dialog.
     */
    private TestingResult mTestResult;
    /**
     * Set in initMainView, so download and parsing time is not counted in the test time.
     */
    private long mStartCountingTime;

    /**
     * One callback object is shared by every press of the discussion button; success opens the
     * thread screen, 400 sends guests to login and others to the create screen, and 404 opens the
     * create screen directly. Other error codes only reach the base handler.
     */
    private API.BaseAPICallback<APIResponse.GetThreadDetailResponse> mGetThreadDetailCallback =
            new API.BaseAPICallback<APIResponse.GetThreadDetailResponse>(TestingActivity.this){
        @Override
        public void onResponse(final APIResponse.GetThreadDetailResponse response) {
            super.onResponse(response);
            // Both handlers post their work through runOnUIThread before starting activities or
            // showing dialogs.
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    ApplicationController.sendAction("question_open_thread", null);
                    Intent intent = new Intent(TestingActivity.this, DiscussionDetailFragmentActivity.class);
                    // The detail screen receives the whole thread object as well as its id.
                    intent.putExtra("EXTRAS_THREAD_DETAIL", response.thread);
                    intent.putExtra("EXTRAS_THREAD_ID", response.thread.getId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public void onError(final int errorCode, String message) {
            super.onError(errorCode, message);
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // A 400 reply checks the guest flag first, so a guest never reaches the create
                    // screen from this branch.
                    if(errorCode == 400){
                        if (Config.getInstance().isGuest()) {
                            AppUtil.showLoginRequiringDialog(TestingActivity.this);
                        }
                        else{
                            //start DiscussionCreateNew
                            DiscussionCreateNewFragmentActivity.startFromTesting(TestingActivity.this, mCurrentQuestionId);
                        }
                    }
                    // The 404 path builds its own intent with the question id and the testing flag
                    // and starts it for a result, unlike the 400 path, which uses
                    // startFromTesting.
                    if (errorCode == 404){
                        //start DiscussionCreateNew
                        Intent intent = new Intent(TestingActivity.this, DiscussionCreateNewFragmentActivity.class);
                        intent.putExtra(EXTRAS_QUESTION_ID, mCurrentQuestionId);
                        intent.putExtra(EXTRAS_FROM_TESTING_SCREEN, mFromTestingScreen);
                        startActivityForResult(intent, 0);
                    }
                }
            });
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enny_testing_activity);

        // Assumes the intent carries extras; both static starters always attach a bundle.
        Bundle extras = getIntent().getExtras();
        // A missing id becomes 0, which the check below treats as invalid outside flashcard mode.
        int practiceId = (extras.containsKey(EXTRAS_PRACTICE_ID)) ? extras.getInt(EXTRAS_PRACTICE_ID, 0) : 0;
        // UNKNOWN is the default so that a missing type also triggers the error dialog outside
        // flashcard mode.
        int practiceType = extras.getInt(EXTRAS_PRACTICE_TYPE, Practice.PracticeTypicalType.UNKNOWN);
        int practiceLevel = extras.getInt(EXTRAS_PRACTICE_LEVEL, 1);
        int nextPracticeId = extras.getInt(EXTRAS_NEXT_PRACTICE_ID, -1);
        mFromLessonDetailActivity = extras.getBoolean(EXTRAS_FROM_LESSON_DETAIL_SCREEN, false);


        mFlashCardQuizMode = extras.getBoolean(EXTRAS_FLASH_CARD_QUIZ_MODE, false);

        // Stays empty outside flashcard mode and is stored on the result either way.
        String flashCardJsonString = "";
        if(mFlashCardQuizMode){
            flashCardJsonString = getIntent().getStringExtra(EXTRAS_FLASH_CARD_QUIZ_QUESTIONS);
            if(!TextUtil.isEmpty(flashCardJsonString)){
                try {
                    JSONObject flashcardSetObject = new JSONObject(flashCardJsonString);
                    // Every card is parsed before any question is built, because each question
                    // draws its wrong choices from the whole set.
                    JSONArray flashCardArray = flashcardSetObject.optJSONArray("flashcards");
                    ArrayList<FlashCard> flashCardList = new ArrayList<FlashCard>();
                    for (int i = 0; i < flashCardArray.length(); i++) {
                        FlashCard flashCard = FlashCard.parseFromJson(flashCardArray.optJSONObject(i));
                        flashCardList.add(flashCard);
                    }

                    //generate question
                    for(FlashCard flashCard : flashCardList){
                        String question_id = flashCard.getId();
                        String flashCardQuestion = flashCard.getSentence().replace(flashCard.getWord(), "________");

                        // The correct word goes in first, then words of the other cards in random
                        // order until there are four choices; a set of two cards gives each
                        // question only two choices.
                        ArrayList<String> choices = new ArrayList<String>();
                        choices.add(flashCard.getWord());

                        ArrayList<FlashCard> otherFlashCardList = new ArrayList<FlashCard>();
                        otherFlashCardList.addAll(flashCardList);
                        // The current card is taken out of the copy so its own word is not picked
                        // again as a wrong choice.
                        otherFlashCardList.remove(flashCard);
                        Collections.shuffle(otherFlashCardList);
                        for(FlashCard otherFlashCard : otherFlashCardList){
                            if(choices.size() >= 4) break;
                            else {
                                choices.add(otherFlashCard.getWord());
                            }
                        }
                        // Shuffling moves the correct word, so its index is looked up afterwards:
                        // [apple, pear, plum, fig] shuffled to [plum, apple, fig, pear] gives
                        // correct_answer 1.
                        Collections.shuffle(choices);
                        int correct_answer = choices.indexOf(flashCard.getWord());
                        Question question = Question.buildFlashCardQuestion(question_id, flashCardQuestion, correct_answer, choices);

                        mData.add(question);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Returning here leaves the error dialog showing with no header, button or result
        // initialised.
        if (!mFlashCardQuizMode && (practiceId == 0 || practiceType == Practice.PracticeTypicalType.UNKNOWN)){
            DialogUtil.showErrorDialog(TestingActivity.this);
            return;
        }
        // In flashcard mode the id and type are not required, but at least one question must have
        // been built.
        if(mFlashCardQuizMode && (mData == null || mData.size() <= 0)){
            DialogUtil.showErrorDialog(TestingActivity.this);
            return;
        }


        // init layout
        initHeaderBarView();
        initBottomBarView();

        // init data
        mTestResult = new TestingResult();
        mTestResult.setCurrentPracticeId(practiceId);
        mTestResult.setCurrentPracticeLevel(practiceLevel);
        mTestResult.setCurrentPracticeType(practiceType);
        mTestResult.setNextPracticeId(nextPracticeId);
        mTestResult.setFlashCardQuizMode(mFlashCardQuizMode ? 1 : 0);
        mTestResult.setFlashCardJsonString(flashCardJsonString);
        mTestResult.setFromLessonDetail(mFromLessonDetailActivity);


        // Content views are looked up before loading starts, because the offline path calls
        // initMainView synchronously from inside loadData.
        mQuestionContentScrollView = (ScrollView) findViewById(R.id.question_content_scroll_view);
        mAnswerSectionScrollView = (ScrollView) findViewById(R.id.question_selection_group_scroll_view);
        mQuestionContentView = (LinearLayout) findViewById(R.id.question_content_container);
        mTapeScriptView = (TextView) findViewById(R.id.answer_tape_script_text_content);
        mAnswerSelectionContentView = (LinearLayout) findViewById(R.id.answer_selection_groups_container);

        // Flashcard questions are already built, so only the other modes need loadData.
        if(mFlashCardQuizMode){
            initMainView();
        }
        else
            loadData(practiceId, practiceType, practiceLevel);
    }

    /**
     * Sets up the quit button with a left margin and the listeners for the third (discussion) and
     * fourth (note) buttons; their icons are only set in initMainView outside flashcard mode, and
     * both listeners return at once in flashcard mode.
     */
    private void initHeaderBarView() {
        LinearLayout.LayoutParams firstButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        firstButtonParams.gravity = Gravity.CENTER;
        firstButtonParams.leftMargin = (int) getResources().getDimension(R.dimen.layout_margin_middle);
        mHeaderBarView = (HeaderBar) findViewById(R.id.enny_testing_header_bar);
        mHeaderBarView.getTitleView().setTextAppearance(this, R.style.TextDefaultWhite_20Bold);
        mHeaderBarView.getTitleView().setTextColor(getResources().getColor(R.color.text_light_pink));
        mHeaderBarView.setFirstButtonView(getResources().getString(R.string.quit),
                R.style.TextDefaultBlack_20Bold, firstButtonParams);
        mHeaderBarView.setFirstButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuitDialog();
            }
        });

        mHeaderBarView.setThirdButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mFlashCardQuizMode) return;

                // language_id is added only when the stored discussion language is non-empty;
                // without it the request carries just the question id.
                Map<String, String> getThreadParams = new HashMap<String, String>();
                getThreadParams.put("question_id", mCurrentQuestionId);
                if (!TextUtils.isEmpty(StorageManager.getStringValue(getApplicationContext(), "DiscussLanguageKey"))) {
                    getThreadParams.put("language_id", StorageManager.getStringValue(getApplicationContext(), "DiscussLanguageKey"));
                }
                // A fresh progress dialog is attached to the shared callback before each request.
                mGetThreadDetailCallback.setProgressDialog(DialogUtil.createProgressDialog(TestingActivity.this));
                API.getThreadDetail(getThreadParams, mGetThreadDetailCallback);
            }
        });

        mHeaderBarView.setFourthButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mFlashCardQuizMode) return;

                // Guests get the login prompt instead of the note editor.
                if (Config.getInstance().isGuest()) {
                    AppUtil.showLoginRequiringDialog(TestingActivity.this);
                }
                else{
                    // Guards presses made before any questions have loaded.
                    if(mData == null || mData.size() <= 0){
                        return;
                    }
                    Intent intent = new Intent(TestingActivity.this, NoteEditActivity.class);
                    // The editor receives the current question's id, note and tip; only the note
                    // comes back through onActivityResult.
                    intent.putExtra(EXTRAS_QUESTION_ID, mData.get(mCurrentQuestionNumber).getId());
                    intent.putExtra(EXTRAS_QUESTION_NOTE, mData.get(mCurrentQuestionNumber).getNoteContent());
                    intent.putExtra(EXTRAS_QUESTION_TIP, mData.get(mCurrentQuestionNumber).getSpecialTip());
                    startActivityForResult(intent, REQUEST_CODE_NOTEEDIT);
                }

            }
        });

        mHeaderBarView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Each question takes two presses, one to grade and one to advance; with three questions the
     * sixth press lands on the graded last question and ends the test without toggling the state.
     */
    private void initBottomBarView() {
        mNextButton = (Button) findViewById(R.id.enny_testing_next_button);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mIsAlreadyAnswered) {
                    // current is already answered
                    if (mCurrentQuestionNumber == mData.size() - 1) {   // this is last question
                        endTestingAction();
                        return;
                    }
                    else {
                        // Moving forward redraws the view, which also hides and clears the
                        // previous tape script.
                        mCurrentQuestionNumber++;
                        loadQuestionContentView();
                    }
                }
                else {
                    // current selection is not answered yet
                    Question currentQuestion = (Question) mAnswerSelectionContentView.getTag();
                    ArrayList<Integer> answers = new ArrayList<>();
                    int rightAnswers = 0;
                    // Each child is one answer group; its checked option id is recorded and each
                    // group answered correctly adds one to the count.
                    for (int i = 0; i < mAnswerSelectionContentView.getChildCount(); i++) {
                        AnswerSelectionGroupView group = (AnswerSelectionGroupView) mAnswerSelectionContentView.getChildAt(i);
                        answers.add(group.getCheckedOptionId());
                        if (group.checkAnswer()) {
                            rightAnswers++;
                        }
                    }

                    // show tape-script once the answer is checked
                    if (mTapeScriptView != null && !TextUtil.isEmpty(mTapeScriptView.getText().toString())) {
                        mTapeScriptView.setVisibility(View.VISIBLE);
                        mAnswerSectionScrollView.scrollTo(0, 0);
                    }

                    // The question counts as right only when every expected answer was matched:
                    // with 3 answers and 2 correct groups, 3 <= 2 is false.
                    boolean rightAnswerQuestion = (currentQuestion.getAnswers().size() <= rightAnswers);
                    QuestionResult questionResult = new QuestionResult(currentQuestion.getPracticeType(),
                            currentQuestion.getId(), rightAnswerQuestion, answers);
                    // Grading happens once per question before advancing, so each question adds
                    // exactly one result.
                    mTestResult.addQuestionResult(questionResult);
                }

                // toggle between answering and moving to the next question
                mIsAlreadyAnswered = !mIsAlreadyAnswered;
                updateAnswerButtonView();
            }
        });
    }

    /**
     * A downloaded file is preferred over the network; with neither available the error dialog is
     * shown and no questions load.
     */
    private void loadData(int practiceId, int practiceType, int practiceLevel) {
        if(mFromLessonDetailActivity){
            // The lesson-detail file name leaves out the level and its online fallback asks for
            // the subject question set.
            String fileName = TextUtil.buildFileName(practiceType, practiceId);
            if (ResourceManager.resourceExist(TestingActivity.this, fileName)) {
                mOfflineMode = true;
                loadOfflineData(fileName);
            }
            else {
                if (AppUtil.isNetworkAvailable(TestingActivity.this)) {
                    mOfflineMode = false;
                    loadOnlineDataObject(practiceId, practiceType);
                }
                else {
                    DialogUtil.showErrorDialog(TestingActivity.this);
                }
            }
        }
        else{
            // The level-based path includes the level in both the file name and the online
            // request.
            String fileName = TextUtil.buildFileName(practiceType, practiceLevel, practiceId);
            if (ResourceManager.resourceExist(TestingActivity.this, fileName)) {
                mOfflineMode = true;
                loadOfflineData(fileName);
            }
            else {
                if (AppUtil.isNetworkAvailable(TestingActivity.this)) {
                    mOfflineMode = false;
                    loadOnlineData(practiceId, practiceType, practiceLevel);
                }
                else {
                    DialogUtil.showErrorDialog(TestingActivity.this);
                }
            }
        }
    }

    /**
     * Reads the local file, decodes it with Cipher, and expects questions under data.questions; an
     * empty decode, a missing or empty array, a JSON error or no usable question all end in the
     * error dialog.
     */
    private void loadOfflineData(String fileName) {
        String jsonTextContent = ResourceManager.readTextFile(TestingActivity.this, fileName, fileName);
        jsonTextContent = Cipher.decode(jsonTextContent);
        if (!TextUtil.isEmpty(jsonTextContent)) {
            try {
                // Clearing first means a reload never appends to questions from an earlier parse.
                mData.clear();
                JSONObject jsonObject = new JSONObject(jsonTextContent);
                JSONArray questionArray = jsonObject.optJSONObject("data").optJSONArray("questions");
                if (questionArray == null || questionArray.length() == 0) {
                    DialogUtil.showErrorDialog(TestingActivity.this);
                    return;
                }
                // Parsed questions go through the media filter, so mData can end up shorter than
                // the JSON array.
                prepareOfflineResource(questionArray, fileName);

                if (mData.size() > 0) {
                    initMainView();
                }
                else {
                    DialogUtil.showErrorDialog(TestingActivity.this);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                DialogUtil.showErrorDialog(TestingActivity.this);
            }
        }
        else {
            DialogUtil.showErrorDialog(TestingActivity.this);
        }
    }

    /**
     * Keeps each question whose media is usable offline: photo questions need audio and photo ids
     * and urls plus an audio path, listening types need an audio id, url and path, and every other
     * type is kept as parsed.
     */
    private void prepareOfflineResource(JSONArray rawData, String parentPath) {
        if (rawData == null) {
            return;
        }

        for (int i = 0; i < rawData.length(); i++) {
            Question parsedQuestion = Question.parseFromJson(rawData.optJSONObject(i));

            if (parsedQuestion.getPracticeType() == Practice.PracticeTypicalType.PHOTO) {
                if (TextUtil.isEmpty(parsedQuestion.getAudioId()) || TextUtil.isEmpty(parsedQuestion.getAudioUrl()) ||
                        TextUtil.isEmpty(parsedQuestion.getPhotoId()) || TextUtil.isEmpty(parsedQuestion.getPhotoUrl())) {
                    continue;
                }

                boolean isValid = true;
                // The photo path is attached when one is built but is not required; only a missing
                // audio path drops a photo question.
                String path = ResourceManager.buildFilePath(TestingActivity.this, parentPath, parsedQuestion.getPhotoId(), ".jpg");
                if (path != null) {
                    parsedQuestion.setPhotoResource(path);
                }

                // An empty audio path marks the question invalid and leaves it out of mData.
                path = ResourceManager.buildFilePath(TestingActivity.this, parentPath, parsedQuestion.getAudioId(), ".mp3");
                if (!TextUtil.isEmpty(path)) {
                    parsedQuestion.setAudioResource(path);
                }
                else {
                    isValid = false;
                }

                if (isValid) {
                    mData.add(parsedQuestion);
                }
            }
            else if (parsedQuestion.getPracticeType() == Practice.PracticeTypicalType.QUESTION_ANSWER || parsedQuestion.getPracticeType() == Practice.PracticeTypicalType.SHORT_CONVERSATION || parsedQuestion.getPracticeType() == Practice.PracticeTypicalType.SHORT_TALK) {
                if (TextUtil.isEmpty(parsedQuestion.getAudioId()) || TextUtil.isEmpty(parsedQuestion.getAudioUrl())) {
                    continue;
                }

                boolean isValid = true;
                String path = ResourceManager.buildFilePath(TestingActivity.this, parentPath, parsedQuestion.getAudioId(), ".mp3");
                if (!TextUtil.isEmpty(path)) {
                    parsedQuestion.setAudioResource(path);
                }
                else {
                    isValid = false;
                }

                if (isValid) {
                    mData.add(parsedQuestion);
                }
            }
            else {
                // Types without media need no local files and are always kept.
                mData.add(parsedQuestion);
            }
        }
    }

    /**
     * Fetches a level-based question set by set id, practice type and level; an empty reply and
     * any API error both show the error dialog.
     */
    private void loadOnlineData(int practiceId, int practiceType, int practiceLevel) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("set_id", String.valueOf(practiceId));
        params.put("practice_type", String.valueOf(practiceType));
        params.put("level", String.valueOf(practiceLevel));

        API.BaseAPICallback<APIResponse.GetPracticeTypicalQuestionSetResponse> callback = new API.BaseAPICallback
                <APIResponse.GetPracticeTypicalQuestionSetResponse>(TestingActivity.this) {
            @Override
            public void onResponse(final APIResponse.GetPracticeTypicalQuestionSetResponse response) {
                super.onResponse(response);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply's list replaces mData outright; a null list is caught on the
                        // next line.
                        mData = response.list;
                        if (mData == null || mData.size() == 0) {
                            DialogUtil.showErrorDialog(TestingActivity.this);
                        }
                        else {
                            initMainView();
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.showErrorDialog(TestingActivity.this);
                    }
                });
            }
        };

        // The progress dialog is attached before the request is sent.
        callback.setProgressDialog(DialogUtil.createProgressDialog(TestingActivity.this));
        API.getPracticeTypicalQuestionSet(params, callback);
    }
    /**
     * The practice id is sent as subject_id and the practice type as question_type for the
     * lesson-detail set.
     */
    private void loadOnlineDataObject(int subjectId, int practiceType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("subject_id", String.valueOf(subjectId));
        params.put("question_type", String.valueOf(practiceType));

        API.BaseAPICallback<APIResponse.GetSubjectQuestionResponse> callback = new API.BaseAPICallback
                <APIResponse.GetSubjectQuestionResponse>(TestingActivity.this) {
            @Override
            public void onResponse(final APIResponse.GetSubjectQuestionResponse response) {
                super.onResponse(response);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mData = response.list;
                        if (mData == null || mData.size() == 0) {
                            DialogUtil.showErrorDialog(TestingActivity.this);
                        }
                        else {
                            initMainView();
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.showErrorDialog(TestingActivity.this);
                    }
                });
            }
        };

        callback.setProgressDialog(DialogUtil.createProgressDialog(TestingActivity.this));
        API.getSubjectQuestion(params, callback);
    }

    /**
     * Starts the test clock, records the total question count and shows the question at the
     * current index, which is still 0 here.
     */
    private void initMainView() {
        mStartCountingTime = System.currentTimeMillis();
        mTestResult.setTotalQuestion(mData.size());
        mHeaderBarView.setTitleContent(buildQuestionStatusString(1));
        loadQuestionContentView();
        if(!mFlashCardQuizMode){
            mHeaderBarView.setThirdButtonView(R.drawable.icon_question_discuss);
            mHeaderBarView.setFourthButtonView(R.drawable.icon_question_note);
        }
        // The Next button is made visible only after questions exist.
        mNextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the localized status text with the 1-based position and the total, e.g. 3 and 10 for
     * the third of ten questions.
     */
    private String buildQuestionStatusString(int currentQuestion) {
        return String.format(getResources().getString(R.string.testing_current_by_total_question),
                currentQuestion, mData.size());
    }

    /**
     * Rebuilds the screen for the question at mCurrentQuestionNumber: the answer groups first,
     * then type-specific content and tape script.
     */
    private void loadQuestionContentView() {
        Question question = mData.get(mCurrentQuestionNumber);
        mCurrentQuestionId = question.getId();
        mHeaderBarView.setTitleContent(buildQuestionStatusString(mCurrentQuestionNumber + 1));
        mQuestionContentView.removeAllViews();
        // Hiding and clearing the script here means grading only reveals a script set for the
        // question now shown.
        mTapeScriptView.setVisibility(View.GONE);
        mTapeScriptView.setText("");
        mAnswerSelectionContentView.removeAllViews();

        TestingUtil.buildAnswerSelectionGroupView(mAnswerSelectionContentView, question);
        // The scroll view's layout params are edited in place for the sentence and reading types;
        // the other cases leave whatever values they already hold.
        LinearLayout.LayoutParams scrollViewLayoutParams = (LinearLayout.LayoutParams) mQuestionContentScrollView.getLayoutParams();

        switch (question.getPracticeType()) {
            case Practice.PracticeTypicalType.PHOTO: {
                mQuestionContentView.addView(TestingUtil.buildQuestionPhotoContent(TestingActivity.this, question, mOfflineMode));
                break;
            }
            case Practice.PracticeTypicalType.QUESTION_ANSWER: {
                mQuestionContentView.addView(TestingUtil.buildQuestionQuestionResponseContent(TestingActivity.this, question, mOfflineMode));
                // Listening types prepare the tape script in bold-headed HTML but keep it hidden
                // until the answer is checked.
                if (!TextUtil.isEmpty(question.getTapeScript())) {
                    mTapeScriptView.setText(Html.fromHtml("<b>" + getString(R.string.testing_tape_script) + "</b><br/>" + question.getTapeScript()));
                }
                break;
            }
            case Practice.PracticeTypicalType.SHORT_TALK: {
                mQuestionContentView.addView(TestingUtil.buildQuestionQuestionResponseContent(TestingActivity.this, question, mOfflineMode));
                if (!TextUtil.isEmpty(question.getTapeScript())) {
                    mTapeScriptView.setText(Html.fromHtml("<b>" + getString(R.string.testing_tape_script) + "</b><br/>" + question.getTapeScript()));
                }
                break;
            }
            case Practice.PracticeTypicalType.SHORT_CONVERSATION: {
                mQuestionContentView.addView(TestingUtil.buildQuestionQuestionResponseContent(TestingActivity.this, question, mOfflineMode));
                if (!TextUtil.isEmpty(question.getTapeScript())) {
                    mTapeScriptView.setText(Html.fromHtml("<b>" + getString(R.string.testing_tape_script) + "</b><br/>" + question.getTapeScript()));
                }
                break;
            }
            // Incomplete sentences add no question content; the scroll view only wraps its content
            // and takes no extra weight.
            case Practice.PracticeTypicalType.INCOMPLETE_SENTENCE: {
                scrollViewLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                scrollViewLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                scrollViewLayoutParams.weight = 0;
                mQuestionContentScrollView.setLayoutParams(scrollViewLayoutParams);
                break;
            }
            // Both reading types share this branch: the scroll view takes the remaining height
            // through weight 1 and shows the reading passage.
            case Practice.PracticeTypicalType.INCOMPLETE_TEXT:
            case Practice.PracticeTypicalType.READING_COMPREHENSION:{
                scrollViewLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                scrollViewLayoutParams.height = 0;
                scrollViewLayoutParams.weight = 1;
                mQuestionContentScrollView.setLayoutParams(scrollViewLayoutParams);

                mQuestionContentView.addView(TestingUtil.buildQuestionReadingContent(TestingActivity.this, question));
                break;
            }
        }
    }

    /**
     * Label shows the next text after grading and the answer text before it.
     */
    private void updateAnswerButtonView() {
        if (mIsAlreadyAnswered) {
            mNextButton.setText(getString(R.string.next));
        }
        else {
            mNextButton.setText(getString(R.string.answer_the_question));
        }
    }

    /**
     * Converts elapsed milliseconds to minutes: 90,000 ms is 90 s, which is 1.5 minutes.
     */
    private void endTestingAction() {
        long endCountingTime = System.currentTimeMillis();
        float testTimeInMinute = ((float) (endCountingTime - mStartCountingTime) / 1000.0f) / 60.0f;
        mTestResult.setTestTimeInMinute(testTimeInMinute);

        // Only the positive button does anything: it parcels the result, opens
        // TestingResultActivity and closes this screen so back does not return to the finished
        // test.
        DialogUtil.createAlertDialog(TestingActivity.this, getResources().getString(R.string.finish),
                getResources().getString(R.string.testing_finish_all_message),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // show result screen
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("extras_test_result", mTestResult);

                        Intent intent = new Intent(TestingActivity.this, TestingResultActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                }, null);
    }

    /**
     * Confirming closes the test without building or sending any result; the negative button just
     * dismisses.
     */
    private void showQuitDialog() {
        DialogUtil.createAlertDialog(TestingActivity.this, getResources().getString(R.string.dialog_title_confirmation),
                getResources().getString(R.string.testing_finish_confirm_message),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quitTest();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Back is routed through the same confirmation as the quit button instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    /**
     * Finishes the activity; answers recorded so far are discarded with it.
     */
    private void quitTest() {
        finish();
    }

}
