/*
 * Shows the discussion threads the user follows, with pull-to-refresh, paging on scroll and live
 * changes pushed from the other discussion lists. onCreateView builds the views, wires the
 * refresh, scroll and click listeners and starts the first load. That load's callback creates the
 * adapter that later paging, refresh and update calls change. refreshDataList reloads page 0 and
 * either replaces the adapter's data or builds the adapter if none exists yet. update is the
 * Observer hook that applies created, edited or deleted threads, filtered by each thread's
 * following flag.
 */
package com.syrovel.enny.ui.activity.discussion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.common.Log;
import com.syrovel.enny.model.Thread;
import com.syrovel.enny.net.APIResponse;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.adapter.ThreadListAdapter;
import com.syrovel.enny.util.BaseObservable;
import com.syrovel.enny.util.DiscussionUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Observable;

public class FollowingDiscussionListFragment extends DiscussionListFragment {

    /**
     * Stays null until the first load or a refresh succeeds; update ignores every event while it
     * is null.
     */
    private ThreadListAdapter mFollowingThreadListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("________onCreateViewFollowing___________");
        // A new trigger is made on each view creation, with the all-discussion and my-discussion
        // list observers registered on it. This fragment's own observer is not added, so whatever
        // it notifies reaches only the two other lists.
        mObserverTrigger = new BaseObservable();
        mObserverTrigger.addObserver(ApplicationController.getInstance().getAllDiscussionListObserver());
        mObserverTrigger.addObserver(ApplicationController.getInstance().getMyDiscussionListObserver());
        View followingDiscussionListFragmentView = inflater
                .inflate(R.layout.enny_discussion_following_list_fragment, null);
        // Inflated with no parent and added below as a list footer; it is made visible when a next
        // page is requested and hidden again when that request answers.
        mLoadingFooterView = inflater.inflate(R.layout.enny_list_footer_view, null);

        mEmptyListViewText = (TextView) followingDiscussionListFragmentView
                .findViewById(R.id.discussion_following_list_view_empty);
        mLoadingBar = (ProgressBar) followingDiscussionListFragmentView
                .findViewById(R.id.discussion_following_list_view_loading_bar);

        mDiscussionListView = (PullToRefreshListView) followingDiscussionListFragmentView
                .findViewById(R.id.discussion_following_list_view);
        ListView followingDiscussionListView = mDiscussionListView.getRefreshableView();
        // The footer is added here, before the load callback calls setAdapter; on older Android
        // versions ListView accepts footer views only before an adapter is set.
        followingDiscussionListView.addFooterView(mLoadingFooterView);

        mDiscussionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull always reloads from page 0, and refreshDataList is responsible for ending
                // the pull animation.
                refreshDataList();
            }

        });

        mDiscussionListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // True once the last row, footer rows counted, is on screen, e.g. first visible 8
                // plus 4 visible equals a total of 12. onScroll fires often, so isDataLoading
                // keeps the same page from being requested twice, and no request is made while
                // mNextPageIndex is zero or less.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && !isDataLoading() && mNextPageIndex > 0) {
                    mLoadingFooterView.setVisibility(View.VISIBLE);
                    // The language filter is read from storage on every request, so a change to
                    // the stored "DiscussLanguageKey" applies from the next page or refresh
                    // onward.
                    loadData(Thread.ThreadType.THREAD_FOLLOWING, mNextPageIndex, StorageManager.getStringValue(getActivity(), "DiscussLanguageKey"),
                            "Following Thread List",
                            new GetThreadListCallback(getActivity()) {

                                @Override
                                public void onResponse(APIResponse.GetThreadListResponse response) {
                                    super.onResponse(response);
                                    // Mode 2 is what this list passes for appended next-page
                                    // results; a refresh from page 0 passes 1 instead.
                                    mFollowingThreadListAdapter.updateData(response.threads, 2);
                                    mLoadingFooterView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    super.onError(errorCode, errorMessage);
                                    mLoadingFooterView.setVisibility(View.GONE);
                                    // After a failed page the footer is hidden and the current
                                    // adapter is handed to showEmptyListView.
                                    showEmptyListView(mFollowingThreadListAdapter);
                                }

                            });
                }
            }
        });

        mDiscussionListView
                .setOnItemClickListener(new OnDiscussionItemClickListener());

        // The first page is requested while the view is built, and the adapter exists only once
        // this succeeds; until then the list has no adapter and update drops events.
        loadInitData(Thread.ThreadType.THREAD_FOLLOWING, StorageManager.getStringValue(getActivity(), "DiscussLanguageKey"),
                "Following Thread List",
                new GetThreadListCallback(getActivity()) {

                    @Override
                    public void onResponse(APIResponse.GetThreadListResponse response) {
                        super.onResponse(response);
                        mFollowingThreadListAdapter = new ThreadListAdapter(
                                getActivity(), response.threads);
                        mFollowingThreadListAdapter
                                .setOnDiscussionDetailUpdateListener(new DiscussionUtil.OnDiscussionDetailUpdate() {

                                    @Override
                                    public void OnUpdate(Thread thread) {
                                        notifyThreadUpdate(thread);
                                    }
                                });
                        mDiscussionListView.setAdapter(mFollowingThreadListAdapter);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        // If no refresh has built an adapter yet, mFollowingThreadListAdapter is
                        // still null when passed to showEmptyListView here.
                        showEmptyListView(mFollowingThreadListAdapter);
                    }

                });

        return followingDiscussionListFragmentView;
    }

    @Override
    public void refreshDataList() {
        Log.d("________refreshDataList___________");
        // A guest or a detached fragment gets no request. The else branch still ends the pull, if
        // there is a list view, so the refresh spinner does not stay on screen.
        if (getActivity() != null && !Config.getInstance().isGuest()) {

            // A refresh can arrive before onCreateView has set the list view. An unattached list
            // view from the same layout is inflated so the callbacks below have something to call
            // onRefreshComplete on; it is not part of the view this fragment returns.
            if (mDiscussionListView == null) {
                mDiscussionListView = (PullToRefreshListView) LayoutInflater
                        .from(getActivity())
                        .inflate(
                                R.layout.enny_discussion_following_list_fragment,
                                null)
                        .findViewById(R.id.discussion_following_list_view);
            }

            loadData(Thread.ThreadType.THREAD_FOLLOWING, 0, StorageManager.getStringValue(getActivity(), "DiscussLanguageKey"),
                    "Following Thread List",
                    new GetThreadListCallback(getActivity()) {

                        @Override
                        public void onResponse(final APIResponse.GetThreadListResponse response) {
                            super.onResponse(response);

                            // View and adapter work is posted through runOnUIThread. The pull is
                            // ended first, then the page-0 result goes into the existing adapter
                            // with mode 1. If no load has built an adapter yet, one is created
                            // with the same detail-update listener as in onCreateView and set on
                            // the list.
                            runOnUIThread(new Runnable() {

                                @Override
                                public void run() {

                                    mDiscussionListView.onRefreshComplete();
                                    if (mFollowingThreadListAdapter != null) {
                                        mFollowingThreadListAdapter.updateData(
                                                response.threads,
                                                1);
                                    } else {

                                        mFollowingThreadListAdapter = new ThreadListAdapter(
                                                getActivity(),
                                                response.threads);
                                        mFollowingThreadListAdapter
                                                .setOnDiscussionDetailUpdateListener(new DiscussionUtil.OnDiscussionDetailUpdate() {

                                                    @Override
                                                    public void OnUpdate(
                                                            Thread thread) {
                                                        notifyThreadUpdate(thread);
                                                    }
                                                });
                                        mDiscussionListView
                                                .setAdapter(mFollowingThreadListAdapter);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode,
                                            String errorMessage) {
                            super.onError(errorCode, errorMessage);
                            runOnUIThread(new Runnable() {

                                @Override
                                public void run() {
                                    mDiscussionListView.onRefreshComplete();
                                    showEmptyListView(mFollowingThreadListAdapter);
                                }
                            });
                        }

                    });
        } else if (mDiscussionListView != null) {
            mDiscussionListView.onRefreshComplete();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (mFollowingThreadListAdapter != null && data != null) {
            // The action code is read from the sender, so every observable that notifies this
            // fragment must be a BaseObservable, or this cast throws.
            int modifyType = ((BaseObservable) observable).getActionCode();
            Thread thread = (Thread) data;
            switch (modifyType) {
                case ThreadCode.RESULT_THREAD_DETAIL_ON_CREATED:
                    // A newly created thread joins this list only when it is already followed.
                    if (thread.isFollowing()) {
                        mFollowingThreadListAdapter.addData(thread);
                    }
                    break;
                case ThreadCode.RESULT_THREAD_DETAIL_ON_UPDATED:
                    // An edit can change the following flag: a thread unfollowed elsewhere arrives
                    // with isFollowing false and is removed here instead of updated.
                    if (thread.isFollowing()) {
                        mFollowingThreadListAdapter.updateData(thread);
                    } else {
                        mFollowingThreadListAdapter.deleteData(thread);
                    }
                    break;
                case ThreadCode.RESULT_THREAD_DETAIL_ON_DELETED:
                    // A deleted thread is removed whatever its following flag.
                    mFollowingThreadListAdapter.deleteData(thread);
                    break;
            }
        }
    }
}
