/*
 * Shows one quiz question loaded from the server by its id. The user can check answers, open or
 * start a discussion thread about the question, and edit a personal note on it. onCreate reads the
 * intent extras, builds the header bar and the answer button, and then requests the question
 * detail. That callback builds the question and answer views on the UI thread and only afterwards
 * stores the question in mQuestion, which the note button and onActivityResult both use. A
 * QuestionResult passed in the intent hides the answer button and replays the stored selections
 * instead.
 */
package com.syrovel.enny.ui.activity.testing;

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
import android.widget.Toast;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.model.quiz.Practice;
import com.syrovel.enny.model.quiz.Question;
import com.syrovel.enny.model.quiz.QuestionResult;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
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

import java.util.HashMap;
import java.util.Map;

public class TestingSingleQuestionDetailActivity extends FragmentActivity {

    /**
     * Values for EXTRAS_STARTING_FROM. Only FROM_TESTING_RESULT and FROM_NOTE add the discussion
     * button to the header; FROM_DISCUSSION gets the same header as a missing extra.
     */
    public interface SingleQuestion {
        int FROM_DISCUSSION = 1;
        int FROM_NOTE = 2;
        int FROM_TESTING_RESULT = 3;
    }

    public static final String EXTRAS_QUESTION_ID = "EXTRAS_QUESTION_ID";
    public static final String EXTRAS_QUESTION_RESULT = "EXTRAS_QUESTION_RESULT";
    public static final String EXTRAS_FROM_TESTING_SINGLE_SCREEN = "EXTRAS_FROM_TESTING_SINGLE_SCREEN";

    public static final String EXTRAS_STARTING_FROM = "EXTRAS_STARTING_FROM";

    private String mQuestionId;
    /**
     * Optional parcelable from the intent. When non-null the question counts as already answered:
     * the answer button is hidden and each answer group is pre-selected and checked in
     * loadQuestionContentView.
     */
    private QuestionResult mQuestionResult;

    /**
     * Stays null until the question detail response arrives, so the note button does nothing
     * before then.
     */
    private Question mQuestion;

    private int mStartedFrom;

    private HeaderBar mHeaderBarView;
    private ScrollView mQuestionContentScrollView;
    private ScrollView mAnswerSectionScrollView;
    private LinearLayout mQuestionContentView;
    private LinearLayout mAnswerSelectionContentView;
    private TextView mTapeScriptTextView;
    private Button mAnswerButton;

