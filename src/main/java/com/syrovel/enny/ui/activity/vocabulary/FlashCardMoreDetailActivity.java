/*
 * Shows every field of one flash card on a full screen, with a button that plays its audio and an
 * icon that adds the card to or removes it from the saved vocabulary. The card, the resource
 * folder name and the scheduled ids arrive as intent extras. Without a card, an error dialog is
 * shown and nothing else is set up. Image and audio are read from files in the resource folder
 * when present, otherwise from the card's own URLs. One MediaPlayer, made in onCreate, is reused
 * for every play and released in onDestroy.
 */
package com.syrovel.enny.ui.activity.vocabulary;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.database.DatabaseMng;
import com.syrovel.enny.model.AlarmVocabulary;
import com.syrovel.enny.model.flashcard.FlashCard;
import com.syrovel.enny.storage.ResourceManager;
import com.syrovel.enny.ui.component.HeaderBar;
import com.syrovel.enny.util.DialogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

public class FlashCardMoreDetailActivity extends FragmentActivity {

	public static final String EXTRAS_FLASH_CARD_RESOURCE_FOLDER = "extras_flash_card_resource_folder";
	public static final String EXTRAS_FLASH_CARD_DETAIL = "extras_flash_card_detail";
	/**
	 * Filled with word type, then pronunciation: type "noun" and pronunciation "ap-ple" give
	 * "(noun) ap-ple".
	 */
	private static final String WORD_PRONUNCIATION_FORMAT = "(%s) %s";

