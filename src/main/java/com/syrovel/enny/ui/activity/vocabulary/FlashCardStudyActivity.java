/*
 * Shows a set of flash cards, parsed from a JSON string passed in the launching intent, as one
 * pager page per card, with a "Card n/total" counter and a seek bar kept in step with the pager.
 * Each page reports flips, and the flipped card ids are recorded unless the user is a guest. On
 * close or back, the share of cards studied is returned as a percentage in the result intent. A
 * header button opens a timer settings dialog that leads to a timer choice dialog, and closing the
 * settings dialog starts a java.util.Timer that advances pages through a main-thread Handler. When
 * spelling is on, each page selection plays that card's audio.
 */
package com.syrovel.enny.ui.activity.vocabulary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrovel.enny.R;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.model.flashcard.FlashCard;
import com.syrovel.enny.storage.ResourceManager;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.ui.adapter.FlashCardPagerAdapter;
import com.syrovel.enny.ui.adapter.TimerSettingAdapter;
import com.syrovel.enny.ui.component.HeaderBar;
import com.syrovel.enny.ui.dialog.CustomDialog;
import com.syrovel.enny.util.DialogUtil;
import com.syrovel.enny.util.TextUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashCardStudyActivity extends FragmentActivity
{

	/**
	 * Keys of the intent extras read in onCreate; the progress key is written back into the result
	 * intent.
	 */
	public static final String EXTRAS_FLASH_CARD_SET_ID = "extras_flash_card_set_id";

	public static final String EXTRAS_FLASH_CARD_SET_NAME = "extras_flash_card_set_name";

	public static final String EXTRAS_FLASH_CARD_SET_JSON_STRING = "extras_flash_card_set_json_string";

	public static final String EXTRAS_FLASH_CARD_CURRENT_PROGRESS = "extras_flash_card_current_progress";

	/**
	 * Takes the 1-based card number and the card total.
	 */
	private static final String FLASH_CARD_NUMBER = "Card %d/%d";

	private String mFlashCardSetId;

	private String mFlashCardSetName;

	private String mFlashCardJsonString;

	private String mResourceFolderName;

	private ViewPager flashCardViewPager;

	private FlashCardPagerAdapter adapter;

	private ArrayList<FlashCardPageFragment> pageFragments;

	private ArrayList<FlashCard> mFlashCards;

	/**
	 * Ids of cards flipped at least once, each kept once; this count over the card total gives the
	 * returned progress.
	 */
	private ArrayList<String> mStudiedFlashCardIds = new ArrayList<String>();

	/**
	 * Holds the 0-based index of the page shown. The swipe timer moves on to the page after it.
	 */
	private int currentPage = 0;

	private SeekBar flashCardSliderBar;

	private MediaPlayer mFlashCardAudioPlayer;

	/**
	 * 1-based timer choice, taken as row position + 1 in the timer dialog; choices 1 to 6 mean a
	 * page every 2 to 7 seconds, and 7 means stop.
	 */
	private int mCurrentTimerSelected = 1;

	/**
	 * Replaced in setTimer, because a cancelled Timer cannot schedule again.
	 */
	private Timer swipeTimer = new Timer();

	/**
	 * Created in setTimer on the calling (main) thread, so posted page changes run where the
	 * ViewPager may be touched.
	 */
	private Handler handler;

	private Runnable swipeUpdate;

	private CustomDialog mTimerDialog;

	private CustomDialog mTimerSettingDialog;

	private TimerSettingAdapter timerSettingAdapter;

	/**
	 * Overwritten in initTimer from storage, whose default is false.
	 */
	private boolean isSpelling = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The card pages are built again below with their cards and flip listener, so the pages
		// the system kept are not restored: they would come back without a card.
		super.onCreate(null);
		setContentView(R.layout.enny_flash_card_study_layout);
		mFlashCardSetId = getIntent().getStringExtra(EXTRAS_FLASH_CARD_SET_ID);
		mFlashCardSetName = getIntent().getStringExtra(EXTRAS_FLASH_CARD_SET_NAME);
		mFlashCardJsonString = getIntent().getStringExtra(EXTRAS_FLASH_CARD_SET_JSON_STRING);

		// With no card JSON, the error dialog is shown and the header and pages are never set up.
		if (TextUtil.isEmpty(mFlashCardJsonString)) {
			DialogUtil.showErrorDialog(this);
			return;
		}

		// initHeaderView runs initTimer, which loads isSpelling and the timer label before any
		// page can be selected.
		initHeaderView();
		initMainView();
	}

	private void initHeaderView()
	{
		HeaderBar headerBar = (HeaderBar) findViewById(R.id.enny_flash_card_study_header_bar);
		headerBar.setTitleContent(mFlashCardSetName);
		headerBar.setFirstButtonView(R.drawable.icon_btn_close);
		headerBar.setFirstButtonOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Returns the launching intent itself, so the caller gets its own extras back with
				// the progress added.
				Intent data = getIntent();
				// The float cast comes before the division, so it is not integer division; 3
				// studied of 8 gives 0.375 * 100 = 37.5.
				data.putExtra(EXTRAS_FLASH_CARD_CURRENT_PROGRESS, (float) mStudiedFlashCardIds.size() / mFlashCards.size() * 100);
				setResult(Activity.RESULT_OK, data);
				// Cancels the timer before finishing so no more page changes are posted.
				swipeTimer.cancel();
				finish();
			}
		});
		headerBar.setFourthButtonView(R.drawable.timer);
		headerBar.setFourthButtonOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Stores true under "TTtimer" every time the timer button is pressed.
				StorageManager.setBooleanValue(v.getContext(), "TTtimer", true);
				showFlashCardTimerSettingDialog(v.getContext());
			}
		});

		initTimer();
	}

	@Override
	public void onBackPressed()
	{
		Intent data = getIntent();
		data.putExtra(EXTRAS_FLASH_CARD_CURRENT_PROGRESS, (float) mStudiedFlashCardIds.size() / mFlashCards.size() * 100);
		setResult(Activity.RESULT_OK, data);
		swipeTimer.cancel();
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the page changes and frees the player, however the screen goes.
		swipeTimer.cancel();
		if (mFlashCardAudioPlayer != null) {
			mFlashCardAudioPlayer.release();
		}
	}

	private void initMainView()
	{
		// The player must exist before any page selection calls playAudio.
		setUpMediaPlayer();

		mFlashCards = new ArrayList<FlashCard>();
		try {
			JSONObject flashCards = new JSONObject(mFlashCardJsonString);
			// Array order becomes page order. A JSONException is logged and keeps only the cards
			// parsed before it, or none if the string itself is malformed.
			JSONArray flashCardsArray = flashCards.optJSONArray("flashcards");
			for (int i = 0; i < flashCardsArray.length(); i++) {
				mFlashCards.add(FlashCard.parseFromJson(flashCardsArray.optJSONObject(i)));
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		final int totalFlashCards = mFlashCards.size();

		final TextView flashCardNumberTextView = (TextView) findViewById(R.id.flash_card_number_text_view);
		// Set by hand because the pager does not report a selection for its first page.
		flashCardNumberTextView.setText(String.format(FLASH_CARD_NUMBER, 1, totalFlashCards));

		flashCardSliderBar = (SeekBar) findViewById(R.id.flash_card_view_seek_bar);
		flashCardViewPager = (ViewPager) findViewById(R.id.flash_card_view_pager);
		adapter = new FlashCardPagerAdapter(getSupportFragmentManager());

		pageFragments = new ArrayList<FlashCardPageFragment>();
		for (FlashCard flashCard : mFlashCards) {
			FlashCardPageFragment pageFragment = new FlashCardPageFragment();
			// Each page gets the set id, its card and a listener that records flips into
			// mStudiedFlashCardIds.
			pageFragment.init(mFlashCardSetId, flashCard, new FlashCardPageFragment.OnFlashCardFlipListener()
			{

				@Override
				public void onFlip(String flashCardId)
				{
					// Mark it down
					if (!Config.getInstance().isGuest() && !mStudiedFlashCardIds.contains(flashCardId)) {
						// Guests never record anything, and the contains check stops a
						// flipped-again card from counting twice.
						mStudiedFlashCardIds.add(flashCardId);
					}
				}
			});
			pageFragments.add(pageFragment);
		}
		adapter.setFlashCardPageFragments(pageFragments);
		flashCardViewPager.setAdapter(adapter);

		flashCardViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// Do nothing
			}

			@Override
			public void onPageSelected(int position)
			{
				// The swipe timer continues from here, and playAudio picks its card by this index.
				FlashCardStudyActivity.this.currentPage = position;
				int cardNumber = position + 1;
				// Progress is the card number, so the last card fills the bar. With 10 cards,
				// position 4 gives 5 and position 9 gives 10.
				flashCardSliderBar.setProgress(cardNumber);
				flashCardNumberTextView.setText(String.format(FLASH_CARD_NUMBER, cardNumber, totalFlashCards));
				if (isSpelling) {
					playAudio(getApplicationContext());
				}

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				// Do nothing
			}
		});

		// With max = total, progress runs 0..total; dragging can reach 0, which the counter shows
		// as card 1.
		flashCardSliderBar.setMax(totalFlashCards);
		flashCardSliderBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Converts the 1-based progress back to a page index; progress 0 gives -1, which
				// ViewPager clamps to the first page.
				flashCardViewPager.setCurrentItem(seekBar.getProgress() - 1, true);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// Do nothing
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Maps progress 0 to 1 so the counter never reads "Card 0".
				progress = progress <= 0 ? 1 : progress;
				flashCardNumberTextView.setText(String.format(FLASH_CARD_NUMBER, progress, totalFlashCards));
			}
		});
	}

	private void initTimer()
	{
		isSpelling = StorageManager.getBooleanValue(this, "flashCardTimerSpelling", false);

		timerSettingAdapter = new TimerSettingAdapter(this);
		// Stored choice n (1 to 6) shows label n + 1, for example 3 → "4"; choice 7 shows "Stop",
		// and other values leave the label unset.
		switch (StorageManager.getIntValue(this, "flashCardTimer", 1)) {
			case 1:
				timerSettingAdapter.setTimes("2");
				break;
			case 2:
				timerSettingAdapter.setTimes("3");
				break;
			case 3:
				timerSettingAdapter.setTimes("4");
				break;
			case 4:
				timerSettingAdapter.setTimes("5");
				break;
			case 5:
				timerSettingAdapter.setTimes("6");
				break;
			case 6:
				timerSettingAdapter.setTimes("7");
				break;
			case 7:
				timerSettingAdapter.setTimes("Stop");
				break;
			default:
				break;
		}
		// Marks the spelling row as on.
		if (isSpelling) {
			timerSettingAdapter.setImageSpelling(R.drawable.v);
		}
	}

	private void showFlashCardTimerSettingDialog(Context context)
	{
		// Built once and reused until its close button nulls it; its rows go to
		// mTimerClickListenerSetting.
		if (mTimerSettingDialog == null) {
			mTimerSettingDialog = CustomDialog.createFlashCardTimerSetting(timerSettingAdapter, context, mCurrentTimerSelected, mTimerClickListenerSetting);
		}

		// Refreshes the field from storage on each opening.
		mCurrentTimerSelected = StorageManager.getIntValue(context, "flashCardTimer", 1);

		HeaderBar headerBar = mTimerSettingDialog.getHeaderBar();
		headerBar.setTitleContent(context.getString(R.string.timer_setting));
		headerBar.setFirstButtonView(R.drawable.icon_btn_close);
		headerBar.setFirstButtonOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Applies the stored choice when the dialog closes: choice n from 1 to 6 gives
				// setTimer(n + 1), for example 3 → a page every 4 s. Choice 7 cancels without a
				// new timer, and other values keep the current one.
				switch (StorageManager.getIntValue(v.getContext(), "flashCardTimer", 1)) {
					case 1:
						setTimer(2);
						break;
					case 2:
						setTimer(3);
						break;
					case 3:
						setTimer(4);
						break;
					case 4:
						setTimer(5);
						break;
					case 5:
						setTimer(6);
						break;
					case 6:
						setTimer(7);
						break;
					case 7:
						swipeTimer.cancel();
						break;

					default:
						break;
				}
				mTimerSettingDialog.dismiss();
				// Nulled so the next opening builds a new dialog.
				mTimerSettingDialog = null;
			}
		});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copies the dialog's window attributes so that only the width changes.
		lp.copyFrom(mTimerSettingDialog.getWindow().getAttributes());

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The multiplication comes before the division, so 1080 px gives 864 px.
		lp.width = dm.widthPixels * 80 / 100;
		// Outside taps cannot dismiss it, so the timer choice is applied only through the close
		// button.
		mTimerSettingDialog.setCanceledOnTouchOutside(false);
		mTimerSettingDialog.show();
		mTimerSettingDialog.getWindow().setAttributes(lp);
	}

	private void showFlashCardTimerDialog(Context context)
	{
		if (mTimerDialog == null) {
			// Its rows go to mTimerClickListener; row taps dismiss it without nulling it, so it is
			// reused.
			mTimerDialog = CustomDialog.createFlashCardTimer(context, mCurrentTimerSelected, mTimerClickListener);
		}

		mCurrentTimerSelected = StorageManager.getIntValue(context, "flashCardTimer", 1);

		HeaderBar headerBar = mTimerDialog.getHeaderBar();
		headerBar.setTitleContent(context.getString(R.string.timer_string));
		headerBar.setFirstButtonView(R.drawable.icon_btn_close);
		headerBar.setFirstButtonOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mTimerDialog.dismiss();
				mTimerDialog = null;
			}
		});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(mTimerDialog.getWindow().getAttributes());

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		lp.width = dm.widthPixels * 80 / 100;
		mTimerDialog.show();
		mTimerDialog.getWindow().setAttributes(lp);
	}

	/**
	 * Runs swipeUpdate every timeSeconds after a 1s delay. With 3 the pages move at 1s, 4s, 7s and so
	 * on. A cancelled Timer cannot be rescheduled, so a new one is created each time.
	 */
	private void setTimer(long timeSeconds)
	{
		swipeTimer.cancel();
		swipeTimer = new Timer();
		// Binds to the looper of the thread calling setTimer, which is the main thread when called
		// from a click.
		handler = new Handler();
		swipeUpdate = new Runnable()
		{
			@Override
			public void run()
			{
				// Wraps around: with 5 cards, page 4 becomes -1 and the pre-increment gives 0.
				if (currentPage == pageFragments.size() - 1) {
					currentPage = -1;
				}
				flashCardViewPager.setCurrentItem(++currentPage, true);
			}
		};
		swipeTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// The TimerTask runs on the Timer's own thread, so the page change is posted to
				// the handler.
				handler.post(swipeUpdate);
			}
		}, 1000, timeSeconds * 1000);
	}

	/**
	 * Stores row position + 1 as a string and updates the label; the timer itself changes only
	 * when the settings dialog closes.
	 */
	private AdapterView.OnItemClickListener mTimerClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			mCurrentTimerSelected = position + 1;
			StorageManager.setValue(view.getContext(), "flashCardTimer", String.valueOf(mCurrentTimerSelected));

			switch (mCurrentTimerSelected) {
				case 1: {
					timerSettingAdapter.setTimes("2");
					timerSettingAdapter.notifyDataSetChanged();
					mTimerDialog.dismiss();
					break;
				}
				case 2: {
					timerSettingAdapter.setTimes("3");
					timerSettingAdapter.notifyDataSetChanged();
					mTimerDialog.dismiss();
					break;
				}
				case 3: {
					timerSettingAdapter.setTimes("4");
					timerSettingAdapter.notifyDataSetChanged();
					mTimerDialog.dismiss();
					break;
				}
				case 4: {
					timerSettingAdapter.setTimes("5");
					timerSettingAdapter.notifyDataSetChanged();
					mTimerDialog.dismiss();
					break;
				}
				case 5: {
					timerSettingAdapter.setTimes("6");
					timerSettingAdapter.notifyDataSetChanged();
					mTimerDialog.dismiss();
					break;
				}
				case 6: {
					timerSettingAdapter.setTimes("7");
					timerSettingAdapter.notifyDataSetChanged();
					mTimerDialog.dismiss();
					break;
				}
				case 7: {
					timerSettingAdapter.setTimes("Stop");
					timerSettingAdapter.notifyDataSetChanged();
					mTimerDialog.dismiss();
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Row 1 opens the timer choice dialog; row 2 toggles spelling, saves it, and adds or clears
	 * the check mark.
	 */
	private AdapterView.OnItemClickListener mTimerClickListenerSetting = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			position = position + 1;
			switch (position) {
				case 1: {
					FlashCardStudyActivity.this.showFlashCardTimerDialog(FlashCardStudyActivity.this);
					break;
				}
				case 2: {
					isSpelling = !isSpelling;
					StorageManager.setBooleanValue(view.getContext(), "flashCardTimerSpelling", isSpelling);
					if (!isSpelling) {

						timerSettingAdapter.setImageSpelling(0);

					}
					else {
						timerSettingAdapter.setImageSpelling(R.drawable.v);
					}
					timerSettingAdapter.notifyDataSetChanged();
					break;
				}
				default:
					break;
			}

		}
	};

	private void setUpMediaPlayer()
	{
		// One player is shared by all pages and reset before each card.
		mFlashCardAudioPlayer = new MediaPlayer();
		mFlashCardAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mediaPlayer)
			{
				// Playback starts only once prepareAsync has finished.
				mFlashCardAudioPlayer.start();
			}
		});
		mFlashCardAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mediaPlayer)
			{
				// Play audio done
			}
		});
		mFlashCardAudioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				// Returning false makes MediaPlayer call the completion listener after an error.
				return false;
			}
		});
	}

	private void playAudio(Context context)
	{
		try
		{
			// Returns the player to idle, so setDataSource is allowed even while the previous card
			// plays.
			mFlashCardAudioPlayer.reset();

			// The folder is named from "flashcardset_resources" and the set id; the file is
			// "flashcard_audio_<card id>.mp3".
			mResourceFolderName = TextUtil.buildFileName(new Object[]{"flashcardset_resources", mFlashCardSetId});
			String fileName = "flashcard_audio_" + mFlashCards.get(currentPage).getId();
			String destFullPath = ResourceManager.buildFilePath(context, mResourceFolderName, fileName, ".mp3");

			File audioFile = new File(destFullPath);
			// A downloaded local file is preferred; without one, the player reads from the card's
			// getAudio() value.
			if (!audioFile.exists()) {
				// File does not exist
				mFlashCardAudioPlayer.setDataSource(mFlashCards.get(currentPage).getAudio());
			}
			else {
				Uri audioUri = Uri.fromFile(audioFile);
				mFlashCardAudioPlayer.setDataSource(context, audioUri);
			}

			// Prepares without blocking the UI; onPrepared then starts playback.
			mFlashCardAudioPlayer.prepareAsync();
		}
		catch (IllegalArgumentException e)
		{
			// Setup failures are logged and that card plays no audio.
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

}
