/*
 * Builds the discussion tab of the main entrance activity. It first sets up the host activity's
 * shared header bar with purchase, language and new-thread buttons. It then links a three-page
 * ViewPager of discussion lists to a row of tab buttons whose keys are the page indices as
 * strings, so a tab click moves the pager and a page change highlights the matching tab. Guests
 * are held on the all-topics page, and both thread creation and the own and following pages show a
 * login dialog to them instead.
 */
package com.syrovel.enny.ui.activity.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.PurchaseActivity;
import com.syrovel.enny.ui.activity.discussion.AllDiscussionListFragment;
import com.syrovel.enny.ui.activity.discussion.DiscussionCreateNewFragmentActivity;
import com.syrovel.enny.ui.activity.discussion.DiscussionListFragment;
import com.syrovel.enny.ui.activity.discussion.FollowingDiscussionListFragment;
import com.syrovel.enny.ui.activity.discussion.MyDiscussionListFragment;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;
import com.syrovel.enny.ui.activity.option.LanguageActivity;
import com.syrovel.enny.ui.adapter.DiscussionPagerAdapter;
import com.syrovel.enny.ui.component.HeaderBar;
import com.syrovel.enny.ui.component.TabButtonView;
import com.syrovel.enny.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

//メインEntrance内：
public class DiscussionBoxFragmentActivity extends Fragment {
    /**
     * Page indices in pager order; the same values as strings are the tab keys, and they must
     * match the order the fragments are added in initMainView.
     */
    private static final int PAGER_THREAD_ALL = 0;
    private static final int PAGER_THREAD_OWN = 1;
    private static final int PAGER_THREAD_FOLLOWING = 2;

    // 全部のスレッド
    private AllDiscussionListFragment mAllDiscussionListFragment;
    // 自分のスレッド
    private MyDiscussionListFragment mMyDiscussionListFragment;
    // フォローしたスレッド
    private FollowingDiscussionListFragment mFollowingDiscussionListFragment;

    // スレッドの全体の画面のViewPager
    private ViewPager mDiscussionViewPager;

