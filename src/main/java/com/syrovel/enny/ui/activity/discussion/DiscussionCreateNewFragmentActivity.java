/*
 * Lets the user write and post a new discussion thread. onCreate reads the question id and origin
 * flags from the launch intent, builds a static observable subscribed to three discussion list
 * observers from ApplicationController, and wires the header bar's back and post buttons. Posting
 * sends the form fields through API.postThreadCreateNew. On success, mCallback passes the new
 * thread to the observable, opens the thread detail when needed, and finishes. onDestroy empties
 * and nulls the shared observable, and onResume rebuilds it only when it is null.
 */
package com.syrovel.enny.ui.activity.discussion;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.component.HeaderBar;
import com.syrovel.enny.util.BaseObservable;
import com.syrovel.enny.util.DialogUtil;
import com.syrovel.enny.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

public class DiscussionCreateNewFragmentActivity extends FragmentActivity {

    /**
     * Intent extra keys read in onCreate; startFromTesting sets the question id and the
     * testing-screen flag.
     */
    public static final String EXTRAS_QUESTION_ID = "EXTRAS_QUESTION_ID";
    public static final String EXTRAS_FROM_TESTING_SCREEN = "EXTRAS_FROM_TESTING_SCREEN";
    /**
     * Read with a default of false and autoboxed into mFromTestingSingleScreen; when true, a
     * successful post also opens the thread detail screen.
     */
    public static final String EXTRAS_FROM_TESTING_SINGLE_SCREEN = "EXTRAS_FROM_TESTING_SINGLE_SCREEN";

    private EditText mContentEditText;
    private EditText mTagEditText;

    private HeaderBar mHeaderBarView;

    /**
     * Null when the activity starts without EXTRAS_QUESTION_ID; it is sent as question_id only
     * when non-empty.
     */
    private String mQuestionId;

    private boolean mFromTestingScreen;
    private Boolean mFromTestingSingleScreen;

    /**
     * Being static, it is shared by every instance of this activity: each onCreate replaces it,
     * onDestroy clears and nulls it, and checkObserverTrigger restores it when null.
     */
    private static BaseObservable sObserverTrigger = new BaseObservable();

    /**
     * Ties the screen to a question and marks it as opened from testing, so a successful post also
     * opens the new thread's detail.
     */
    public static void startFromTesting(Context context, String questionId) {
        Intent intent = new Intent(context, DiscussionCreateNewFragmentActivity.class);
        intent.putExtra(EXTRAS_QUESTION_ID, questionId);
        intent.putExtra(EXTRAS_FROM_TESTING_SCREEN, true);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.enny_discussion_create_new_activity);

        mQuestionId = getIntent().getStringExtra(EXTRAS_QUESTION_ID);
        mFromTestingScreen = getIntent().getBooleanExtra(EXTRAS_FROM_TESTING_SCREEN, false);
        mFromTestingSingleScreen = getIntent().getBooleanExtra(EXTRAS_FROM_TESTING_SINGLE_SCREEN, false);

        // Built with the all, my and following discussions observers, as the rebuild in
        // checkObserverTrigger is.
        sObserverTrigger = new BaseObservable();
        sObserverTrigger.addObserver(ApplicationController.getInstance().getAllDiscussionListObserver());
        sObserverTrigger.addObserver(ApplicationController.getInstance().getMyDiscussionListObserver());
        sObserverTrigger.addObserver(ApplicationController.getInstance().getFollowingDiscussionListObserver());

