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

/**
 * Lists all threads in the chosen discussion language; guests can read it too. Its adapter is
 * registered with the application controller, so a language change empties it, and the list is
 * then reloaded when this page resumes.
 */
public class AllDiscussionListFragment extends DiscussionListFragment {

    private ThreadListAdapter mAllThreadListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("________onCreateViewAllDiscussion___________");
        // Detail changes made from a row are broadcast through the base trigger to the my and
        // following list observers.
        mObserverTrigger = new BaseObservable();
        mObserverTrigger.addObserver(ApplicationController.getInstance().getMyDiscussionListObserver());
        mObserverTrigger.addObserver(ApplicationController.getInstance().getFollowingDiscussionListObserver());
        View allDiscussionListFragmentView = inflater
                .inflate(R.layout.enny_discussion_all_list_fragment, null);
        mLoadingFooterView = inflater.inflate(R.layout.enny_list_footer_view, null);

        mEmptyListViewText = (TextView) allDiscussionListFragmentView
                .findViewById(R.id.discussion_all_list_view_empty);
        mLoadingBar = (ProgressBar) allDiscussionListFragmentView
                .findViewById(R.id.discussion_all_list_view_loading_bar);

        mDiscussionListView = (PullToRefreshListView) allDiscussionListFragmentView
                .findViewById(R.id.discussion_all_list_view);
        ListView allDiscussionListView = mDiscussionListView.getRefreshableView();
        // The footer is added before setAdapter and shown only while a next page loads.
        allDiscussionListView.addFooterView(mLoadingFooterView);

        mDiscussionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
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
                // Same paging rule as the other lists: the footer row is in view, nothing is
                // loading and the server gave a next index above zero.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && !isDataLoading() && mNextPageIndex > 0) {
                    mLoadingFooterView.setVisibility(View.VISIBLE);
                    loadData(Thread.ThreadType.THREAD_COMMON, mNextPageIndex, StorageManager.getStringValue(getActivity(), "DiscussLanguageKey"),
                            "All Thread List",
                            new GetThreadListCallback(getActivity()) {

                                @Override
                                public void onResponse(APIResponse.GetThreadListResponse response) {
                                    super.onResponse(response);
                                    mAllThreadListAdapter.updateData(response.threads, 2);
                                    mLoadingFooterView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    super.onError(errorCode, errorMessage);
                                    mLoadingFooterView.setVisibility(View.GONE);
                                    showEmptyListView(mAllThreadListAdapter);
                                }

                            });
                }
            }
        });

        mDiscussionListView
                .setOnItemClickListener(new OnDiscussionItemClickListener());

        // A view made again after a tab round trip gets its adapter from this load, as the first
        // view did; onResume then has none to refresh.
        mAllThreadListAdapter = null;
        loadInitData(Thread.ThreadType.THREAD_COMMON, StorageManager.getStringValue(getActivity(), "DiscussLanguageKey"),
                "All Thread List",
                new GetThreadListCallback(getActivity()) {

                    @Override
                    public void onResponse(APIResponse.GetThreadListResponse response) {
                        super.onResponse(response);
                        setAdapter(new ThreadListAdapter(getActivity(), response.threads));
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        showEmptyListView(mAllThreadListAdapter);
                    }

                });

        return allDiscussionListFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A language change empties the registered adapter, so the list is loaded again in the
        // new language.
        if (mAllThreadListAdapter != null && mAllThreadListAdapter.getCount() == 0) {
            refreshDataList();
        }
    }

    /**
     * Shows the adapter and registers it with the application controller, which hands it to the
     * language screen.
     */
    private void setAdapter(ThreadListAdapter adapter) {
        mAllThreadListAdapter = adapter;
        mAllThreadListAdapter
                .setOnDiscussionDetailUpdateListener(new DiscussionUtil.OnDiscussionDetailUpdate() {

                    @Override
                    public void OnUpdate(Thread thread) {
                        notifyThreadUpdate(thread);
                    }
                });
        mDiscussionListView.setAdapter(mAllThreadListAdapter);
        ApplicationController.getInstance().setAllDiscussionThreadListAdapter(mAllThreadListAdapter);
    }

    @Override
    public void refreshDataList() {
        // A detached fragment gets no request; the pull, if there is a list view, is still ended.
        // Guests may load this list.
        if (getActivity() == null) {
            if (mDiscussionListView != null) {
                mDiscussionListView.onRefreshComplete();
            }
            return;
        }

        loadData(Thread.ThreadType.THREAD_COMMON, 0, StorageManager.getStringValue(getActivity(), "DiscussLanguageKey"),
                "All Thread List",
                new GetThreadListCallback(getActivity()) {

                    @Override
                    public void onResponse(final APIResponse.GetThreadListResponse response) {
                        super.onResponse(response);
                        runOnUIThread(new Runnable() {

                            @Override
                            public void run() {
                                mDiscussionListView.onRefreshComplete();
                                if (mAllThreadListAdapter != null) {
                                    mAllThreadListAdapter.updateData(response.threads, 1);
                                } else {
                                    setAdapter(new ThreadListAdapter(getActivity(), response.threads));
                                }
                                showEmptyListView(mAllThreadListAdapter);
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        super.onError(errorCode, errorMessage);
                        runOnUIThread(new Runnable() {

                            @Override
                            public void run() {
                                mDiscussionListView.onRefreshComplete();
                                showEmptyListView(mAllThreadListAdapter);
                            }
                        });
                    }

                });
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications that come before an adapter exists, or that carry no thread, are dropped.
        if (mAllThreadListAdapter != null && data != null) {
            Thread thread = (Thread) data;
            switch (((BaseObservable) observable).getActionCode()) {
                case ThreadCode.RESULT_THREAD_DETAIL_ON_CREATED:
                    mAllThreadListAdapter.addData(thread);
                    break;
                case ThreadCode.RESULT_THREAD_DETAIL_ON_UPDATED:
                    mAllThreadListAdapter.updateData(thread);
                    break;
                case ThreadCode.RESULT_THREAD_DETAIL_ON_DELETED:
                    mAllThreadListAdapter.deleteData(thread);
                    break;
            }
        }
    }
}
