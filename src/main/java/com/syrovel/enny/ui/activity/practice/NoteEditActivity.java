/*
 * Lets the user edit the note attached to one question, whose id, current note and tip arrive as
 * intent extras. onCreate builds the views first and then fills them, because initData writes into
 * the edit text. Tapping Done finishes at once when the text is unchanged. Otherwise non-empty
 * text is posted as the note and empty text deletes it. Both requests end in showAPIResult, which
 * on success returns the text to the caller and notifies the note-list observer held by
 * ApplicationController.
 */
package com.syrovel.enny.ui.activity.practice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.ui.component.HeaderBar;
import com.syrovel.enny.util.BaseObservable;
import com.syrovel.enny.util.DialogUtil;
import com.syrovel.enny.util.TimeUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NoteEditActivity extends Activity {

    /**
     * Shown while a save or delete request runs, and dismissed in showAPIResult.
     */
    private ProgressDialog mLoadingDialog;
    private EditText mNoteEditText;
    /**
     * Note passed in by the caller; null when no such extra was given.
     */
    private String mPrevNote;
    private String mQuestionId;
    /**
     * Tip passed in by the caller; used only as a hint when there is no previous note.
     */
    private String mTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enny_note_edit_activity);
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        mLoadingDialog = new ProgressDialog(this);
        mNoteEditText = (EditText) findViewById(R.id.note_content_tv);
        HeaderBar header = (HeaderBar) findViewById(R.id.toeic_tutor_editnote_header_bar);
        // Layout for the Done button: as wide as its text, full header height, centered, with a
        // right margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        params.rightMargin = (int) getResources().getDimension(R.dimen.layout_margin_middle);

        header.setTitleContent(getString(R.string.edit_note_title));
        header.setFourthButtonView(getResources().getString(R.string.done), R.style.TextDefaultWhite_20Bold, params);
        header.setFourthButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String newNote = mNoteEditText.getText().toString();
                // mPrevNote is null when the caller passed no note, in which case equals is false
                // and a request is always sent.
                if (newNote.equals(mPrevNote)) {
                    /**
                     * The content of the note was not changed, don't call the
                     * api to overwrite it.
                     */
                    finish();
                    return;
                }
                ApplicationController.sendAction("note_save", null);

                // The check keeps the dialog from being shown a second time while it is already
                // up.
                if (!mLoadingDialog.isShowing()) {
                    mLoadingDialog.show();
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("id", mQuestionId);
                // Non-empty text is saved with the note parameter. Empty text sends only the id to
                // the delete call, so clearing a note such as "abc" removes it.
                if (newNote.length() > 0) {
                    params.put("note", newNote);
                    API.PostAddNote(params, new API.BaseAPICallback<APIResponse.AddNoteResponse>(NoteEditActivity.this) {
                        
                        @Override
                        public void onResponse(APIResponse.AddNoteResponse response) {
                            super.onResponse(response);
                            runOnUIThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    showAPIResult(response.isSuccess);
                                }
                            });
                        };

                        @Override
                        public void onError(int errorCode, String message) {
                            super.onError(errorCode, message);
                            runOnUIThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    showAPIResult(false);
                                }
                            });
                        }
                    });
                } else {
                    API.DeleteNote(params, new API.BaseAPICallback<APIResponse.DeleteNoteResponse>(NoteEditActivity.this) {

                        @Override
                        public void onResponse(APIResponse.DeleteNoteResponse response) {
                            super.onResponse(response);
                            runOnUIThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    showAPIResult(response.isSuccess);
                                }
                            });
                        };

                        @Override
                        public void onError(int errorCode, String message) {
                            super.onError(errorCode, message);
                            runOnUIThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    showAPIResult(false);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on the UI thread from every request callback. On success it puts the current text under
     * extras_question_note with RESULT_OK, notifies the observer so the note list can reload, and
     * closes the screen. On failure it shows an alert whose button closes the screen without
     * setting a result.
     */
    private void showAPIResult(boolean isSuccess) {
        mLoadingDialog.dismiss();
        if (isSuccess) {
            Intent intent = new Intent();
            intent.putExtra("extras_question_note", mNoteEditText.getText().toString());
            setResult(RESULT_OK, intent);
            new BaseObservable(ApplicationController.getInstance().getMyNotePracticeObserver()).notifyChangedContent();
            Toast.makeText(getApplicationContext(), getString(R.string.api_success), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            DialogUtil.createAlertDialog(NoteEditActivity.this, getResources().getString(R.string.api_error_title),
                    getResources().getString(R.string.api_error_load_data_fail), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, null);
        }
    }

    private void initData() {
        // mQuestionId is required: without it the screen shows an error and finishes. The date
        // line below is still filled in, because finish does not stop this method.
        mQuestionId = getIntent().getStringExtra("EXTRAS_QUESTION_ID");
        mPrevNote = getIntent().getStringExtra("extras_question_note");
        mTip = getIntent().getStringExtra("extras_question_tip");

        if (mQuestionId == null) {
            Toast.makeText(getApplicationContext(), getText(R.string.edit_note_error), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // An existing note becomes the text. Otherwise a tip becomes the hint unless it is
            // empty or reads "null" in any letter case, and failing both the default hint is used.
            if (!TextUtils.isEmpty(mPrevNote)) {
                mNoteEditText.setText(mPrevNote);
            } else if (!TextUtils.isEmpty(mTip) && !mTip.toLowerCase(Locale.getDefault()).equals("null")) {
                mNoteEditText.setHint(getString(R.string.edit_note_pre_hint) + ": " + mTip);
            } else {
                mNoteEditText.setHint(getString(R.string.edit_note_hint));
            }
        }
        ((TextView) findViewById(R.id.note_content_date)).setText(TimeUtil.formatDate(new Date()));
    }

}
