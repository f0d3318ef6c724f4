/*
 * Hosts two practice pages, typical practice and my notes, in a ViewPager driven by a tab button
 * strip. Tab clicks move the pager, and each page change updates the shared header bar for that
 * page, the pager indicator, the tab selection and analytics. Each page fragment is given the
 * host's header bar so it can place its own buttons, and the notes page is registered with
 * ApplicationController as an observer.
 */
package com.syrovel.enny.ui.activity.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;
import com.syrovel.enny.ui.activity.practice.MyNotePracticeFragment;
import com.syrovel.enny.ui.activity.practice.PracticeFragment;
import com.syrovel.enny.ui.activity.practice.TypicalPracticeFragment;
import com.syrovel.enny.ui.adapter.PracticePagerAdapter;
import com.syrovel.enny.ui.component.HeaderBar;
import com.syrovel.enny.ui.component.TabButtonGrayView;
import com.syrovel.enny.ui.component.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class MyDeskFragmentActivity extends Fragment {
	
	/**
	 * The page indices double as the tab buttons' data strings, "0" and "1", which the tab
	 * listener parses back.
	 */
	public static final int PAGER_PRACTICE_TYPICAL = 0;
	public static final int PAGER_PRACTICE_NOTE = 1;
	private ViewPager mPracticesViewPager;
	private PracticePagerAdapter mPracticesPagerAdapter;
	private TypicalPracticeFragment mTypicalPracticeFragment;
	private MyNotePracticeFragment mMyNotePracticeFragment;

	private ViewPagerIndicator mPagerIndicator;
	private HeaderBar headerBarView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.enny_my_desk_fragment,
				null);
		initMainContentView(contentView);
		return contentView;
	}
	
	@Override
	public void onResume() {
		// Resuming records an analytics view named for whichever page is showing.
		if (mPracticesViewPager.getCurrentItem() == PAGER_PRACTICE_TYPICAL) {
			ApplicationController.sendView("typical_practice");
		} else if (mPracticesViewPager.getCurrentItem() == PAGER_PRACTICE_NOTE) {
			ApplicationController.sendView("my_note");
		}
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	private void initMainContentView(View contentView) {
		final TabButtonGrayView tabButtonGrayView = (TabButtonGrayView) contentView
				.findViewById(R.id.my_desk_tab_button_view);
		// The typical-practice tab starts selected, matching the pager's first page.
		tabButtonGrayView.addChildButton(
				getString(R.string.my_desk_title_course_practice),
				String.valueOf(PAGER_PRACTICE_TYPICAL), true);
		tabButtonGrayView.addChildButton(
				getString(R.string.my_desk_title_note_practice),
				String.valueOf(PAGER_PRACTICE_NOTE), false);
		tabButtonGrayView
				.setOnTabButtonClickListener(new TabButtonGrayView.OnTabButtonClickListener() {
					@Override
					public void onClick(String data) {
						// Data that is not all digits is ignored. Otherwise the pager moves only
						// when the index differs from the current page.
						if (!TextUtils.isDigitsOnly(data)) {
							return;
						}
						int index = Integer.valueOf(data);
						if (mPracticesViewPager.getCurrentItem() != index) {
							mPracticesViewPager.setCurrentItem(index);
						}
					}
				});

		headerBarView = ((MainEntranceActivity) getActivity()).getHeaderBar();
		mPracticesViewPager = (ViewPager) contentView.findViewById(R.id.my_desk_practices_view_pager);
		mPracticesPagerAdapter = new PracticePagerAdapter(getChildFragmentManager());
		
		List<PracticeFragment> practiceFragments = new ArrayList<PracticeFragment>();
		// The pages are made once: after a tab round trip the pager shows the ones its child
		// fragment manager still holds, which are these.
		if (mMyNotePracticeFragment == null) {
			mTypicalPracticeFragment = new TypicalPracticeFragment();
			mMyNotePracticeFragment = new MyNotePracticeFragment();
		}
		
		practiceFragments.add(mTypicalPracticeFragment);
		practiceFragments.add(mMyNotePracticeFragment);
		
		// The notes fragment is registered with ApplicationController as the observer for my-note
		// practice.
		ApplicationController.getInstance().setMyNotePracticeObserver(mMyNotePracticeFragment);
		
		mPracticesPagerAdapter.setPracticeFragments(practiceFragments);
		mPracticesViewPager.setAdapter(mPracticesPagerAdapter);
		// mPagerIndicator is assigned further down this method. The listener uses it only when a
		// page changes, which happens after this setup.
		mPracticesViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				updateHeaderBarView(headerBarView, pos);
				mPagerIndicator.setCurrentIndicator(pos);
				// Page 0 logs a screen view, and every other page logs a "my_note" action.
				if (pos == PAGER_PRACTICE_TYPICAL) {
					ApplicationController.sendView("typical_practice");
				} else {
					ApplicationController.sendAction("my_note", null);
				}
				tabButtonGrayView.setCurrentSelectedButton(String.valueOf(pos));
			}
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});

		// The pager opens on page 0, so the typical page gets the header bar here, before any page
		// change.
		mTypicalPracticeFragment.setHeaderBarView(headerBarView);

		mPagerIndicator = (ViewPagerIndicator) headerBarView
				.findViewById(R.id.header_bar_pager_indicator);
		mPagerIndicator.setVisibility(View.GONE);

	}
	
	/**
	 * The bar is cleared and then handed to the page's fragment to fill. A position other than the
	 * two known pages leaves it empty.
	 */
	private void updateHeaderBarView(final HeaderBar headerBarView, int position) {
		headerBarView.hideAllButtons();
		switch (position) {
		case PAGER_PRACTICE_TYPICAL:
			mTypicalPracticeFragment.setHeaderBarView(headerBarView);
			break;
		case PAGER_PRACTICE_NOTE:
			mMyNotePracticeFragment.setHeaderBarView(headerBarView);
			break;
		}
	}

}
