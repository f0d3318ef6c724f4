/*
 * Shows one lesson of a chapter: it plays the lesson's YouTube video, lists the chapter's lessons
 * and offers a practice test. onCreate reads the intent extras and calls initView, which fills the
 * lesson list, asks the server for the subject through mGetSubjectCallback and wires the clicks;
 * it then reports the current subject as the chapter's progress. The subject response stores the
 * subject id in mId and starts the video, and the practice button needs that id. Tapping another
 * lesson relaunches this activity with new extras and closes the current one. Practice either
 * opens TestingActivity at once when the question file is already stored, or downloads the
 * questions and their photo and audio files first, with mDownloading blocking a second download
 * while one runs.
 */
package com.syrovel.enny.ui.activity.lesson;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.common.Cipher;
import com.syrovel.enny.model.Lesson;
import com.syrovel.enny.model.LessonList;
import com.syrovel.enny.model.Subject;
import com.syrovel.enny.model.quiz.Question;
import com.syrovel.enny.model.structure.KeyValuePair;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.storage.ResourceManager;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.testing.TestingActivity;
import com.syrovel.enny.ui.adapter.LessonListAdapter;
import com.syrovel.enny.ui.component.HeaderBar;
import com.syrovel.enny.ui.dialog.CustomDialog;
import com.syrovel.enny.util.DialogUtil;
import com.syrovel.enny.util.Downloader;
import com.syrovel.enny.util.TextUtil;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class LessonDetailActivity extends YouTubeBaseActivity {
    public static final String EXTRAS_CHAPTER_ID = "EXTRAS_CHAPTER_ID";
    public static final String EXTRAS_SUBJECT_ID = "EXTRAS_SUBJECT_ID";
    public static final String EXTRAS_LESSON_DATA = "EXTRAS_LESSON_DATA";
    public static final String EXTRAS_NAME_CHAPTER = "EXTRAS_NAME_CHAPTER";
    public static final String EXTRAS_PREMIUM = "EXTRAS_PREMIUM";
    public static final String EXTRAS_NAME_SUBJECT = "EXTRAS_NAME_SUBJECT";
    public static final String EXTRAS_QUESTION_TYPE = "EXTRAS_QUESTION_TYPE";
    private YouTubePlayerView mSubjectYoutube;
    private String mSubjectId;
    private String mId;
    private View layoutButton;
    private View layoutNameLesson;
    /**
     * Holds one pair per file to fetch, with the remote URL as key and the local path as value. It
     * is cleared and refilled on each successful question response, so it only describes the
     * latest download.
     */
    private ArrayList<KeyValuePair<String, String>> mDownloadingResources = new ArrayList<>();
    private ProgressDialog mDownloadingProgressDialog;
    private String mNameChapter;
    private String mNameSubject;
    private Integer mChapterId;
    private Integer mQuestionType;
    private ArrayList<Lesson> lists;
    private Button btnPractice;
    private TextView tvNameLesson;
    private TextView tvDescriptionLesson;
    private ListView lvVideoRecommend;
    private ProgressBar mLoadingBar;
    /**
     * Set to true just before a Downloader starts and reset in its onFinish.
     * downloadSubjectQuestionData reads it to refuse a second download while one runs.
     */
    private boolean mDownloading = false;
    private Boolean mPremium = false;
    /**
     * Never reassigned here, so every TestingActivity launch from this screen passes true.
     */
    private Boolean mFromLessonDetailActivity = true;
    /**
     * Handles the subject lookup started by loadDataOnline. Both outcomes hide the loading bar
     * that loadDataOnline showed. Success hands the subject to displayView, which saves mId and
     * plays the video. Failure only shows a toast, so mId keeps whatever value was stored earlier.
     */
    private API.BaseAPICallback<APIResponse.GetSubjectResponse> mGetSubjectCallback = new API
            .BaseAPICallback<APIResponse.GetSubjectResponse>(this) {
        @Override
        public void onResponse(final APIResponse.GetSubjectResponse response) {
            super.onResponse(response);
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingBar.setVisibility(View.GONE);
                    displayView(response.subjects);
                }
            });
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            super.onError(errorCode, errorMessage);
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingBar.setVisibility(View.GONE);
                    Toast.makeText(getCurrentContext(), LessonDetailActivity.this.getResources().getString(R.string.api_error_load_data_fail)
                            , Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enny_lesson_detail_activity);

        lvVideoRecommend = (ListView) findViewById(R.id.lvVideoRecommend);
        mSubjectYoutube = (YouTubePlayerView) findViewById(R.id.youtubeLesson);
        btnPractice = (Button) findViewById(R.id.btn_practice);
        mLoadingBar = (ProgressBar) findViewById(R.id.lesson_loadingbar);
        tvNameLesson = (TextView) findViewById(R.id.tv_name_lesson);
        tvDescriptionLesson = (TextView) findViewById(R.id.tv_description_lesson);
        layoutButton = findViewById(R.id.layout_button);
        layoutNameLesson = findViewById(R.id.layout_name_lesson);

        mSubjectId = getIntent().getStringExtra(EXTRAS_SUBJECT_ID);
        // A missing chapter id becomes -1. It is then used in the "LessonList" storage key and
        // sent as "-1" in the progress request.
        mChapterId = getIntent().getIntExtra(EXTRAS_CHAPTER_ID, -1);
        mNameChapter = getIntent().getStringExtra(EXTRAS_NAME_CHAPTER);
        mNameSubject = getIntent().getStringExtra(EXTRAS_NAME_SUBJECT);
        mPremium = getIntent().getBooleanExtra(EXTRAS_PREMIUM, false);
        // A missing question type defaults to 0, which initView treats as "no practice test" and
        // hides the button.
        mQuestionType = getIntent().getIntExtra(EXTRAS_QUESTION_TYPE, 0);
        LessonList lessonList = (LessonList) getIntent().getSerializableExtra(EXTRAS_LESSON_DATA);
        lists = lessonList.getLessons();
        // initView runs first so the subject request and the click handlers exist before the
        // progress report goes out.
        initView();
        updateProgressSubject(mChapterId, mSubjectId);
    }

    /**
     * Packs everything this screen needs into one Intent. The lesson list is wrapped in a
     * LessonList so it can travel as one serializable extra. The item click handler reuses this
     * method to move to another lesson. No animation flag is set, so the relaunch of this same
     * screen shows no transition.
     */
    public static void startActivityLessonDetail(Context context, ArrayList<Lesson> lists, String id, String subject
            , Integer chapterId, String nameSubject, Boolean premium, Integer questionType) {
        Intent intent = new Intent(context, LessonDetailActivity.class);
        intent.putExtra(LessonDetailActivity.EXTRAS_LESSON_DATA, new LessonList(lists));
        intent.putExtra(LessonDetailActivity.EXTRAS_SUBJECT_ID, id);
        intent.putExtra(LessonDetailActivity.EXTRAS_PREMIUM, premium);
        intent.putExtra(LessonDetailActivity.EXTRAS_NAME_CHAPTER, subject);
        intent.putExtra(LessonDetailActivity.EXTRAS_CHAPTER_ID, chapterId);
        intent.putExtra(LessonDetailActivity.EXTRAS_NAME_SUBJECT, nameSubject);
        intent.putExtra(LessonDetailActivity.EXTRAS_QUESTION_TYPE, questionType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    private void initHeaderBarView() {
        LinearLayout.LayoutParams buttonLayoutParams
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams
                .MATCH_PARENT);
        buttonLayoutParams.gravity = Gravity.CENTER;
        buttonLayoutParams.leftMargin = (int) getResources().getDimension(R.dimen.layout_margin_middle);

        HeaderBar headerBar = (HeaderBar) findViewById(R.id.enny_lesson_detail_header_bar);
        if (headerBar != null) {
            headerBar.hideAllButtons();
            headerBar.setSizeTitle(15f);
            headerBar.setStyleTitle(Typeface.BOLD);
            headerBar.setTitleContent(mNameChapter);
            headerBar.setFirstButtonView(R.drawable.icon_btn_back);
            headerBar.setFirstButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            headerBar.findViewById(R.id.header_bar_pager_indicator).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the lesson list, restores the stored subject id and builds the name area and click
     * handlers. The adapter is shared through ApplicationController, so a relaunched screen reuses
     * the one built earlier. When no shared adapter exists, the list is rebuilt from the JSON
     * stored under "LessonList" plus the chapter id, and the rebuilt list replaces lists so that
     * clicks index the same items the adapter shows. If nothing is stored, no adapter is set and
     * lists stays as the intent gave it.
     */
    private void initView() {
        LessonListAdapter lessonListAdapter = ApplicationController.getInstance().getLessonListAdapter();
        if (lessonListAdapter != null) {
            lvVideoRecommend.setAdapter(lessonListAdapter);
        } else {
            String responseString = StorageManager.getStringValue(this, "LessonList" + mChapterId);
            ArrayList<Lesson> data = new ArrayList<>();
            if (!TextUtil.isEmpty(responseString)) {
                try {
                    JSONArray jsonArray = new JSONArray(responseString);
                    // On a JSONException the lessons parsed before the bad entry stay in data, so
                    // the adapter shows a partial list rather than none.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        data.add(Lesson.parseFromJson(jsonArray.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                lessonListAdapter = new LessonListAdapter(this, data, mPremium);
                lvVideoRecommend.setAdapter(lessonListAdapter);
                ApplicationController.getInstance().setLessonListAdapter(lessonListAdapter);
                lists = data;
                lessonListAdapter.notifyDataSetChanged();
            }
        }

        // Reads the subject id that displayView saved on an earlier visit, so practice can work
        // before the network answer arrives. On a first visit it may be empty.
        mId = StorageManager.getStringValue(this, "SubjectId" + mSubjectId);
        loadDataOnline();

        if (mQuestionType == 0) {
            layoutButton.setVisibility(View.GONE);
        } else {
            layoutButton.setVisibility(View.VISIBLE);
        }

        if (!TextUtil.isEmpty(mNameSubject)) {
            layoutNameLesson.setVisibility(View.VISIBLE);
            // The name is split on colons. For "Lesson 3: Greetings: Say hello" the parts are
            // "Lesson 3", " Greetings" and " Say hello". The title becomes "Lesson 3:  Greetings",
            // because the second part keeps its leading space. The description becomes " Say
            // hello". With only two parts there is no description, and its view is hidden.
            String[] values = mNameSubject.split(":");
            if (TextUtil.isEmpty(values[0]) || TextUtil.isEmpty(values[1])) {
                tvNameLesson.setText(mNameChapter);
            } else {
                tvNameLesson.setText(values[0] + ": " + values[1]);
            }
            if (values.length > 2 && !TextUtil.isEmpty(values[values.length - 1])) {
                tvDescriptionLesson.setText(values[values.length - 1]);
            } else {
                tvDescriptionLesson.setVisibility(View.GONE);
            }
        } else {
            layoutNameLesson.setVisibility(View.GONE);
        }

        btnPractice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses mId, the stored subject id, not mSubjectId. If the network answer has not
                // arrived yet, it is the value read from storage.
                downloadSubjectQuestionData(mId, mQuestionType);
            }
        });

        lvVideoRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Non-premium users may only open the first two lessons
                if (mPremium || i == 0 || i == 1) {
                    // Builds a name such as "<lesson_number> 3: Verbs" for position 2. The "label
                    // N: name" form is what the colon split above expects when the new screen
                    // starts.
                    String str = getString(R.string.lesson_number) + " " + (i + 1) + ": ";
                    mSubjectId = lists.get(i).getId();
                    mNameSubject = str + lists.get(i).getName();
                    mQuestionType = lists.get(i).getQuestionType();
                    // The click starts a new copy of this screen with the chosen lesson and the
                    // same chapter, list and premium flag, then finishes this one, so only one
                    // detail screen is kept on the stack.
                    startActivityLessonDetail(LessonDetailActivity.this, lists, mSubjectId, mNameChapter, mChapterId,
                            mNameSubject, mPremium, mQuestionType);
                    finish();
                } else {
                    CustomDialog.DialogPremium(LessonDetailActivity.this).show();
                }
            }
        });

        initHeaderBarView();
    }

    /**
     * Shows the loading bar before the request. Only mGetSubjectCallback hides it again, on
     * success or error.
     */
    private void loadDataOnline() {
        mLoadingBar.setVisibility(View.VISIBLE);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("id", mSubjectId);
        API.GetSubject(parameters, mGetSubjectCallback);
    }

    private void displayView(Subject subject) {
        if (subject != null) {
            String videoUrl = subject.getVideoUrl();
            String videoId = videoUrl.replace("https://www.youtube.com/watch?v=", "");
            mId = subject.getId();
            StorageManager.setValue(this, "SubjectId" + mSubjectId, mId);
            StorageManager.setValue(this, "SubjectName" + mSubjectId, mNameSubject);
            playVideo(videoId);
        }
    }

    /**
     * The player is initialized with the API key from resources and loads the video once
     * initialization succeeds. A failed initialization is ignored, leaving the player area empty.
     */
    private void playVideo(final String videoId) {
        YouTubePlayer.OnInitializedListener onInitializedListener = new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(final YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer
                    , boolean b) {
                youTubePlayer.loadVideo(videoId);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult
                    youTubeInitializationResult) {
            }
        };
        mSubjectYoutube.initialize(this.getResources().getString(R.string.key_youtube_api), onInitializedListener);
    }

    /**
     * Sends the chapter id and current subject id as the chapter's progress. The callback
     * overrides nothing, so the result is handled only by BaseAPICallback itself.
     */
    public void updateProgressSubject(Integer chapterId, String subjectid) {
        Map<String, String> arg = new HashMap<>();
        arg.put("chapter_id", String.valueOf(chapterId));
        arg.put("current_subject_id", subjectid);
        // The cast holds because arg was created as a HashMap.
        API.PostProgressSubject((HashMap<String, String>) arg, new API.BaseAPICallback<APIResponse
                .PostProgressSubject>(this) {
        });
    }

    /**
     * The file name comes from the question type and subject id, so each type of each subject has
     * its own stored question file. If the file exists, the test opens directly. Otherwise a
     * confirmation dialog appears, unless a download is already running, in which case only a
     * toast is shown. In the dialog, the first listener downloads the questions. The second opens
     * the test with mId instead, or reports that the network is not available when mId is empty.
     */
    private void downloadSubjectQuestionData(final String subjectId, final Integer questionType) {
        String fileName = TextUtil.buildFileName(questionType, subjectId);
        if (!ResourceManager.resourceExist(this, fileName)) {
            if (!mDownloading) {
                CustomDialog.createAlertDialog(this, this.getResources().getString(R.string.dialog_title_confirmation)
                        , this.getResources().getString(R.string.lesson_download), new DialogInterface.OnClickListener
                                () {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callSubjectQuestionAPI(subjectId, questionType);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!TextUtil.isEmpty(mId)) {
                            TestingActivity.startTestingActivity(LessonDetailActivity.this, Integer.valueOf(mId)
                                    , mQuestionType, mFromLessonDetailActivity);
                        } else {
                            Toast.makeText(LessonDetailActivity.this, getResources().getString(R.string
                                    .dialog_message_network_not_available), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                Toast.makeText(this, getResources().getString(R.string.offline_test_resource_another_downloading)
                        , Toast.LENGTH_SHORT).show();
            }
        } else {
            // The stored-file path parses mId with Integer.valueOf, so it expects mId to hold a
            // decimal number.
            TestingActivity.startTestingActivity(this, Integer.valueOf(mId), mQuestionType, mFromLessonDetailActivity);
        }
    }

    /**
     * Requests the questions for one subject and question type. On success it stores them and
     * fetches their media before opening the test. The progress dialog is attached to the callback
     * before the request is issued.
     */
    private void callSubjectQuestionAPI(final String subjectId, final Integer questionType) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("subject_id", subjectId);
        parameters.put("question_type", String.valueOf(questionType));

        API.BaseAPICallback<APIResponse.GetSubjectQuestionResponse> apiCallback
                = new API.BaseAPICallback<APIResponse.GetSubjectQuestionResponse>(this) {
            @Override
            public void onResponse(APIResponse.GetSubjectQuestionResponse response) {
                super.onResponse(response);

                final ArrayList<Question> questions = response.list;
                final String jsonString = response.jsonString;
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Anything is stored only when the response has at least one question and
                        // a non-empty JSON string. An empty result gets the same toast as a failed
                        // request.
                        if (questions != null && questions.size() > 0 && !TextUtil.isEmpty(jsonString)) {
                            String fileName = TextUtil.buildFileName(questionType, subjectId);
                            // The raw JSON is passed through Cipher.encode before it is written
                            // under the same file name that downloadSubjectQuestionData checks.
                            // Once written, the next tap on the practice button skips the
                            // download.
                            String data = Cipher.encode(jsonString);
                            ResourceManager.writeTextFile(getCurrentContext(), fileName, fileName, data);

                            // Clears the shared list so pairs from an earlier download are not
                            // fetched again. Each question adds up to two pairs: a .jpg path built
                            // from its photo id and a .mp3 path built from its audio id. A pair is
                            // added only when both the id and the URL of that media are non-empty.
                            mDownloadingResources.clear();
                            for (Question tmp : questions) {
                                if (!TextUtil.isEmpty(tmp.getPhotoId())
                                        && !TextUtil.isEmpty(tmp.getPhotoUrl())) {
                                    String filePath = ResourceManager.buildFilePath(
                                            LessonDetailActivity.this
                                            , fileName, tmp.getPhotoId(), ".jpg");
                                    KeyValuePair item = new KeyValuePair(tmp.getPhotoUrl(), filePath);
                                    mDownloadingResources.add(item);
                                }
                                if (!TextUtil.isEmpty(tmp.getAudioId())
                                        && !TextUtil.isEmpty(tmp.getAudioUrl())) {
                                    String filePath = ResourceManager.buildFilePath(LessonDetailActivity.this
                                            , fileName, tmp.getAudioId(), ".mp3");
                                    KeyValuePair item = new KeyValuePair(tmp.getAudioUrl(), filePath);
                                    mDownloadingResources.add(item);
                                }
                            }

                            // The dialog cannot be cancelled by back or by an outside touch, so
                            // the user waits for onFinish. Its range is 0 to 100, so Downloader
                            // progress is shown as a percentage.
                            mDownloadingProgressDialog = new ProgressDialog(LessonDetailActivity.this);
                            mDownloadingProgressDialog.setCancelable(false);
                            mDownloadingProgressDialog.setCanceledOnTouchOutside(false);
                            mDownloadingProgressDialog.setMessage("Downloading ... 0%");
                            mDownloadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            mDownloadingProgressDialog.setProgress(0);
                            mDownloadingProgressDialog.setMax(100);
                            mDownloadingProgressDialog.show();

                            // The flag is raised before the task starts, so a tap during the
                            // download reaches the "another downloading" toast instead of starting
                            // a second download.
                            mDownloading = true;
                            new Downloader(LessonDetailActivity.this, mDownloadingResources, new Downloader
                                    .OnDownloadTaskListener() {
                                @Override
                                public void onFinish() {
                                    runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // onFinish clears the flag, closes the dialog,
                                            // confirms success and opens the test with mId. The
                                            // download therefore leads straight into the test
                                            // without a second tap.
                                            mDownloading = false;
                                            mDownloadingProgressDialog.dismiss();
                                            Toast.makeText(LessonDetailActivity.this
                                                    , LessonDetailActivity.this.getResources().getString(R.string
                                                            .offline_test_resource_succeeded)
                                                    , Toast.LENGTH_SHORT).show();
                                            TestingActivity.startTestingActivity(LessonDetailActivity.this
                                                    , Integer.valueOf(mId)
                                                    , mQuestionType
                                                    , mFromLessonDetailActivity);
                                        }
                                    });
                                }

                                @Override
                                public void onProgress(final int progress) {
                                    runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The message and the bar both show the same progress
                                            // value, for example "Downloading ... 40%" with the
                                            // bar at 40 of 100.
                                            mDownloadingProgressDialog.setMessage("Downloading ... " + progress + "%");
                                            mDownloadingProgressDialog.setProgress(progress);
                                        }
                                    });
                                }
                            }).execute();
                        } else {
                            Toast.makeText(getCurrentContext()
                                    , LessonDetailActivity.this.getResources().getString(R.string.api_error_load_data_fail)
                                    , Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failed request only shows a toast. No file is written and mDownloading is left
                // unchanged, because it is raised only after a successful response.
                super.onError(errorCode, errorMessage);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getCurrentContext()
                                , LessonDetailActivity.this.getResources().getString(R.string.api_error_load_data_fail)
                                , Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        apiCallback.setProgressDialog(DialogUtil.createProgressDialog(this));
        API.getSubjectQuestion(parameters, apiCallback);
    }
}
