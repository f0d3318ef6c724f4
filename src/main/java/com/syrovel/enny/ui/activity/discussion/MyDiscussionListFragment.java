/*
 * Shows the discussion threads of the owner type for the signed-in user, with pull-to-refresh,
 * paging on scroll and live changes pushed from the other discussion lists. onCreateView builds
 * the views, wires the refresh, scroll and click listeners and requests the first page. That
 * page's callback creates the adapter that paging, refresh and update later change.
 * refreshDataList reloads page 0 into that adapter, or builds it if no load has succeeded yet.
 * update applies created, edited or deleted threads, but only those whose host id matches the
 * current user's id.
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

public class MyDiscussionListFragment extends DiscussionListFragment {

    /**
     * Null until the first load or a refresh succeeds; update skips every event while it is null.
     */
    private ThreadListAdapter mMyOwnThreadListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("________onCreateViewMyDiscussion___________");
        // A new trigger is made per view creation, holding the all-discussion and following list
        // observers but not this fragment's own, so what it notifies reaches only the two other
        // lists.
        mObserverTrigger = new BaseObservable();
        mObserverTrigger.addObserver(ApplicationController.getInstance().getAllDiscussionListObserver());
        mObserverTrigger.addObserver(ApplicationController.getInstance().getFollowingDiscussionListObserver());
        View myOwnDiscussionListFragmentView = inflater
                .inflate(R.layout.enny_discussion_my_list_fragment, null);
        // Inflated without a parent and used as the paging footer: made visible when a next page
        // is requested, hidden when that request answers.
        mLoadingFooterView = inflater.inflate(R.layout.enny_list_footer_view, null);

        mEmptyListViewText = (TextView) myOwnDiscussionListFragmentView
                .findViewById(R.id.discussion_my_own_list_view_empty);
        mLoadingBar = (ProgressBar) myOwnDiscussionListFragmentView
                .findViewById(R.id.discussion_my_own_list_view_loading_bar);

        mDiscussionListView = (PullToRefreshListView) myOwnDiscussionListFragmentView
                .findViewById(R.id.discussion_my_own_list_view);
        ListView myOwnDiscussionListView = mDiscussionListView.getRefreshableView();
        // Added before any adapter is set, because on older Android versions ListView takes footer
        // views only before setAdapter.
        myOwnDiscussionListView.addFooterView(mLoadingFooterView);

        mDiscussionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every pull restarts from page 0, and refreshDataList ends the pull animation.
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
                // True when the last row, footer rows counted, is visible, e.g. first visible 10
                // plus 5 visible equals a total of 15. isDataLoading keeps repeated onScroll calls
                // from requesting the same page twice, and nothing is requested while
                // mNextPageIndex is zero or less.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && !isDataLoading() && mNextPageIndex > 0) {
                    mLoadingFooterView.setVisibility(View.VISIBLE);
                    // The stored "DiscussLanguageKey" is read again for each request, so a
                    // language change applies from the next page on.
                    loadData(Thread.ThreadType.THREAD_OWNER, mNextPageIndex, StorageManager.getStringValue(getActivity(), "DiscussLanguageKey"),
                            "Own Thread List",
                            new GetThreadListCallback(getActivity()) {

                                @Override
                                public void onResponse(APIResponse.GetThreadListResponse response) {
                                    super.onResponse(response);
                                    // Mode 2 is passed for appended next-page results; the page-0
                                    // reload in refreshDataList passes 1.
                                    mMyOwnThreadListAdapter.updateData(response.threads, 2);
                                    mLoadingFooterView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    super.onError(errorCode, errorMessage);
                                    mLoadingFooterView.setVisibility(View.GONE);
                                    // A failed page hides the footer and hands the current adapter
                                    // to showEmptyListView.
                                    showEmptyListView(mMyOwnThreadListAdapter);
                                }

                            });
                }
            }

        });

        mDiscussionListView
                .setOnItemClickListener(new OnDiscussionItemClickListener());

        // The first page is requested while the view is built; until its callback sets the
        // adapter, the list is empty and update drops events.
        loadInitData(Thread.ThreadType.THREAD_OWNER, StorageManager.getStringValue(getActivity(), "DiscussLanguageKey"),
                "Own Thread List",
                new GetThreadListCallback(getActivity()) {

                    @Override
                    public void onResponse(APIResponse.GetThreadListResponse response) {
                        super.onResponse(response);
                        mMyOwnThreadListAdapter = new ThreadListAdapter(
                                getActivity(), response.threads);

                        mMyOwnThreadListAdapter
                                .setOnDiscussionDetailUpdateListener(new DiscussionUtil.OnDiscussionDetailUpdate() {

                                    @Override
                                    public void OnUpdate(Thread thread) {
                                        // After a detail change, the thread is broadcast through
                                        // mObserverTrigger to the all and following list
                                        // observers. It stays in this list of the user's own
                                        // threads, followed or not.
                                        notifyThreadUpdate(thread);
                                    }

                                });
                        mDiscussionListView.setAdapter(mMyOwnThreadListAdapter);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        // If no refresh has built an adapter yet, null is what showEmptyListView
                        // receives here.
                        showEmptyListView(mMyOwnThreadListAdapter);
                    }

                });

        return myOwnDiscussionListFragmentView;
    }

    @Override
    public void refreshDataList() {
        // Refresh can run before onCreateView. An attached fragment inflates a list view here so
        // both branches below have a non-null target for onRefreshComplete, but it is not part of
        // the view this fragment returns.
        if (mDiscussionListView == null && getActivity() != null) {
            mDiscussionListView = (PullToRefreshListView) LayoutInflater
                    .from(getActivity())
                    .inflate(R.layout.enny_discussion_my_list_fragment, null)
                    .findViewById(R.id.discussion_my_own_list_view);
        }

        // A guest or a detached fragment gets no request. The else branch still ends the pull, if
        // there is a list view, so the spinner does not stay visible.
        if (getActivity() != null && !Config.getInstance().isGuest()) {
            // Page 0 is requested with the currently stored language filter; the callbacks below
            // end the pull whether the request succeeds or fails.
            loadData(Thread.ThreadType.THREAD_OWNER, 0, StorageManager.getStringValue(getActivity(), "DiscussLanguageKey"),
                    "Own Thread List",
                    new GetThreadListCallback(getActivity()) {

                        @Override
                        public void onResponse(final APIResponse.GetThreadListResponse response) {
                            super.onResponse(response);

                            // View and adapter work is posted through runOnUIThread, and the pull
                            // is ended before the list data changes.
                            runOnUIThread(new Runnable() {

                                @Override
                                public void run() {

                                    mDiscussionListView.onRefreshComplete();
                                    // A refresh reuses the adapter with mode 1 when a load has
                                    // built one. Otherwise it builds the adapter here, with the
                                    // same detail-update listener as in onCreateView, and sets it
                                    // on the list.
                                    if (mMyOwnThreadListAdapter != null) {
                                        mMyOwnThreadListAdapter.updateData(
                                                response.threads,
                                                1);
                                    } else {

                                        mMyOwnThreadListAdapter = new ThreadListAdapter(
                                                getActivity(),
                                                response.threads);
                                        mMyOwnThreadListAdapter
                                                .setOnDiscussionDetailUpdateListener(new DiscussionUtil.OnDiscussionDetailUpdate() {

                                                    @Override
                                                    public void OnUpdate(
                                                            Thread thread) {
                                                        notifyThreadUpdate(thread);
                                                    }

                                                });
                                        mDiscussionListView
                                                .setAdapter(mMyOwnThreadListAdapter);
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
                                    // A failed refresh still ends the pull, then passes the
                                    // adapter, possibly null, to showEmptyListView.
                                    showEmptyListView(mMyOwnThreadListAdapter);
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
        if (mMyOwnThreadListAdapter != null && data != null) {
            // The sender must be a BaseObservable, since the action code is read through this
            // cast.
            int modifyType = ((BaseObservable) observable).getActionCode();
            Thread thread = (Thread) data;
            // Only threads hosted by the current user are applied, comparing host id with the
            // stored user info looked up on each event. A detached fragment or missing user info
            // skips every change; e.g. another user's thread that arrives as created is ignored by
            // this list.
            if (getActivity() != null && Config.getInstance().getUserInfo(getActivity()) != null
                    && thread.getHost().getId().equals(Config.getInstance().getUserInfo(getActivity()).getId())) {
                switch (modifyType) {
                    case ThreadCode.RESULT_THREAD_DETAIL_ON_CREATED:
                        // Unlike the following list there is no flag check here, so every new
                        // thread of this user is added.
                        mMyOwnThreadListAdapter.addData(thread);
                        break;
                    case ThreadCode.RESULT_THREAD_DETAIL_ON_UPDATED:
                        // An edit only updates the row in place; in this method a thread leaves
                        // the list only through a delete event.
                        mMyOwnThreadListAdapter.updateData(thread);
                        break;
                    case ThreadCode.RESULT_THREAD_DETAIL_ON_DELETED:
                        mMyOwnThreadListAdapter.deleteData(thread);
                        break;
                }
            }
        }

    }
}
