/*
 * Shows a two-page screen, vocabulary and grammar, in a ViewPager, kept in sync with a two-button
 * gray tab bar, and fills the host activity's shared header bar. Tapping a tab moves the pager.
 * Moving the pager, by tap or swipe, updates the header title and the tab selection in
 * onPageSelected. The header bar belongs to the host, so it is set up again on every resume. The
 * header gets a purchase button and a language button. The language button opens a lazily built
 * picker dialog whose choice is stored as the flash card language.
 */
package com.syrovel.enny.ui.activity.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.activity.PurchaseActivity;
import com.syrovel.enny.ui.activity.main.MainEntranceActivity;
import com.syrovel.enny.ui.activity.vocabulary.GrammarFragmentActivity;
import com.syrovel.enny.ui.activity.vocabulary.VocabularyFragmentActivity;
import com.syrovel.enny.ui.adapter.LessonPagerAdapter;
import com.syrovel.enny.ui.component.HeaderBar;
import com.syrovel.enny.ui.component.TabButtonGrayView;
import com.syrovel.enny.ui.dialog.CustomDialog;
import com.syrovel.enny.util.AppUtil;
import com.syrovel.enny.util.DialogUtil;
import com.syrovel.enny.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class VocabularyMainFragmentActivity extends Fragment
{

	/**
	 * Page indexes also serve as the tab button values, so they must match the order in which the
	 * fragments are added to the adapter list.
	 */
	private static final int PAGER_VOCABULARY		=	0;
	private static final int PAGER_GRAMMAR		 	=	1;

	private ViewPager mViewPager;
	private LessonPagerAdapter mPagerAdapter;
	private HeaderBar headerBar;

	private String          mNameChapter    = "";

	private VocabularyFragmentActivity fragmentVocabulary;
	private GrammarFragmentActivity			fragmentGrammar;
	private CustomDialog mSupportLanguagesDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View contentView = inflater.inflate(R.layout.enny_lesson_main_fragment, null);

		final TabButtonGrayView tabButtonView = (TabButtonGrayView)contentView.findViewById(R.id.lesson_tab_button_view);
		// Each tab's value is its page index as a string, which the click listener parses back.
		// The vocabulary tab starts selected to match page 0.
		tabButtonView.addChildButton(getString(R.string.vocabulary_title),		String.valueOf(PAGER_VOCABULARY),		true);
		tabButtonView.addChildButton(getString(R.string.grammar_title),		 	String.valueOf(PAGER_GRAMMAR),		 	false);
		tabButtonView.setOnTabButtonClickListener(new TabButtonGrayView.OnTabButtonClickListener() 
		{

			@Override
			public void onClick(String value) 
			{
				// Only digit values are parsed into a page number, so anything else is ignored.
				if (!TextUtils.isDigitsOnly(value)) 
				{
					return;
				}
				int pageNumber = Integer.valueOf(value);
				// The pager is moved only when the page differs, so tapping the current tab does
				// nothing.
				if(mViewPager.getCurrentItem() != pageNumber)
				{
					mViewPager.setCurrentItem(pageNumber);
				}

			}
		});

		mViewPager = (ViewPager)contentView.findViewById(R.id.lesson_view_pager);
		mPagerAdapter = new LessonPagerAdapter(getChildFragmentManager());

		List<android.support.v4.app.Fragment> list = new ArrayList<>();

		fragmentVocabulary							=	new VocabularyFragmentActivity();
		fragmentGrammar									=	new GrammarFragmentActivity();

		list.add(fragmentVocabulary);
		list.add(fragmentGrammar);

		// The adapter shows list item i at pager position i, which makes vocabulary page 0 and
		// grammar page 1.
		mPagerAdapter.setDiscussionFragments(list);
		mViewPager.setAdapter(mPagerAdapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				// Every position other than 0 gets the grammar title. Updating the tab selection
				// here keeps the tabs right when the user swipes instead of tapping.
				mNameChapter = (position == PAGER_VOCABULARY) ? getString(R.string.vocabulary_title) : getString(R.string.grammar_title);
				if(!TextUtil.isEmpty(mNameChapter))
					headerBar.setTitleContent(mNameChapter);

				String selectedValue = String.valueOf(position);
				tabButtonView.setCurrentSelectedButton(selectedValue);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});

		// Must run after mViewPager is assigned, because the header title is read from the pager's
		// current item.
		initHeaderBarView();

		return contentView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		initHeaderBarView();
	}

	private  void	initHeaderBarView(){
		// The host must be a MainEntranceActivity, or this cast throws.
		headerBar	=	((MainEntranceActivity) getActivity()).getHeaderBar();
		headerBar.hideAllButtons();
		headerBar.setTitleContent(getString(mViewPager.getCurrentItem() == PAGER_GRAMMAR ? R.string.grammar_title : R.string.vocabulary_title));
		long campaignTime = StorageManager.getLongValue(getActivity(), "CampaignTime", 0L);
		// A stored campaign time above zero swaps in the VIP purchase icon. The default 0 keeps
		// the normal icon.
		if (campaignTime > 0) {
			headerBar.setFirstButtonView(R.drawable.vip_purchase);
		} else {
			headerBar.setFirstButtonView(R.drawable.icon_purchase);
		}
		headerBar.setFirstButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StorageManager.setBooleanValue(v.getContext(), "TTpurchse", true);
				Intent purchaseIntent = new Intent(v.getContext(), PurchaseActivity.class);
				startActivity(purchaseIntent);
			}
		});

		headerBar.setFourthButtonView(R.drawable.icon_language_selection);
		headerBar.setFourthButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting this flag also stops showTooltips from showing the language tooltip
				// later.
				StorageManager.setBooleanValue(v.getContext(), "TTlanguage", true);
				showSupportLanguageDialog();
			}
		});

		View indicatorTabView	=	headerBar.findViewById(R.id.header_bar_pager_indicator);
		indicatorTabView.setVisibility(View.GONE);

		showTooltips();
	}

	private void showTooltips() {
		// Shown at most once, because the flag is stored right after showing. On a 1080-pixel-wide
		// display the tooltip is placed at x = 1000 and at y = 70dp converted to pixels.
		if (!StorageManager.getBooleanValue(getActivity(), "TTlanguage", false)) {
			int[] xy = new int[2];

			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			xy[0] = metrics.widthPixels-80;
			xy[1] = (int) AppUtil.dipToPixels(getActivity(), 70);

			DialogUtil.showTooltip(getActivity(), getResources().getString(R.string.tool_tip_language), xy);
			StorageManager.setBooleanValue(getActivity(), "TTlanguage", true);
		}
	}

	private void showSupportLanguageDialog() {
		// Built only when absent. Both dismiss paths set the field to null, so the next call
		// builds a fresh dialog.
		if (mSupportLanguagesDialog == null) {
			String[] supportLanguages = getResources().getStringArray(R.array.flash_card_support_languages);
			final String[] supportLanguagesID = getResources().getStringArray(R.array.flash_card_support_languages_id);
			mSupportLanguagesDialog = CustomDialog.createFlashCardSupportLanguagesDialog(getActivity(), supportLanguages, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ApplicationController.sendAction("flashcard_change_language", supportLanguagesID[position]);

					// The label and id arrays are parallel by position, and each id string must
					// parse as an int.
					StorageManager.setIntValue(getActivity(), "FlashCardLanguage", Integer.valueOf(supportLanguagesID[position]));

					mSupportLanguagesDialog.dismiss();
					mSupportLanguagesDialog = null;
				}
			});
		}

		// The dialog's own header is set up on every show, including reuse of an existing
		// instance.
		final HeaderBar dialogHeaderBar = mSupportLanguagesDialog.getHeaderBar();
		dialogHeaderBar.setTitleContent(getActivity().getString(R.string.flashcard_change_language_title));
		dialogHeaderBar.setFirstButtonView(R.drawable.icon_btn_close);
		dialogHeaderBar.setFirstButtonOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				mSupportLanguagesDialog.dismiss();
				mSupportLanguagesDialog = null;
			}
		});
		// Copies the window's current attributes so that only the width changes. For example, a
		// 1080-pixel screen gives 972.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(mSupportLanguagesDialog.getWindow().getAttributes());

		// Dialog width is 90% of the screen width
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		layoutParams.width = metrics.widthPixels*90/100;

		// The adjusted attributes are applied to the window after show().
		mSupportLanguagesDialog.show();
		mSupportLanguagesDialog.getWindow().setAttributes(layoutParams);
	}
}
