/*
 * Shows one grammar item as two pager pages, a document page and a practice page, both built from
 * the grammar id read from the intent. A two-button tab bar and the pager keep each other in step.
 * A tab click carries its page index as a string and moves the pager, and a page selection
 * highlights the tab with that index. The back button finishes the activity.
 */
package com.syrovel.enny.ui.activity.vocabulary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.ui.activity.vocabulary.grammar.GrammarDocumentFragment;
import com.syrovel.enny.ui.activity.vocabulary.grammar.GrammarPracticeFragment;
import com.syrovel.enny.ui.adapter.LessonPagerAdapter;
import com.syrovel.enny.ui.component.HeaderBar;
import com.syrovel.enny.ui.component.TabButtonGrayView;

import java.util.ArrayList;
import java.util.List;

public class GrammarDetailActivity extends FragmentActivity
{
	public static final String GRAMMAR_ID = "GRAMMAR_ID";

	public static final String GRAMMAR_NAME = "GRAMMAR_NAME";

	/**
	 * These page indices double as the tab buttons' values.
	 */
	private static final int PAGER_DOCUMENT = 0;

	private static final int PAGER_PRACTICE = 1;

	private String mGrammarId;

	private String mGrammarName;

	private ViewPager mViewPager;

	private LessonPagerAdapter mPagerAdapter;

	private GrammarDocumentFragment documentFragment;

	private GrammarPracticeFragment practiceFragment;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enny_grammar_detail_layout);
		// initData must run first: the header needs the name, and the fragments need the id.
		initData();
		initHeaderBarView();
		initMainView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ApplicationController.sendView("grammar_detail");
	}

	private void initData()
	{
		// Id and name come from a bundle nested under "grammar", not from top-level extras.
		Bundle bundle = getIntent().getBundleExtra("grammar");
		mGrammarId = bundle.getString(GRAMMAR_ID);
		mGrammarName = bundle.getString(GRAMMAR_NAME);
	}

	private void initHeaderBarView()
	{
		HeaderBar headerBar = (HeaderBar) findViewById(R.id.enny_grammar_detail_header_bar);
		headerBar.setTitleContent(mGrammarName);
		headerBar.setFirstButtonView(R.drawable.icon_btn_back);
		headerBar.setFirstButtonOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				quitTestWithAds();
			}
		});
	}

	private void initMainView()
	{
		final TabButtonGrayView tabButtonView = (TabButtonGrayView) findViewById(R.id.grammar_tab_button_view);
		// Setup TabButton Grammar/Question
		tabButtonView.addChildButton(getString(R.string.grammar_title), String.valueOf(PAGER_DOCUMENT), true);
		tabButtonView.addChildButton(getString(R.string.question_title), String.valueOf(PAGER_PRACTICE), false);
		tabButtonView.setOnTabButtonClickListener(new TabButtonGrayView.OnTabButtonClickListener()
		{
			@Override
			public void onClick(String value)
			{
				// Values that are not all digits are ignored.
				if (!TextUtils.isDigitsOnly(value)) {
					return;
				}
				int currentPage = Integer.valueOf(value);
				if (mViewPager.getCurrentItem() != currentPage) {
					// This fires onPageSelected, which selects the same tab again, so both stay
					// consistent.
					mViewPager.setCurrentItem(currentPage);
				}
			}
		});

		mViewPager = (ViewPager) findViewById(R.id.grammar_view_pager);
		mPagerAdapter = new LessonPagerAdapter(getSupportFragmentManager());
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		// Adding the document and practice fragment instances
		documentFragment = GrammarDocumentFragment.newInstance(mGrammarId);
		practiceFragment = GrammarPracticeFragment.newInstance(mGrammarId);

		fragmentList.add(documentFragment);
		// List order is page order: the document page is 0 and the practice page is 1, matching
		// the constants.
		fragmentList.add(practiceFragment);

		mPagerAdapter.setDiscussionFragments(fragmentList);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// Nothing to do here
			}

			@Override
			public void onPageSelected(int position)
			{
				// The position string equals the value the tab was added with.
				tabButtonView.setCurrentSelectedButton(String.valueOf(position));
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				// Nothing to do here
			}
		});
	}

	private void quitTestWithAds()
	{
		finish();
	}
}