    // スレッドの全体の画面のAdapter
    private DiscussionPagerAdapter mDiscussionPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the returned view is not yet attached; the fragment
        // system adds it to the container.
        View fragmentView = inflater.inflate(R.layout.enny_discussion_box_fragment, null);
        // Touches only the host activity's header bar, not fragmentView, so its order relative to
        // initMainView does not matter.
        initHeaderBarView();
        initMainView(fragmentView);
        return fragmentView;
    }

    @Override
    public void onResume() {
        // Reports a screen view named "discuss" on every resume, not only the first.
        ApplicationController.sendView("discuss");
        super.onResume();
    }

    //header bar
    private void initHeaderBarView() {
        // The cast means this fragment only works inside MainEntranceActivity; a null bar skips
        // all header setup.
        HeaderBar headerBar = ((MainEntranceActivity) getActivity()).getHeaderBar();
        if (headerBar == null) {
            return;
        }
        // The bar is shared between tabs, so the buttons the previous tab added are cleared first.
        headerBar.hideAllButtons();
        long campaignTime = StorageManager.getLongValue(getActivity(), "CampaignTime", 0L);
        // A stored CampaignTime above zero swaps in the VIP purchase icon; when nothing is stored
        // the default 0 gives the plain icon.
        if (campaignTime > 0) {
            headerBar.setFirstButtonView(R.drawable.vip_purchase);
        } else {
            headerBar.setFirstButtonView(R.drawable.icon_purchase);
        }
        headerBar.setFirstButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //課金画面に移行
                Intent intentPurchaseC = new Intent(view.getContext(), PurchaseActivity.class);
                startActivity(intentPurchaseC);
            }
        });
        headerBar.setThirdButtonView(R.drawable.icon_language_selection);
        headerBar.setThirdButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 「言語の選択」画面
                startActivity(new Intent(getActivity(), LanguageActivity.class));
            }
        });
        headerBar.setFourthButtonView(R.drawable.icon_create_new);
        headerBar.setFourthButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A guest gets the login dialog, and the create screen is not opened.
                if(Config.getInstance().isGuest()){
                    AppUtil.showLoginRequiringDialog(getActivity());
                }else {
                    //新しいスレッドを作る画面に移行
                    Intent intent = new Intent(getActivity(), DiscussionCreateNewFragmentActivity.class);
                    // Started for a result with request code 0, so the result is delivered back to
                    // this fragment.
                    startActivityForResult(intent, 0);
                }
            }
        });

        // Hides the header's pager indicator while this tab is shown.
        headerBar.findViewById(R.id.header_bar_pager_indicator).setVisibility(View.GONE);
    }

    private void initMainView(View view) {
        //スレッド画面
        final TabButtonView tabButtonView = (TabButtonView) view.findViewById(R.id.discussion_tab_button_view);
        mDiscussionViewPager = (ViewPager) view.findViewById(R.id.discussion_box_view_pager);
        // Uses the child fragment manager, so the list pages are owned by this fragment rather
        // than by the activity.
        mDiscussionPagerAdapter = new DiscussionPagerAdapter(getChildFragmentManager());
        List<DiscussionListFragment> discussionFragment = new ArrayList<DiscussionListFragment>();
        // The pages are made once: after a tab round trip the pager shows the ones its child
        // fragment manager still holds, which are these.
        if (mAllDiscussionListFragment == null) {
            mAllDiscussionListFragment = new AllDiscussionListFragment();
            mMyDiscussionListFragment = new MyDiscussionListFragment();
            mFollowingDiscussionListFragment = new FollowingDiscussionListFragment();
        }
        // The order of these adds fixes the page numbers: all topics is 0, own is 1 and following
        // is 2.
        discussionFragment.add(mAllDiscussionListFragment);
        discussionFragment.add(mMyDiscussionListFragment);
        discussionFragment.add(mFollowingDiscussionListFragment);
        // Registers the page fragments with the application controller.
        ApplicationController.getInstance().setAllDiscussionListObserver(mAllDiscussionListFragment);
        ApplicationController.getInstance().setFollowingDiscussionListObserver(mFollowingDiscussionListFragment);
        ApplicationController.getInstance().setMyDiscussionListObserver(mMyDiscussionListFragment);
        mDiscussionPagerAdapter.setDiscussionFragments(discussionFragment);
        mDiscussionViewPager.setAdapter(mDiscussionPagerAdapter);
        //スレッド画面のonPageChangeListener
        mDiscussionViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // By the time this runs the pager has already moved. A guest on the own or
                // following page gets the login dialog and the pager goes back to the all page,
                // whose tab is still highlighted.
                if ((position == PAGER_THREAD_OWN || position == PAGER_THREAD_FOLLOWING)
                        && Config.getInstance().isGuest()) {
                    // ゲストだったから
                    // ページ切り替えずにログインを求める
                    AppUtil.showLoginRequiringDialog(getActivity());
                    // Moving back to page 0 fires onPageSelected again with position 0, which
                    // takes the else branch and selects tab "0".
                    mDiscussionViewPager.setCurrentItem(PAGER_THREAD_ALL);
                } else {
                    // The tab key is the position as a string; for example, page 2 selects the
                    // button keyed "2".
                    tabButtonView.setCurrentSelectedButton(String.valueOf(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //スレッド画面
        tabButtonView.addChildButton(getResources().getString(R.string.discussion_title_all_topics), String.valueOf(PAGER_THREAD_ALL), true);
        tabButtonView.addChildButton(getResources().getString(R.string.discussion_title_my_topics), String.valueOf(PAGER_THREAD_OWN), false);
        tabButtonView.addChildButton(getResources().getString(R.string.discussion_title_following_topics), String.valueOf(PAGER_THREAD_FOLLOWING), false);
        tabButtonView.setOnTabButtonClickListener(new TabButtonView.OnTabButtonClickListener() {
            @Override
            public void onClick(String buttonKey) {
                // Keys that are not all digits are ignored before they are parsed.
                if (!TextUtils.isDigitsOnly(buttonKey)) {
                    return;
                }
                int pager = Integer.valueOf(buttonKey).intValue();
                // Does nothing if the page is already shown; when a guest taps key "1", the pager
                // moves and onPageSelected then sends it back to page 0.
                if (mDiscussionViewPager.getCurrentItem() != pager) {
                    mDiscussionViewPager.setCurrentItem(pager);
                }
            }
        });
    }
}
