/*
 * Shows the outcome of a finished quiz, received through the launching Intent as a parcelable
 * TestingResult: completion status, answer speed, a progress bar and a two-slice pie chart of
 * correct versus wrong answers. onCreate reads the result into mTestResult first, and the header
 * setup, content setup and server upload all read that field, so they run only when it is present.
 * For signed-in users the per-question outcomes are posted to the server as JSON; guests skip the
 * upload. The share button and a one-time invitation both call shareit, which saves the content
 * container as a JPEG on external storage and offers it through a chooser. The redo button starts
 * a new TestingActivity in one of three ways and closes this screen, while the detail button opens
 * a dialog whose rows each open a single-question screen.
 */
package com.syrovel.enny.ui.activity.testing;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.common.Const;
import com.syrovel.enny.common.Log;
import com.syrovel.enny.model.quiz.QuestionResult;
import com.syrovel.enny.model.quiz.TestingResult;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.component.HeaderBar;
import com.syrovel.enny.ui.component.StatefulButton;
import com.syrovel.enny.ui.dialog.CustomDialog;
import com.syrovel.enny.util.DialogUtil;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Legend;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestingResultActivity extends FragmentActivity {

    /**
     * Intent extra key under which the caller must put a parcelable TestingResult; onCreate reads
     * it before anything else.
     */
    public static final String EXTRAS_TEST_RESULT = "extras_test_result";

    private HeaderBar mHeaderBarView;
    private TestingResult mTestResult;
    /**
     * Kept as a field so the close button inside the dialog's own header can dismiss it; it is
     * replaced by a new dialog on each press of the detail button.
     */
    private CustomDialog mDetailDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enny_testing_result_layout);
        mTestResult = getIntent().getParcelableExtra(EXTRAS_TEST_RESULT);
        // Without a result, an error dialog is shown and setup stops here, so no later step
        // dereferences a null mTestResult and the layout stays unfilled.
        if (mTestResult == null) {
            DialogUtil.showErrorDialog(this);
            return;
        }
        initHeaderBarView();
        initMainContentView();
        updateTestResult();
        // The screen view is reported only when a result was present and setup ran.
        ApplicationController.sendView("result");
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void initHeaderBarView() {
        mHeaderBarView = (HeaderBar) findViewById(R.id.toeic_tutor_testing_result_header_bar);
        mHeaderBarView.setTitleContent(getResources().getString(R.string.testing_result_title));
        // Layout for the header's fourth button: wrapped width, full header height, centred, with
        // a right margin.
        LinearLayout.LayoutParams fourthButtonParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        fourthButtonParam.gravity = Gravity.CENTER;
        fourthButtonParam.rightMargin = (int) getResources().getDimension(R.dimen.layout_margin_middle);
        mHeaderBarView.setFourthButtonView(getResources().getString(R.string.share),
                R.style.TextDefaultWhite_20Bold, fourthButtonParam);
        mHeaderBarView.setFourthButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareit();
            }
        });

        // Invite the user to share the result only the first time
        if (!StorageManager.getBooleanValue(TestingResultActivity.this, "ShareResultKey", false)) {
            // The flag is stored before the dialog appears, so the invitation is not shown again
            // even if the user picks the second button, whose listener does nothing.
            StorageManager.setBooleanValue(TestingResultActivity.this, "ShareResultKey", true);
            DialogUtil.createAlertDialog(TestingResultActivity.this,
                    getString(R.string.dialog_title_notice),
                    getString(R.string.share_result_invitation),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shareit();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }

    }

    private void initMainContentView() {
        TextView tv = (TextView) findViewById(R.id.testing_result_completed_status);
        tv.setText(getString(mTestResult.isTestCompleted() ? R.string.testing_result_status_completed : R.string.testing_result_status_not_completed));

        tv = (TextView) findViewById(R.id.testing_result_answers_speed_statistic_content);
        tv.setText(String.format(getResources().getString(R.string.testing_result_answer_speed_statistic),
                mTestResult.getTotalQuestion(), mTestResult.getTestTimeInMinute()));

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.testing_result_correct_bar);
        // Percentage of correct answers; the float cast keeps the division from truncating, e.g. 7
        // correct of 10 gives 0.7 * 100 = 70.0, where integer division would give 0.
        float ratio = ((float) mTestResult.getTotalCorrectAnswers())
                / mTestResult.getTotalQuestion() * 100;
        // The progress bar takes the truncated percentage, e.g. 2 of 3 gives 66.66 and shows 66.
        progressBar.setProgress((int) ratio);

        tv = (TextView) findViewById(R.id.testing_result_answers_statistic_content);
        tv.setText(mTestResult.getTotalCorrectAnswers() + "/" + mTestResult.getTotalQuestion());

        PieChart resultChart = (PieChart) findViewById(R.id.testing_result_answers_statistic_chart);
        resultChart.setHoleColor(Color.WHITE);
        resultChart.setValueTypeface(Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf"));
        resultChart.setCenterTextTypeface(Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf"));
        resultChart.setDescription("");
        resultChart.setDrawYValues(true);
        resultChart.setDrawCenterText(true);
        resultChart.setDrawHoleEnabled(false);
        resultChart.setRotationAngle(270);
        resultChart.setDrawXValues(false);
        resultChart.setRotationEnabled(false);
        // Slice values are drawn as given because they are already percentages.
        resultChart.setUsePercentValues(false);

        ArrayList<Entry> yVals = new ArrayList<Entry>();
        // The two slices always sum to 100, e.g. 70 and 30; entry index 0 and 1 line up with the
        // correct and wrong labels added to xVals below, so both lists must keep the same order.
        yVals.add(new Entry(ratio, 0));
        yVals.add(new Entry(100 - ratio, 1));

        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add(getString(R.string.testing_result_correct_answers));
        xVals.add(getString(R.string.testing_result_wrong_answers));

        PieDataSet set = new PieDataSet(yVals, "");
        set.setColors(Const.CHART_COLOR_SET);
        PieData data = new PieData(xVals, set);

        resultChart.setData(data);
        // Clears any highlighted slice before the chart is redrawn with the new data.
        resultChart.highlightValues(null);
        resultChart.invalidate();
        // Animates both axes over 1500 ms.
        resultChart.animateXY(1500, 1500);
        Legend l = resultChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);

        StatefulButton redoBtn = (StatefulButton) findViewById(R.id.testing_result_redo_test_button);
        redoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A flash-card quiz is restarted from its stored questions JSON, a lesson test from
                // its subject id and type. Other tests are restarted from their practice id, level
                // and type.
                if(mTestResult.isFlashCardQuizMode()){
                    // A flash-card quiz has no practice id to reload from, so its mode flag and
                    // question JSON are passed directly as extras.
                    Bundle data = new Bundle();
                    data.putBoolean("extras_flash_card_quiz_mode", true);
                    data.putString("extras_flash_card_quiz_questions", mTestResult.getFlashCardJsonString());
                    Intent it = new Intent(TestingResultActivity.this, TestingActivity.class);
                    it.putExtras(data);
                    startActivity(it);
                }else if(mTestResult.isFromLessonDetail()){
                    // Lesson tests use the overload of startTestingActivity that takes a practice
                    // id, type and a trailing boolean.
                    TestingActivity.startTestingActivity(TestingResultActivity.this, mTestResult.getCurrentPracticeId(),
                            mTestResult.getCurrentPracticeType(), true);
                }else {
                    TestingActivity.startTestingActivity(
                            TestingResultActivity.this,
                            mTestResult.getCurrentPracticeId(),
                            mTestResult.getCurrentPracticeLevel(),
                            mTestResult.getCurrentPracticeType(),
                            mTestResult.getNextPracticeId());
                }
                // Finishing removes this screen from the back stack, so leaving the new test does
                // not return to the old result.
                finish();
            }
        });

        StatefulButton detailBtn = (StatefulButton) findViewById(R.id.testing_result_detail_button);
        detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item listener indexes the same answer list by row position, so the dialog's
                // rows must keep that list's order.
                mDetailDialog = CustomDialog.createTestingResultDetailListDialog(v.getContext(), mTestResult.getAnswerResults(), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        QuestionResult result = mTestResult.getAnswerResults().get(position);
                        Intent it = new Intent(TestingResultActivity.this, TestingSingleQuestionDetailActivity.class);
                        // The detail activity receives the question id, where it was opened from,
                        // and the full QuestionResult, under these literal keys.
                        it.putExtra("EXTRAS_QUESTION_ID", result.getQuestionId());
                        it.putExtra("EXTRAS_STARTING_FROM", TestingSingleQuestionDetailActivity.SingleQuestion.FROM_TESTING_RESULT);
                        it.putExtra("EXTRAS_QUESTION_RESULT", result);
                        startActivity(it);
                    }
                });

                HeaderBar headerBar = mDetailDialog.getHeaderBar();
                headerBar.setTitleContent(v.getContext().getString(R.string.testing_result_title));
                headerBar.setFirstButtonView(R.drawable.icon_btn_close);
                headerBar.setFirstButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDetailDialog.dismiss();
                    }
                });
                mDetailDialog.show();
            }
        });
    }


    private void updateTestResult() {
        // Guests get no server update; the screen still shows their result.
        if (Config.getInstance().isGuest()) return;

        try {
            ArrayList<QuestionResult> results = mTestResult.getAnswerResults();
            JSONArray arrays = new JSONArray();
            // Each answer becomes one object with its practice type, question id and a boolean
            // outcome, all wrapped as {"result": [ ... ]} in the request body.
            for (int i = 0; i < results.size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("practice_type_id", results.get(i).getPracticeTypeId());
                obj.put("question_id", results.get(i).getQuestionId());
                obj.put("result", results.get(i).isCorrect());
                arrays.put(obj);
            }
            JSONObject body = new JSONObject();
            body.put("result", arrays);

            // The callback only logs, so nothing on screen changes whether the upload succeeds or
            // fails.
            API.postTestResultUpdate(body, new API.BaseAPICallback<APIResponse.PostTestResultUpdateResponse>(this) {
                @Override
                public void onResponse(APIResponse.PostTestResultUpdateResponse response) {
                    Log.d(String.valueOf(response.updated));
                }

                @Override
                public void onError(int statusCode, String message) {
                    Log.d(String.valueOf(statusCode) + " - " + message);
                }
            });
        } catch (JSONException e) {
            // A JSONException while building the body skips the whole upload; no partial list is
            // sent.
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    public void shareit() {
        try {
            // The view whose rendering becomes the shared image.
            View v1 = findViewById(R.id.toeic_tutor_testing_content_container);
            String state = Environment.getExternalStorageState();
            // Saving needs mounted external storage; otherwise the user only gets the
            // memory-not-ready toast below.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File imgPath = new File(Environment.getExternalStorageDirectory() + "/enny");
                if (!imgPath.exists()) {
                    // If the folder cannot be made, creating the file below throws and the inner
                    // catch shows the same toast.
                    imgPath.mkdir();
                }


                // The drawing cache must be enabled and built before getDrawingCache can return
                // the view as a bitmap.
                v1.setDrawingCacheEnabled(true);
                v1.buildDrawingCache(true);
                Bitmap bmp = v1.getDrawingCache();

                // The file name is fixed, so each share overwrites the image saved by the previous
                // one.
                File imgFile = new File(imgPath + "/share_result.jpg");
                try {
                    imgFile.createNewFile();
                    FileOutputStream oFile = new FileOutputStream(imgFile);
                    Bitmap b = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight());
                    // JPEG at quality 100; a false return means nothing usable was written and the
                    // share is not offered.
                    boolean saveSuccess = b.compress(Bitmap.CompressFormat.JPEG, 100, oFile);
                    oFile.close();
                    // The drawing cache is released once the image is on disk.
                    v1.destroyDrawingCache();

                    if (saveSuccess) {
                        String shareTextFormat = getString(R.string.share_result_text);
                        // The practice type is looked up in Const.practiceTypeMap for the title
                        // used as the third format argument, after correct and total counts.
                        String practiceTypeTitle = Const.practiceTypeMap.get(mTestResult.getCurrentPracticeType());
                        String shareText = String.format(shareTextFormat, mTestResult.getTotalCorrectAnswers(), mTestResult.getTotalQuestion(), practiceTypeTitle);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // The saved image goes as a file Uri stream, with the score sentence as
                        // accompanying text.
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imgFile));
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        intent.setType("image/*");

                        // The chooser lets the user pick the target app, titled with the share
                        // string.
                        startActivity(Intent.createChooser(intent, (getResources().getString(R.string.share))));
                    } else {
                        Toast.makeText(TestingResultActivity.this, getResources().getString(R.string.error_memory_not_ready), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TestingResultActivity.this, getResources().getString(R.string.error_memory_not_ready), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(TestingResultActivity.this, getResources().getString(R.string.error_memory_not_ready), Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            // Any failure outside the file-writing block, such as a missing view, ends here with a
            // short generic message instead of a crash.
            Toast.makeText(this, "Unable to share.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the result screen directly through quitTest, which only finishes the
        // activity.
        quitTest();
    }

    private void quitTest() {
        finish();
    }
}
