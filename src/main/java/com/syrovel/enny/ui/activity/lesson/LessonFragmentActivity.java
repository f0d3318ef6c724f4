/*
 * Shows the lessons of one chapter in a list. The list is filled first from JSON cached in
 * StorageManager and then, when the network is up, replaced by a fresh server reply that is cached
 * again. The chapter list is loaded the same way so that selectCurrentLesson can find the
 * chapter's current lesson id and mark that row; it runs after each server reply because either
 * list may arrive first. A click on a row opens LessonDetailActivity for the first two rows or for
 * premium users, and shows a premium dialog otherwise. initMainView runs from both onCreateView
 * and onResume, so every resume reloads both lists.
 */
package com.syrovel.enny.ui.activity.lesson;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.model.Chapter;
import com.syrovel.enny.model.Lesson;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.adapter.LessonListAdapter;
import com.syrovel.enny.ui.dialog.CustomDialog;
import com.syrovel.enny.util.AppUtil;
import com.syrovel.enny.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class LessonFragmentActivity extends Fragment {

    /**
     * Raw JSON of the last non-empty lesson reply, written to storage under "LessonList" plus the
     * chapter id.
     */
    private String lessonStringJson;
    private String chapterStringJson;
    /**
     * Backs the click handler, which indexes it by row position, so it must be the same list the
     * shown adapter was built from; set from the cache in loadData or from the server reply.
     */
    private ArrayList<Lesson> lessons;
    /**
     * Null until the cache or the server supplies chapters; selectCurrentLesson checks for null
     * before looping.
     */
    private ArrayList<Chapter> chapters;

    private static final String CHAPTER_ID_KEY = "CHAPTER_ID_KEY";

    private ProgressBar mLoadingBar;

    /**
     * Current lesson id of this chapter, taken from chapters in selectCurrentLesson; stays null
     * until a chapter with a matching id is found.
     */
    private Integer mCurrentId;
    /**
     * Zero means no chapter argument was given; loadData then switches it to 2.
     */
    private Integer mChapterId = 0;

    private String mNameChapter;
    private ListView lvLesson;

    /**
     * Read only in onCreateView; true opens every row and is passed to each adapter and to the
     * detail screen.
     */
    private Boolean checkPremium = false;

    /**
     * Stores the chapter id in the fragment arguments; onCreate reads it back into mChapterId.
     */
    public static LessonFragmentActivity newInstance(Integer chapterId) {
        Bundle args = new Bundle();
        args.putInt(CHAPTER_ID_KEY, chapterId);
        LessonFragmentActivity fragment = new LessonFragmentActivity();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mChapterId keeps its default 0, which loadData maps to chapter 2.
        if (getArguments() != null) {
            mChapterId = getArguments().getInt(CHAPTER_ID_KEY);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enny_lesson_activity, null);

        mLoadingBar = (ProgressBar) view.findViewById(R.id.lesson_loadingbar);
        lvLesson = (ListView) view.findViewById(R.id.lvLesson);

        // Read before initMainView so the first adapters and the click check see the current
        // premium state.
        checkPremium = Config.getInstance().isPremium();
        initMainView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initMainView();
    }

    private void initMainView() {
        //loadData and list data lesson
        loadChapter();
        loadData();

        // Set again on every initMainView, replacing the previous listener.
        lvLesson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows 0 and 1 open for everyone; for example, position 2 without premium shows
                // the premium dialog instead.
                if (checkPremium || position == 0 || position == 1) {
                    String headTitle = getActivity().getString(R.string.lesson_number);
                    // Lessons are numbered from 1: position 0 gives the lesson_number text, then "
                    // 1: ", then the lesson name.
                    String lessonTitle = headTitle + " " + (position + 1) + ": ";

                    view.setSelected(true);
                    // Depends on lessons matching the adapter's rows, so a row's position picks
                    // that same lesson here.
                    String lessonId = lessons.get(position).getId();
                    String lessonName = lessonTitle + lessons.get(position).getName();
                    Integer questionType = lessons.get(position).getQuestionType();
                    // The detail screen lists the lessons of the chapter it was opened from.
                    ApplicationController.getInstance().setLessonListAdapter((LessonListAdapter) lvLesson.getAdapter());

                    // Hands over the full lesson list with the chapter name and id so the detail
                    // screen knows which chapter it belongs to.
                    LessonDetailActivity.startActivityLessonDetail(getActivity(), lessons, lessonId, mNameChapter, mChapterId, lessonName, checkPremium, questionType);
                } else {

                    // no buy - show dialog alert premium
                    CustomDialog.DialogPremium(getActivity()).show();
                }
            }
        });
    }

    private void loadChapter() {
        // Cached chapters are read first so that selection can still work without a network.
        String chapterJson = StorageManager.getStringValue(getActivity(), "ChapterList");
        ArrayList<Chapter> listChapter = new ArrayList<Chapter>();

        // A missing or empty cache leaves chapters unchanged, which is null on the first run.
        if (!TextUtil.isEmpty(chapterJson)) {
            JSONArray chapterArray = null;
            try {
                chapterArray = new JSONArray(chapterJson);
                for (int i = 0; i < chapterArray.length(); i++) {
                    Chapter chapter = Chapter.parseFromJson(chapterArray.getJSONObject(i));
                    listChapter.add(chapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.chapters = listChapter;
        }

        // When online, the server reply later replaces both the field and the cache.
        if (AppUtil.isNetworkAvailable(getActivity())) {
            loadChapterOnline();
        }
    }

    private void loadChapterOnline() {
        API.GetChapterList(null, new API.BaseAPICallback<APIResponse.GetChapterListResponse>(getActivity()) {
            @Override
            public void onResponse(final APIResponse.GetChapterListResponse response) {
                super.onResponse(response);

                this.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingBar.setVisibility(View.GONE);
                        // Replaces the cached chapters before selecting, so the fresh current
                        // lesson id is used.
                        chapters = response.chapters;
                        chapterStringJson = response.responseJson;
                        selectCurrentLesson();
                        if (chapters.size() > 0) {
                        } else {
                            Toast.makeText(getCurrentContext(), getCurrentContext().getResources().getString(R.string.api_error_load_data_fail), Toast.LENGTH_SHORT).show();
                        }
                        // The reply JSON is stored whatever the list size, so the next offline
                        // start reads this reply.
                        StorageManager.setValue(getCurrentContext(), "ChapterList", chapterStringJson);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);

                this.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the cached chapters, if any, stay in use.
                        Toast.makeText(getCurrentContext(), getCurrentContext().getResources().getString(R.string.api_error_load_data_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }

    private void loadData() {
        // Stays visible until the cache or a server reply fills the list.
        mLoadingBar.setVisibility(View.VISIBLE);
        // The names array is indexed by chapter id minus 2: id 0 becomes chapter 2 with entry 0,
        // and id 3 uses entry 1.
        if (mChapterId == 0) {
            mChapterId = 2;
            mNameChapter = getResources().getStringArray(R.array.toeic_source_lists)[0];
        } else {
            mNameChapter = getResources().getStringArray(R.array.toeic_source_lists)[mChapterId - 2];
        }

        LessonListAdapter lessonListAdapter = (LessonListAdapter) lvLesson.getAdapter();
        // When this chapter's list already has an adapter it is shown as it is, and the stored
        // list for this chapter is not read.
        if (lessonListAdapter != null) {
            lvLesson.setAdapter(lessonListAdapter);
        } else {

            // Lessons are cached per chapter, for example chapter 3 under "LessonList3".
            String lessonJson = StorageManager.getStringValue(getActivity(), "LessonList" + mChapterId);
            ArrayList<Lesson> listLesson = new ArrayList<Lesson>();

            // With no cache the list stays empty and the loading bar visible until the server
            // answers.
            if (!TextUtil.isEmpty(lessonJson)) {
                JSONArray lessonArray = null;
                try {
                    lessonArray = new JSONArray(lessonJson);
                    for (int i = 0; i < lessonArray.length(); i++) {
                        Lesson lesson = Lesson.parseFromJson(lessonArray.getJSONObject(i));
                        listLesson.add(lesson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                LessonListAdapter adapter = new LessonListAdapter(getActivity(), listLesson, checkPremium);
                lvLesson.setAdapter(adapter);
                // Registered application-wide so other screens can reach the adapter of the list
                // now shown.
                ApplicationController.getInstance().setLessonListAdapter(adapter);
                // Assigned the same list the adapter holds, so row positions in the click handler
                // match.
                this.lessons = listLesson;
                adapter.notifyDataSetChanged();
                mLoadingBar.setVisibility(View.GONE);
            }
        }

        // The refresh runs even when a cached or reused list is already shown.
        if (AppUtil.isNetworkAvailable(getActivity())) {
            loadDataOnline();
        }
    }

    private void loadDataOnline() {
        mLoadingBar.setVisibility(View.VISIBLE);
        //Load lesson online
        Map<String, String> map = new HashMap<String, String>();
        // The id is sent as text, for example "2" after the 0-to-2 mapping.
        map.put("chapter_id", String.valueOf(mChapterId));

        API.GetLessonList(map, new API.BaseAPICallback<APIResponse.GetLessonListResponse>(getActivity()) {
            @Override
            public void onResponse(final APIResponse.GetLessonListResponse response) {
                super.onResponse(response);

                this.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingBar.setVisibility(View.GONE);
                        lessons = response.lessons;
                        lessonStringJson = response.responseJson;
                        // An empty reply shows a toast and returns before caching or rebuilding
                        // the adapter, so the stored list and the shown rows are kept.
                        if (lessons.size() > 0) {
                        } else {
                            Toast.makeText(getCurrentContext(), getCurrentContext().getResources().getString(R.string.api_error_load_data_fail), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        StorageManager.setValue(getCurrentContext(), "LessonList" + String.valueOf(mChapterId), lessonStringJson);

                        // A new adapter is built for each successful reply, replacing whatever the
                        // list showed.
                        LessonListAdapter adapter = new LessonListAdapter(getCurrentContext(), lessons, checkPremium);
                        lvLesson.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // Runs after the adapter is set so the row indices it selects exist.
                        selectCurrentLesson();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);

                this.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingBar.setVisibility(View.GONE);
                        Toast.makeText(getCurrentContext(), getCurrentContext().getResources().getString(R.string.api_error_load_data_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Marks and scrolls to the current lesson of this page's chapter, which comes with the chapter
     * list. Runs when either list arrives, since their replies come in any order.
     */
    private void selectCurrentLesson() {
        // Chapter ids are compared as text, for example mChapterId 2 matches id "2"; if several
        // match, the last one wins.
        for (int i = 0; chapters != null && i < chapters.size(); i++) {
            if (String.valueOf(mChapterId).equals(chapters.get(i).getId())) {
                mCurrentId = chapters.get(i).getCurrentSubjectId();
            }
        }
        // Lesson ids are also compared as text, and each match moves the selection, so the last
        // matching row ends up marked.
        if (lessons != null && !TextUtil.isEmpty(String.valueOf(mCurrentId))) {
            for (int i = 0; i < lessons.size(); i++) {
                if (String.valueOf(mCurrentId).equals(lessons.get(i).getId())) {
                    // setSelection scrolls the row into view and setItemChecked marks it in the
                    // list's checked state.
                    lvLesson.setSelection(i);
                    lvLesson.setItemChecked(i, true);
                }
            }
        }
    }
}
