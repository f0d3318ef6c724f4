/*
 * Base for the discussion list screens. Subclasses supply the view, refreshDataList and the
 * Observer callback, and they call loadData to request a page of threads under a tag whose earlier
 * requests are cancelled first. A loading flag guarded by mLock is set when a request goes out.
 * GetThreadListCallback clears it on success or error, records the next page index and hides the
 * loading views. Item clicks open DiscussionDetailFragmentActivity with the thread id, and
 * ThreadCode holds the codes shared with that screen.
 */
package com.syrovel.enny.ui.activity.discussion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.model.Thread;
import com.syrovel.enny.net.API;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.ui.adapter.ThreadListAdapter;
import com.syrovel.enny.util.BaseObservable;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

/**
 * Implements Observer without defining update, so each concrete subclass must provide it.
 */
public abstract class DiscussionListFragment extends Fragment implements Observer {

    public final static String EXTRAS_THREAD_ON_RESULT = "EXTRAS_THREAD_ON_RESULT";

    protected TextView mEmptyListViewText;
    protected PullToRefreshListView mDiscussionListView;
    protected ProgressBar mLoadingBar;
    protected View mLoadingFooterView;
    // Guards mIsLoading across threads
    private final Object mLock = new Object();

    /**
     * Stays -1 until the first response sets it from response.nextPageIndex.
     */
    protected int mNextPageIndex = -1;

    /**
     * An instance field, so each fragment has its own trigger.
     */
    protected BaseObservable mObserverTrigger = new BaseObservable();

    /**
     * Set to true by loadData just before the request goes out, and back to false by either
     * callback path. It is read and written only under mLock.
     */
    private boolean mIsLoading = false;

    public boolean isDataLoading() {
        synchronized (mLock) {
            return mIsLoading;
        }
    }

    public void setIsDataLoading(boolean isDataLoading) {
        synchronized (mLock) {
            mIsLoading = isDataLoading;
        }
    }

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void refreshDataList();

    /**
     * The first page is index 0.
     */
    protected void loadInitData(String threadType, String languageId, String requestTag, API.BaseAPICallback<APIResponse.GetThreadListResponse> callback) {
        loadData(threadType, 0, languageId, requestTag, callback);
    }

    protected void loadData(String threadType, int pageIndex, String languageId, String requestTag, API.BaseAPICallback<APIResponse.GetThreadListResponse> callback) {
        // Guests can't load thread types "2" and "3"
        if ((Thread.ThreadType.THREAD_FOLLOWING.equals(threadType) || Thread.ThreadType.THREAD_OWNER.equals(threadType)) && Config.getInstance().isGuest()) {
            // The guest check returns before the loading flag is set, so these lists never enter
            // the loading state for a guest.
            return;
        }

        // Only earlier requests under requestTag are cancelled; the new request is then sent with
        // that same tag.
        ApplicationController.getInstance().cancelPendingRequests(requestTag);

        setIsDataLoading(true);
        Map<String, String> param = new HashMap<String, String>();
        param.put("thread_type", threadType);
        param.put("next_index", String.valueOf(pageIndex));
        param.put("language_id", languageId);

        API.getThreadList(param, callback, requestTag);
    }

    /**
     * A null adapter counts as empty. For example, null or a count of 0 shows the empty text,
     * while a count of 3 hides it. In both cases the text is registered as the list's empty view.
     */
    protected void showEmptyListView(ThreadListAdapter threadListAdapter) {
        if (threadListAdapter != null && threadListAdapter.getCount() > 0) {
            mEmptyListViewText.setVisibility(View.GONE);
        } else {
            mEmptyListViewText.setVisibility(View.VISIBLE);
        }
        mDiscussionListView.setEmptyView(mEmptyListViewText);
    }

    /*
    * Data Adapter Item ClickListener
    * */
    public class OnDiscussionItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Items with no thread or an empty id are ignored. The detail screen receives only the id,
         * so it fetches the thread itself; it is started for result with request code 0.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Thread currentThread = (Thread) parent.getItemAtPosition(position);

            if (currentThread == null || TextUtils.isEmpty(currentThread.getId())) {
                return;
            }

            Intent intent = new Intent(getActivity(), DiscussionDetailFragmentActivity.class);
            intent.putExtra(DiscussionDetailFragmentActivity.EXTRAS_THREAD_ID, currentThread.getId());
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Same as the item listener, but started with startActivity, so no result comes back.
     */
    protected void onThreadListItemClick(String threadId) {
        if (TextUtils.isEmpty(threadId)) {
            return;
        }

        Intent intent = new Intent(getActivity(), DiscussionDetailFragmentActivity.class);
        intent.putExtra(DiscussionDetailFragmentActivity.EXTRAS_THREAD_ID, threadId);
        startActivity(intent);
    }

    /**
     * On success it stores the next page index and hides the loading bar, empty text and footer.
     * On error it hides only the bar and footer, leaving the empty text as it was. Each view is
     * null-checked before use.
     */
    public class GetThreadListCallback extends API.BaseAPICallback<APIResponse.GetThreadListResponse> {
        public GetThreadListCallback(Context context) {
            super(context);
        }

        @Override
        public void onResponse(final APIResponse.GetThreadListResponse response) {
            super.onResponse(response);

            mNextPageIndex = response.nextPageIndex;

            if (mLoadingBar != null) {
                mLoadingBar.setVisibility(View.GONE);
            }

            if (mEmptyListViewText != null) {
                mEmptyListViewText.setVisibility(View.GONE);
            }

            if (mLoadingFooterView != null) {
                mLoadingFooterView.setVisibility(View.GONE);
            }

            // Cleared only after the views are hidden.
            setIsDataLoading(false);
        }

        @Override
        public void onError(int errorCode, String message) {
            super.onError(errorCode, message);
            if (mLoadingBar != null) {
                mLoadingBar.setVisibility(View.GONE);
            }

            if (mLoadingFooterView != null) {
                mLoadingFooterView.setVisibility(View.GONE);
            }

            setIsDataLoading(false);
        }
    }

    /**
     * A null thread is ignored. Otherwise, observers of this fragment's own trigger receive the
     * updated code with the thread.
     */
    protected void notifyThreadUpdate(Thread updatedThread) {
        if (updatedThread == null) {
            return;
        }
        mObserverTrigger.setActionCode(ThreadCode.RESULT_THREAD_DETAIL_ON_UPDATED);
        mObserverTrigger.notifyChangedContent(updatedThread);
    }

    @Override
    public void onResume() {
        checkObserverTrigger();
        super.onResume();
    }

    /**
     * If the field is null at resume, a fresh trigger with no observers replaces it.
     */
    private void checkObserverTrigger() {
        if (mObserverTrigger == null) {
            mObserverTrigger = new BaseObservable();
        }
    }

    /**
     * Request codes 100 to 102 name the three list fragments. Result codes 1000 to 1002 serve as
     * action codes; the detail screen sends 1001 on update and 1002 on delete.
     */
    public interface ThreadCode {
        public static final int REQUEST_ALl_DISCUSSION_LIST_FRAGMENT = 100;
        public static final int REQUEST_MY_DISCUSSION_LIST_FRAGMENT = 101;
        public static final int REQUEST_FOLLOWING_DISCUSSION_LIST_FRAGMENT = 102;
        public static final int RESULT_THREAD_DETAIL_ON_CREATED = 1000;
        public static final int RESULT_THREAD_DETAIL_ON_UPDATED = 1001;
        public static final int RESULT_THREAD_DETAIL_ON_DELETED = 1002;
    }
}
