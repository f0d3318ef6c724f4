/*
 * Builds the lesson tab of the main entrance activity as two lesson pages, TOEIC 450+ and TOEIC
 * 700+, in a ViewPager kept in step with a gray tab bar through string keys that are the page
 * indices. The shared header bar shows only the purchase button and a title naming the current
 * chapter. mNameChapter holds that title across page changes and header rebuilds, so each resume
 * brings back the right title after another tab has used the bar. Both lesson fragments are also
 * registered with ApplicationController.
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
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.PurchaseActivity;
import com.syrovel.enny.ui.activity.lesson.LessonFragmentActivity;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;
import com.syrovel.enny.ui.adapter.LessonPagerAdapter;
import com.syrovel.enny.ui.component.HeaderBar;
import com.syrovel.enny.ui.component.TabButtonGrayView;
import com.syrovel.enny.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

//レッスン
//メインEntrance内にタブに使っているフラグメント
public class LessonMainFragmentActivity extends Fragment {
    /**
     * Page indices; their string forms are also the tab keys.
     */
    private static final int PAGER_450 = 0;
    private static final int PAGER_700 = 1;

    private LessonFragmentActivity fragment450;
    private LessonFragmentActivity fragment700;

    // レッスンの画面のAdapter
    private LessonPagerAdapter mLessonPagerAdapter;

    // レッスンの画面のViewPager
    private ViewPager mLessonViewPager;
    private HeaderBar headerBar;
    /**
     * Starts as the first page's title because the pager opens on page 0.
     */
    private String mNameChapter = "TOEIC 450+";
    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.enny_lesson_main_fragment, null);

        //レッスン画面
        final TabButtonGrayView tabButtonView = (TabButtonGrayView) fragmentView.findViewById(R.id.lesson_tab_button_view);
        // Only the 450+ tab starts selected, matching the initial page 0.
        tabButtonView.addChildButton("TOEIC 450+", String.valueOf(PAGER_450), true);
        tabButtonView.addChildButton("TOEIC 700+", String.valueOf(PAGER_700), false);
        // mLessonViewPager is assigned below, before any click can reach this listener.
        tabButtonView.setOnTabButtonClickListener(new TabButtonGrayView.OnTabButtonClickListener() {
            @Override
            public void onClick(String buttonKey) {
                if (!TextUtils.isDigitsOnly(buttonKey)) {
                    return;
                }
                // Parses the page index from the key; for example, "1" gives page 1, the 700+
                // lessons.
                int pager = Integer.valueOf(buttonKey).intValue();
                if (mLessonViewPager.getCurrentItem() != pager) {
                    mLessonViewPager.setCurrentItem(pager);
                }
            }
        });

        mLessonViewPager = (ViewPager) fragmentView.findViewById(R.id.lesson_view_pager);
        mLessonPagerAdapter = new LessonPagerAdapter(getChildFragmentManager());
        List<Fragment> lessonFragments = new ArrayList<>();
        //レッスン画面
        fragment450 = LessonFragmentActivity.newInstance(2);
        fragment700 = LessonFragmentActivity.newInstance(3);
        lessonFragments.add(fragment450);
        lessonFragments.add(fragment700);

        // Hands both lesson pages to the application controller.
        ApplicationController.getInstance().setmLesson450Fragment(fragment450);
        ApplicationController.getInstance().setmLesson700Fragment(fragment700);
        mLessonPagerAdapter.setDiscussionFragments(lessonFragments);
        mLessonViewPager.setAdapter(mLessonPagerAdapter);
        //レッスン画面のonPageChangeListener
        mLessonViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 maps to the 700+ title; with only two pages, that
                // position is 1.
                mNameChapter = position == PAGER_450 ? "TOEIC 450+" : "TOEIC 700+";
                if(!TextUtil.isEmpty(mNameChapter)){
                    headerBar.setTitleContent(mNameChapter);
                }

                // Keeps the tab highlight in step with swipes, using the position as the key.
                tabButtonView.setCurrentSelectedButton(String.valueOf(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Runs last, after the pager exists, and sets the headerBar field that onPageSelected uses
        // for title updates.
        initHeaderBarView();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the header on every resume because other tabs change the shared bar; the title
        // comes back from mNameChapter.
        initHeaderBarView();
    }

    private void initHeaderBarView(){
        // The cast ties this fragment to MainEntranceActivity; the bar is kept in a field so page
        // changes can update the title.
        headerBar = ((MainEntranceActivity) getActivity()).getHeaderBar();
        if (headerBar != null) {
            // Clears the buttons left by the previous tab; only the purchase button is added back
            // here.
            headerBar.hideAllButtons();
            long campaignTime = StorageManager.getLongValue(getActivity(), "CampaignTime", 0L);
            // The same campaign rule as elsewhere: a stored value above zero shows the VIP
            // purchase icon, and the default 0 shows the plain one.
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
            if(!TextUtil.isEmpty(mNameChapter)){
                headerBar.setTitleContent(mNameChapter);
            }

            // Hides the header's pager indicator while the lesson tab is shown.
            headerBar.findViewById(R.id.header_bar_pager_indicator).setVisibility(View.GONE);
        }
    }

}
