/*
 * Shows the user's noted questions as a paged, pull-to-refresh list and opens a question's detail
 * screen on tap. loadData sends a note-list request carrying a next_index value. The shared
 * listCallback then either replaces the adapter contents (when mNextPageIndex is 0) or appends to
 * them, and stores the server's next index. View creation, pull-to-refresh and observer updates
 * reset the index to 0; scrolling to the end requests the stored index while it is positive. A
 * lock-guarded loading flag keeps scroll events from starting a second request while one is
 * outstanding.
 */
package com.syrovel.enny.ui.activity.practice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.model.quiz.Question;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.ui.activity.testing.TestingSingleQuestionDetailActivity;
import com.syrovel.enny.ui.adapter.NoteAdapter;
import com.syrovel.enny.ui.component.HeaderBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class MyNotePracticeFragment extends PracticeFragment implements Observer{
    
    /**
     * Spinner shown until the first response or error arrives; both callback paths hide it and
     * nothing in this class shows it again.
     */
    protected ProgressBar mLoadingBar;
    /**
     * Footer row at the end of the list, made visible only while a further page is loading and
     * hidden again by either callback path.
     */
    protected View mLoadingFooterView;
    protected TextView mEmptyListViewText;
    
    private PullToRefreshListView mPullList;
    private NoteAdapter mAdapter;
    
    /**
     * Value sent as next_index on the next load: 0 means reload from the start, and a positive
     * value taken from the last response allows loading the next page; -1 only holds until
     * onCreateView resets it.
     */
    protected int mNextPageIndex = -1;
    
    /**
     * Set when a request starts and cleared by either callback path; read and written only through
     * mLock.
     */
    private boolean mIsLoading = false;
    private final Object mLock = new Object();

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        // The position is reduced by one before indexing the adapter because the list counts one
        // row ahead of the adapter's first item. The chosen question's id is passed to the detail
        // screen together with a marker that it was opened from notes.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Launch the single question detail
            Question q = mAdapter.getItem(position - 1);
            String qid = q.getId();
            Intent launchIntent = new Intent(getActivity(), TestingSingleQuestionDetailActivity.class);
            launchIntent.putExtra("EXTRAS_QUESTION_ID", qid);
            launchIntent.putExtra("EXTRAS_STARTING_FROM", TestingSingleQuestionDetailActivity.SingleQuestion.FROM_NOTE);
            startActivity(launchIntent);
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.enny_practice_note_fragment, null);
        mLoadingFooterView = inflater.inflate(R.layout.enny_list_footer_view, null);
        mEmptyListViewText = (TextView) rootView.findViewById(R.id.note_list_view_empty);
        mLoadingBar = (ProgressBar) rootView.findViewById(R.id.note_list_view_loading_bar);              
        
        mPullList = (PullToRefreshListView) rootView.findViewById(R.id.note_list_view);
        // The footer is attached before setAdapter below, which older ListView versions require.
        // It starts INVISIBLE rather than GONE.
        mPullList.getRefreshableView().addFooterView(mLoadingFooterView);
        mLoadingFooterView.setVisibility(View.INVISIBLE);
        mPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull always reloads from the first page, so the callback replaces the list
                // rather than appending.
                mNextPageIndex = 0;
                loadData(mNextPageIndex, listCallback);
            }
        });
        mPullList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Fires when the last row is on screen and no request is outstanding: with 10 rows
                // in total, first visible row 6 and 4 rows visible gives 6 + 4 = 10, so the next
                // page is fetched. A next index of 0 or less means there is nothing more to page,
                // so no request is sent.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !isDataLoading()) {
                    if (mNextPageIndex > 0) {
                        mLoadingFooterView.setVisibility(View.VISIBLE);
                        loadData(mNextPageIndex, listCallback);
                    }
                }
            }
        });
        mPullList.setOnItemClickListener(mOnItemClickListener);
        mAdapter = new NoteAdapter(getActivity(), R.layout.enny_practice_note_list_item);
        mPullList.setAdapter(mAdapter);
        
        // Initial load of the first page, so the -1 field default never reaches the server.
        mNextPageIndex = 0;
        loadData(mNextPageIndex, listCallback);
        
        return rootView;
    }
    
    public void setHeaderBarView(HeaderBar headerBar) {
        headerBar.hideAllButtons();
        headerBar.setTitleContent(R.string.my_desk_title_note_practice);
    }
    
    /**
     * Guests get no request and the loading flag is left unchanged. Otherwise any pending request
     * tagged "Note List" is cancelled, the flag is set, and position goes out as the next_index
     * parameter, with the result delivered to callback.
     */
    protected void loadData(int position, API.BaseAPICallback<APIResponse.GetNoteListResponse> callback) {
        if (Config.getInstance().isGuest()) {
            return;
        }
        ApplicationController.getInstance().cancelPendingRequests("Note List");
        setIsDataLoading(true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("next_index", String.valueOf(position));
        API.GetNoteList(params, callback);
    }
    
    public boolean isDataLoading() {
        synchronized (mLock) {
            return mIsLoading;
        }
    }
    
    public void setIsDataLoading(boolean isLoading) {
        synchronized (mLock) {
            mIsLoading = isLoading;
        }
    }
    
    /**
     * Set the empty view for the given list view and adapter.<br/>
     * Show the empty data text if there are no data in this adapter.
     * 
     * @param adapter
     */
    protected void showEmptyListView(NoteAdapter adapter) {
        // A null adapter or zero items shows the empty text; otherwise the text is hidden. In both
        // cases the text is registered as the list's empty view.
        if (!(adapter != null && adapter.getCount() > 0)) {
            mEmptyListViewText.setVisibility(View.VISIBLE);
        } else {
            mEmptyListViewText.setVisibility(View.GONE);
        }
        mPullList.setEmptyView(mEmptyListViewText);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any notification from an observed object reloads from the first page and replaces the
        // current list.
        mNextPageIndex = 0;
        loadData(mNextPageIndex, listCallback);
    }
    
    /**
     * Shared by every loadData call in this class; both outcomes update views inside
     * runOnUIThread.
     */
    private API.BaseAPICallback<APIResponse.GetNoteListResponse> listCallback = new API.BaseAPICallback<APIResponse.GetNoteListResponse>(getActivity()) {
        
        @Override
        public void onResponse(APIResponse.GetNoteListResponse response) {
            super.onResponse(response);
            runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    mLoadingBar.setVisibility(View.GONE);
                    mEmptyListViewText.setVisibility(View.GONE);
                    mLoadingFooterView.setVisibility(View.GONE);
                    setIsDataLoading(false);
                    mPullList.onRefreshComplete();
                    // The index still holds the value that was requested, so 0 means a fresh load
                    // and the contents are replaced; otherwise the new questions are appended.
                    // Only afterwards is the server's next index stored: for example, a
                    // nextPageIndex of 20 makes the next end-of-list scroll send next_index 20.
                    if (mNextPageIndex == 0) {
                        mAdapter.clear();
                        mAdapter.addAll(response.questions);
                        mAdapter.notifyDataSetInvalidated();
                    } else {
                        mAdapter.addAll(response.questions);
                        mAdapter.notifyDataSetChanged();
                    }
                    showEmptyListView(mAdapter);
                    mNextPageIndex = response.nextPageIndex;
                }
            });
        };

        @Override
        public void onError(int errorCode, String message) {
            super.onError(errorCode, message);
            runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    // On failure the current items and mNextPageIndex are kept, so reaching the
                    // end of the list again retries the same page.
                    mLoadingBar.setVisibility(View.GONE);
                    mLoadingFooterView.setVisibility(View.GONE);
                    setIsDataLoading(false);
                    mPullList.onRefreshComplete();
                    showEmptyListView(mAdapter);
                }
            });
        }
    };

}