	private FlashCard mFlashCard;
	private MediaPlayer mFlashCardAudioPlayer;
	private String mResourceFolderName;
	/**
	 * True while the card is in the saved vocabulary. It is read from the database in initMainView
	 * and flipped on each tap of imageAdd.
	 */
	private boolean isVoca = false;
	private ImageView imageAdd;
	/**
	 * Taken from the "flashCardScheduledIds" extra and stored with the card when it is added to
	 * the vocabulary.
	 */
	private String flashCardScheduledIds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enny_flash_card_more_detail_layout);
		flashCardScheduledIds = getIntent().getStringExtra("flashCardScheduledIds");
		mResourceFolderName = getIntent().getStringExtra(
				EXTRAS_FLASH_CARD_RESOURCE_FOLDER);
		mFlashCard = getIntent().getParcelableExtra(EXTRAS_FLASH_CARD_DETAIL);

		// Every view below reads mFlashCard, so the screen stops after the dialog and
		// mFlashCardAudioPlayer is left null.
		if (mFlashCard == null) {
			DialogUtil.showErrorDialog(this);
			return;
		}

		setUpMediaPlayer();
		initHeaderView();
		initMainView();
	}

	protected void onResume() {
		super.onResume();
		// Reports this screen to ApplicationController as "flashcard_more" each time it comes to
		// the foreground.
		ApplicationController.sendView("flashcard_more");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is not made when the screen opened without a card.
		if (mFlashCardAudioPlayer != null) {
			mFlashCardAudioPlayer.release();
		}
	}

	private void initHeaderView() {
		HeaderBar headerBar = (HeaderBar) findViewById(R.id.enny_flash_card_more_detail_header_bar);
		headerBar.setTitleContent(mFlashCard.getWord());
		headerBar.setFirstButtonView(R.drawable.icon_btn_back);
		headerBar.setFirstButtonOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initMainView() {
		ImageView imageView = (ImageView) findViewById(R.id.flash_card_more_detail_photo_viewer);
		// The local file name is built from the card id: id 42 gives flashcard_img_42, with .jpg,
		// inside the resource folder.
		String imageFileName = "flashcard_img_"
				+ mFlashCard.getId();
		String imagePath = ResourceManager.buildFilePath(this,
				mResourceFolderName, imageFileName,
				".jpg");
		File imageFile = new File(imagePath);
		// A missing local file falls back to the card's image URL. A present one is passed as a
		// file URI, decoded so that percent-escaped characters in the path become plain characters
		// again.
		if (!imageFile.exists()) {
			ImageLoader.getInstance().displayImage(mFlashCard.getImage(),
					imageView);
		} else {
			String imageUri = Uri.fromFile(imageFile).toString();
			imageUri = Uri.decode(imageUri);
			ImageLoader.getInstance().displayImage(imageUri, imageView);
		}
		
		isVoca = DatabaseMng.isVoacabulary(mFlashCard.getId());
		imageAdd = (ImageView) findViewById(R.id.add_remove_vocabulary);
		// The add_vo icon marks a card that is already saved, and remove_vo marks one that is not.
		if(isVoca){
			imageAdd.setImageResource(R.drawable.add_vo);
		} else {
			imageAdd.setImageResource(R.drawable.remove_vo);
		}
		imageAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The state is flipped first, so the branch acts on the new state. A card that is
				// no longer saved is deleted by id. A newly saved one is copied field by field,
				// together with the scheduled ids, into a new AlarmVocabulary and stored.
				isVoca = !isVoca;
				if(!isVoca) {
					DatabaseMng.deleteAlarmVocabularyBymId(mFlashCard.getId());
					imageAdd.setImageResource(R.drawable.remove_vo);
				    Toast.makeText(view.getContext(), "You have just removed " + mFlashCard.getWord() +" from your vocabulary", Toast.LENGTH_LONG).show();
				} else {
					imageAdd.setImageResource(R.drawable.add_vo);
					AlarmVocabulary vo = new AlarmVocabulary();
					vo.setFlashCardScheduledIds(flashCardScheduledIds);
					vo.setmId(mFlashCard.getId());
					vo.setmWord(mFlashCard.getWord());
					vo.setmDefinition(mFlashCard.getDefinition());
					vo.setmSupportMeaning(mFlashCard.getSupportMeaning());
					vo.setmSentence(mFlashCard.getSentence());
					vo.setmImage(mFlashCard.getImage());
					vo.setmAudio(mFlashCard.getAudio());
					vo.setmSynonyms(mFlashCard.getSynonyms());
					vo.setmAntonyms(mFlashCard.getAntonyms());
					vo.setmPronunciation(mFlashCard.getPronunciation());
					vo.setmWordType(mFlashCard.getWordType());
					DatabaseMng.saveAlarmVocabulary(vo);
				    Toast.makeText(view.getContext(), "You have just added  " + mFlashCard.getWord() +" to your vocabulary", Toast.LENGTH_LONG).show();
				}
			}
		});

		Button button = (Button) findViewById(R.id.flash_card_more_detail_audio_button);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					ApplicationController.sendAction("flashcard_audio_click",
							null);
					// reset returns the player to the idle state that setDataSource needs. This
					// lets the same player be loaded again on every tap, even while a clip is
					// playing.
					mFlashCardAudioPlayer.reset();

					String audioFileName = "flashcard_audio_"
							+ mFlashCard.getId();
					String path = ResourceManager.buildFilePath(v.getContext(),
							mResourceFolderName, audioFileName,
							".mp3");
					File file = new File(path);
					if (!file.exists()) {
						mFlashCardAudioPlayer.setDataSource(mFlashCard
								.getAudio());
					} else {
						Uri uri = Uri.fromFile(file);
						mFlashCardAudioPlayer.setDataSource(v.getContext(), uri);
					}

					// Preparation runs in the background and playback starts in the
					// OnPreparedListener. Exceptions thrown here are only logged, while errors
					// during loading reach the OnErrorListener.
					mFlashCardAudioPlayer.prepareAsync();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		TextView supportMeaning = (TextView) findViewById(R.id.flash_card_more_detail_support_meaning_text_view);
		TextView word = (TextView) findViewById(R.id.flash_card_more_detail_word_text_view);
		TextView pronunciation = (TextView) findViewById(R.id.flash_card_more_detail_pronunciation_text_view);
		TextView description = (TextView) findViewById(R.id.flash_card_more_detail_description_text_view);
		TextView example = (TextView) findViewById(R.id.flash_card_more_detail_example_text_view);
		TextView synonyms = (TextView) findViewById(R.id.flash_card_more_detail_synonyms_text_view);
		TextView antonyms = (TextView) findViewById(R.id.flash_card_more_detail_antonyms_text_view);

		supportMeaning.setText(mFlashCard.getSupportMeaning());
		word.setText(mFlashCard.getWord());
		pronunciation.setText(String.format(WORD_PRONUNCIATION_FORMAT,
				mFlashCard.getWordType(), mFlashCard.getPronunciation()));
		description.setText(mFlashCard.getDefinition());
		// The label is made bold through Html.fromHtml. The sentence is joined into the same
		// markup, so any tags inside it are rendered too.
		example.setText(Html.fromHtml("<b>"
				+ getResources().getString(R.string.flashcard_example)
				+ ": </b>" + mFlashCard.getSentence()));
		synonyms.setText(mFlashCard.getSynonyms());
		antonyms.setText(mFlashCard.getAntonyms());
	}

	private void setUpMediaPlayer() {
		mFlashCardAudioPlayer = new MediaPlayer();
		mFlashCardAudioPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					public void onPrepared(MediaPlayer mp) {
						// Runs only once prepareAsync has finished preparing the source set by the
						// audio button handler.
						mFlashCardAudioPlayer.start();
					}
				});

		mFlashCardAudioPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer mp) {
					}
				});

		mFlashCardAudioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(
						FlashCardMoreDetailActivity.this,
						FlashCardMoreDetailActivity.this.getResources()
								.getString(R.string.api_error_load_data_fail),
						Toast.LENGTH_SHORT).show();
				// Returning false makes MediaPlayer also call the OnCompletionListener after the
				// toast.
				return false;
			}
		});
	}

}