    /**
     * Never reassigned in this class; it is only forwarded as an extra when opening the
     * new-discussion screen after a 404.
     */
    private Boolean mFromTestingSingleScreen = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enny_testing_activity);

        mQuestionId = getIntent().getStringExtra(EXTRAS_QUESTION_ID);
        // finish() does not return from onCreate, so with an empty id the remaining setup below
        // still runs and a detail request is still sent before the activity closes.
        if(TextUtil.isEmpty(mQuestionId)) {
            Toast.makeText(this, getString(R.string.api_error_load_data_fail), Toast.LENGTH_SHORT).show();
            finish();
        }
        mQuestionResult = getIntent().getParcelableExtra(EXTRAS_QUESTION_RESULT);

        // A missing extra reads as 0, which matches no SingleQuestion constant, so no discussion
        // button is added.
        mStartedFrom = getIntent().getIntExtra(EXTRAS_STARTING_FROM, 0);

        // Order matters. The header branches on mStartedFrom, the answer button's visibility
        // depends on mQuestionResult, and the request comes last because its callback fills views
        // created by initMainContentView.
        initHeaderBarView();
        initMainContentView();
        loadInitData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the note editor's; the saved note is kept on the question shown.
        if (requestCode == TestingActivity.REQUEST_CODE_NOTEEDIT && resultCode == RESULT_OK && data != null) {
            // The key matches the note extra sent when the editor was launched from the fourth
            // header button, so the edited note replaces the question's in-memory note.
            mQuestion.setNoteContent(data.getStringExtra("extras_question_note"));
        }
    }


    private void initHeaderBarView() {
        // Layout for the quit button: wraps its width, fills the bar's height, is centred
        // vertically and is inset by the middle margin.
        LinearLayout.LayoutParams headerBarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        headerBarLayoutParams.gravity = Gravity.CENTER;
        headerBarLayoutParams.leftMargin = (int)getResources().getDimension(R.dimen.layout_margin_middle);

        mHeaderBarView = (HeaderBar) findViewById(R.id.enny_testing_header_bar);
        mHeaderBarView.setBackgroundColor(Color.TRANSPARENT);
        mHeaderBarView.setTitleContent(getString(R.string.testing_question));
        mHeaderBarView.getTitleView().setTextAppearance(this, R.style.TextDefaultWhite_20Bold);
        // The black color is set after setTextAppearance because applying the style would
        // otherwise replace it.
        mHeaderBarView.getTitleView().setTextColor(Color.BLACK);

        mHeaderBarView.setFirstButtonView(getResources().getString(R.string.quit), R.style.TextDefaultBlack_20Bold, headerBarLayoutParams);
        mHeaderBarView.setFirstButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTest();
            }
        });

        if(mStartedFrom == SingleQuestion.FROM_TESTING_RESULT || mStartedFrom == SingleQuestion.FROM_NOTE) {
            mHeaderBarView.setThirdButtonView(R.drawable.icon_question_discuss);
            mHeaderBarView.setThirdButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the discussion thread for this question. The response opens the
                    // thread, and some errors lead to creating a new one (see
                    // mGetThreadDetailCallback).
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("question_id", mQuestionId);
                    // language_id is sent only when a discussion language was stored under that
                    // key; otherwise the request carries the question id alone.
                    if(!TextUtils.isEmpty(StorageManager.getStringValue(getApplicationContext(), "DiscussLanguageKey"))) {
                        params.put("language_id", StorageManager.getStringValue(getApplicationContext(), "DiscussLanguageKey"));
                    }

                    mGetThreadDetailCallback.setProgressDialog(DialogUtil.createProgressDialog(TestingSingleQuestionDetailActivity.this));
                    API.getThreadDetail(params, mGetThreadDetailCallback);
                }
            });
        }

        mHeaderBarView.setFourthButtonView(R.drawable.icon_question_note);
        mHeaderBarView.setFourthButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are prompted to log in instead of editing a note. For signed-in users,
                // taps are ignored until the question has loaded.
                if (Config.getInstance().isGuest()) {
                    AppUtil.showLoginRequiringDialog(TestingSingleQuestionDetailActivity.this);
                    return;
                } else {
                    if(mQuestion == null)
                        return;
                    Intent intent = new Intent(TestingSingleQuestionDetailActivity.this, NoteEditActivity.class);
                    intent.putExtra(EXTRAS_QUESTION_ID, mQuestion.getId());
                    intent.putExtra("extras_question_note",  mQuestion.getNoteContent());
                    intent.putExtra("extras_question_tip",  mQuestion.getSpecialTip());
                    // The edited note comes back through onActivityResult under the same request
                    // code.
                    startActivityForResult(intent, TestingActivity.REQUEST_CODE_NOTEEDIT);
                }
            }
        });
    }

    private void initMainContentView() {
        mQuestionContentScrollView = (ScrollView) findViewById(R.id.question_content_scroll_view);
        mAnswerSectionScrollView = (ScrollView) findViewById(R.id.question_selection_group_scroll_view);
        mQuestionContentView = (LinearLayout) findViewById(R.id.question_content_container);
        mAnswerSelectionContentView = (LinearLayout) findViewById(R.id.answer_selection_groups_container);
        mTapeScriptTextView = (TextView) findViewById(R.id.answer_tape_script_text_content);

        mAnswerButton = (Button) findViewById(R.id.enny_testing_next_button);
        // Shown only when there is no earlier result to replay.
        mAnswerButton.setVisibility(mQuestionResult == null ? View.VISIBLE : View.GONE);
        mAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast relies on every child of the container being an
                // AnswerSelectionGroupView, as built by TestingUtil.buildAnswerSelectionGroupView.
                for (int i = 0; i < mAnswerSelectionContentView.getChildCount(); i++) {
                    AnswerSelectionGroupView answerSelectionGroupView = (AnswerSelectionGroupView) mAnswerSelectionContentView.getChildAt(i);
                    answerSelectionGroupView.checkAnswer();
                }

                // The tape script text is filled only for listening practice types, so for other
                // types nothing is revealed. When it is shown, the answer section scrolls back to
                // its top.
                if(mTapeScriptTextView != null && !TextUtil.isEmpty(mTapeScriptTextView.getText().toString())) {
                    mTapeScriptTextView.setVisibility(View.VISIBLE);
                    mAnswerSectionScrollView.scrollTo(0, 0);
                }

            }
        });
    }

    private void loadInitData() {
        Map<String, String> params = new HashMap<String, String>();
        // The question detail request keys the id as "id", whereas the thread lookup uses
        // "question_id".
        params.put("id", mQuestionId);
        mGetQuestionDetailCallback.setProgressDialog(DialogUtil.createProgressDialog(TestingSingleQuestionDetailActivity.this));
        API.getQuestionDetail(params, mGetQuestionDetailCallback);
    }

    private void loadQuestionContentView(Question question) {
        // Both containers are cleared and the tape script hidden so that building again does not
        // stack old views on new ones.
        mQuestionContentView.removeAllViews();
        mAnswerSelectionContentView.removeAllViews();
        mTapeScriptTextView.setVisibility(View.GONE);
        TestingUtil.buildAnswerSelectionGroupView(mAnswerSelectionContentView, question);

        // already have result
        if(mQuestionResult != null) {
            for (int i = 0; i < mAnswerSelectionContentView.getChildCount(); i++) {
                AnswerSelectionGroupView answerSelectionGroupView = (AnswerSelectionGroupView) mAnswerSelectionContentView.getChildAt(i);
                // Selections are matched to groups by position, and a negative entry means nothing
                // was chosen. For example, [2, -1] selects option 2 in group 0, leaves group 1
                // unselected, and still checks both. The list must have at least as many entries
                // as there are groups.
                if(mQuestionResult.getSelectedOptions().get(i) >= 0) {
                    answerSelectionGroupView.setSelectedOption(mQuestionResult.getSelectedOptions().get(i));
                }
                answerSelectionGroupView.checkAnswer();
            }
        }

        // These params are changed in place and then set again on the scroll view so the new size
        // takes effect.
        LinearLayout.LayoutParams scrollViewLayoutParams = (LinearLayout.LayoutParams) mQuestionContentScrollView.getLayoutParams();

        // layout depends on the practice type of the question
        switch (question.getPracticeType()) {
            case Practice.PracticeTypicalType.PHOTO:
                mQuestionContentView.addView(TestingUtil.buildQuestionPhotoContent(this, question, false));
                break;
            case Practice.PracticeTypicalType.QUESTION_ANSWER:
            case Practice.PracticeTypicalType.SHORT_TALK:
            case Practice.PracticeTypicalType.SHORT_CONVERSATION:
                mQuestionContentView.addView(TestingUtil.buildQuestionQuestionResponseContent(this, question, false));
                if(!TextUtil.isEmpty(question.getTapeScript()))
                    mTapeScriptTextView.setText(Html.fromHtml("<b>" + getString(R.string.testing_tape_script) + "</b><br/>" + question.getTapeScript()));
                break;
            case Practice.PracticeTypicalType.INCOMPLETE_SENTENCE:
                scrollViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                scrollViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                scrollViewLayoutParams.weight = 0.0f;
                mQuestionContentScrollView.setLayoutParams(scrollViewLayoutParams);
                break;
            case Practice.PracticeTypicalType.INCOMPLETE_TEXT:
            case Practice.PracticeTypicalType.READING_COMPREHENSION:
                scrollViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                scrollViewLayoutParams.height = 0;
                scrollViewLayoutParams.weight = 1.0f;
                mQuestionContentScrollView.setLayoutParams(scrollViewLayoutParams);
                mQuestionContentView.addView(TestingUtil.buildQuestionReadingContent(this, question));
                break;
        }


    }

    @Override
    public void onBackPressed() {
        quitTest();
    }

    /**
     * The quit button and the back key both simply close the screen.
     */
    private void quitTest() {
        finish();
    }


    private API.BaseAPICallback<APIResponse.GetQuestionDetailResponse> mGetQuestionDetailCallback = new API.BaseAPICallback<APIResponse.GetQuestionDetailResponse>(this) {
        @Override
        public void onResponse(final APIResponse.GetQuestionDetailResponse response) {
            // super.onResponse runs first; the view work is posted to the UI thread because the
            // response may arrive on another thread.
            super.onResponse(response);

            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Views are built before mQuestion is assigned, so the note button only
                    // becomes active once the content exists.
                    loadQuestionContentView(response.questionDetail);
                    mQuestion = response.questionDetail;
                }
            });
        }

        @Override
        public void onError(final int errorCode, final String s) {
            // Any failure to load the question shows a toast and closes the screen, since there is
            // nothing to display.
            super.onError(errorCode, s);
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TestingSingleQuestionDetailActivity.this, getString(R.string.api_error_response_fail), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    };

    private API.BaseAPICallback<APIResponse.GetThreadDetailResponse> mGetThreadDetailCallback = new API.BaseAPICallback<APIResponse.GetThreadDetailResponse>(this) {
        @Override
        public void onResponse(final APIResponse.GetThreadDetailResponse response) {
            super.onResponse(response);

            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Reports the "question_open_thread" action, then opens the thread screen with
                    // both the thread object and its id.
                    ApplicationController.sendAction("question_open_thread", null);
                    Intent intent = new Intent(TestingSingleQuestionDetailActivity.this, DiscussionDetailFragmentActivity.class);
                    intent.putExtra("EXTRAS_THREAD_DETAIL", response.thread);
                    intent.putExtra("EXTRAS_THREAD_ID", response.thread.getId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public void onError(final int errorCode, String s) {
            super.onError(errorCode, s);
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // A 400 sends guests to the login dialog and other users to thread creation
                    // through DiscussionCreateNewFragmentActivity.startFromTesting. Other error
                    // codes get no handling here beyond super.onError.
                    if (errorCode == 400) {
                        if (Config.getInstance().isGuest()) {
                            AppUtil.showLoginRequiringDialog(TestingSingleQuestionDetailActivity.this);
                        } else {
                            DiscussionCreateNewFragmentActivity.startFromTesting(TestingSingleQuestionDetailActivity.this, mQuestionId);
                        }
                    }

                    // A 404 opens the new-discussion screen directly with the question id and the
                    // single-screen flag. Request code 0 has no branch in onActivityResult.
                    if (errorCode == 404) {
                        Intent intent = new Intent(TestingSingleQuestionDetailActivity.this, DiscussionCreateNewFragmentActivity.class);
                        intent.putExtra(EXTRAS_QUESTION_ID, mQuestionId);
                        intent.putExtra(EXTRAS_FROM_TESTING_SINGLE_SCREEN, mFromTestingSingleScreen);
                        startActivityForResult(intent, 0);
                    }
                }
            });
        }
    };
}