        // The header bar handlers set up next read the edit text fields found here.
        initMainContentView();
        initHeaderBarView();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same discard check as the header back button instead of finishing
        // at once.
        quitCreateNewThreadAction();
    }

    @Override
    public void onDestroy() {
        // The field is static, so another instance's onDestroy may already have nulled it.
        if (sObserverTrigger != null) {
            sObserverTrigger.removeAllObservers();
            sObserverTrigger = null;
        }
        super.onDestroy();
    }

    private void initHeaderBarView() {
        mHeaderBarView = (HeaderBar) findViewById(R.id.enny_discussion_create_new_header_bar);
        mHeaderBarView.setTitleContent(this.getString(R.string.discussion_detail_create_new));

        mHeaderBarView.setFirstButtonView(R.drawable.icon_btn_back);
        mHeaderBarView.setFirstButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                quitCreateNewThreadAction();
            }
        });

        // The post button is as wide as its text and as tall as the bar. It is centred and kept
        // off the right edge by the middle margin.
        LinearLayout.LayoutParams postButtonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        postButtonLayoutParams.gravity = Gravity.CENTER;
        postButtonLayoutParams.rightMargin = (int) getResources().getDimension(R.dimen.layout_margin_middle);
        mHeaderBarView.setFourthButtonView(getString(R.string.post), R.style.TextDefaultWhite_20Bold, postButtonLayoutParams);

        mHeaderBarView.setFourthButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Content is the only required field: an empty body shows a notice and returns
                // before any request is built. For example, tags "java" with no content is stopped
                // here.
                if (TextUtils.isEmpty(mContentEditText.getText())) {
                    DialogUtil.createAlertDialog(DiscussionCreateNewFragmentActivity.this,
                            getString(R.string.dialog_title_notice),
                            getString(R.string.dialog_message_discussion_content_required),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }

                            }, null);
                    return;
                }

                // Only non-empty optional values are added, so the request carries content plus at
                // most tags, question_id and language_id.
                Map<String, String> postData = new HashMap<String, String>();
                postData.put("content", mContentEditText.getText().toString());
                if (!TextUtils.isEmpty(mTagEditText.getText())) {
                    postData.put("tags", mTagEditText.getText().toString());
                }
                if (!TextUtil.isEmpty(mQuestionId)) {
                    postData.put("question_id", mQuestionId);
                }

                // The discussion language is the stored string under DiscussLanguageKey, read once
                // to test and again to send.
                if (!TextUtils.isEmpty(StorageManager.getStringValue(getApplicationContext(),
                        "DiscussLanguageKey"))) {
                    postData.put("language_id", StorageManager.getStringValue(getApplicationContext(),
                            "DiscussLanguageKey"));
                }

                // The progress dialog is handed to the callback before the request starts, so the
                // callback has it for the duration of the post.
                mCallback.setProgressDialog(DialogUtil.createProgressDialog(DiscussionCreateNewFragmentActivity.this));
                API.postThreadCreateNew(postData, mCallback);
            }
        });
    }

    private void initMainContentView() {
        mContentEditText = (EditText) findViewById(R.id.discussion_content_edit_text);
        mTagEditText = (EditText) findViewById(R.id.discussion_tags_edit_text);
    }

    /**
     * Leaves at once when both fields are empty. Otherwise it asks for confirmation: the first
     * button dismisses and finishes, and the second only dismisses and keeps the draft. Typing
     * only tags is enough to bring up the prompt.
     */
    private void quitCreateNewThreadAction() {
        if (TextUtils.isEmpty(mContentEditText.getText()) && TextUtils.isEmpty(mTagEditText.getText())) {
            finish();
            return;
        }

        DialogUtil.createAlertDialog(DiscussionCreateNewFragmentActivity.this,
                getString(R.string.dialog_title_confirmation),
                getString(R.string.dialog_message_confirmation),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DiscussionCreateNewFragmentActivity.this.finish();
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
     * Created with this activity and reused for every post. Both handlers switch to the UI thread
     * before touching toasts, dialogs or activities.
     */
    private API.BaseAPICallback<APIResponse.PostThreadCreateNewResponse> mCallback =
            new API.BaseAPICallback<APIResponse.PostThreadCreateNewResponse>(this) {
                @Override
                public void onResponse(final APIResponse.PostThreadCreateNewResponse response) {
                    super.onResponse(response);
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DiscussionCreateNewFragmentActivity.this,
                                    DiscussionCreateNewFragmentActivity.this.getString(R.string.api_success),
                                    Toast.LENGTH_SHORT).show();
                            // Either origin flag opens the detail screen with the returned thread
                            // and its id; it is started before this activity finishes.
                            if (mFromTestingScreen || mFromTestingSingleScreen) {
                                Intent intent = new Intent(DiscussionCreateNewFragmentActivity.this, DiscussionDetailFragmentActivity.class);
                                intent.putExtra(DiscussionDetailFragmentActivity.EXTRAS_THREAD_DETAIL, response.thread);
                                intent.putExtra(DiscussionDetailFragmentActivity.EXTRAS_THREAD_ID, response.thread.getId());
                                DiscussionCreateNewFragmentActivity.this.startActivity(intent);
                            }
                            // 1000: a new discussion thread was created
                            sObserverTrigger.setActionCode(DiscussionListFragment.ThreadCode.RESULT_THREAD_DETAIL_ON_CREATED);
                            // Hands the new thread to the all, my and following list observers
                            // registered on the shared observable, then closes the form.
                            sObserverTrigger.notifyChangedContent(response.thread);
                            DiscussionCreateNewFragmentActivity.this.finish();
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    super.onError(errorCode, errorMessage);
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the form stays open with its text, so the user can
                            // dismiss the alert and post again.
                            DialogUtil.createAlertDialog(DiscussionCreateNewFragmentActivity.this,
                                    DiscussionCreateNewFragmentActivity.this.getString(R.string.api_error_title),
                                    DiscussionCreateNewFragmentActivity.this.getString(R.string.api_error_response_fail),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, null);
                        }
                    });
                }
            };

    @Override
    public void onResume() {
        // Runs before super.onResume. Right after onCreate the observable already exists and the
        // check returns early. It rebuilds the observable only when it was nulled, for example by
        // another instance's onDestroy.
        checkObserverTrigger();
        super.onResume();
    }

    private void checkObserverTrigger() {
        if (sObserverTrigger != null) {
            return;
        }
        sObserverTrigger = new BaseObservable();
        sObserverTrigger.addObserver(ApplicationController.getInstance().getAllDiscussionListObserver());
        sObserverTrigger.addObserver(ApplicationController.getInstance().getMyDiscussionListObserver());
        sObserverTrigger.addObserver(ApplicationController.getInstance().getFollowingDiscussionListObserver());
    }

}
