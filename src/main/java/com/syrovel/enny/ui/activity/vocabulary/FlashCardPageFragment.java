/*
 * Renders one flash card as a two-sided page. The face shows the word, its pronunciation and an
 * audio button. The back shows the image, meaning, definition, a second audio button and a link to
 * FlashCardMoreDetailActivity. A tap on either side flips the card and reports the card id to the
 * listener given to init. init must be called before the view is created, since onCreateView and
 * its helpers read the fields it sets. Each created view gets its own MediaPlayer, shared by both
 * audio buttons through loadAudio and released in onDestroyView.
 */
package com.syrovel.enny.ui.activity.vocabulary;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovel.enny.R;
import com.syrovel.enny.application.ApplicationController;
import com.syrovel.enny.model.flashcard.FlashCard;
import com.syrovel.enny.storage.ResourceManager;
import com.syrovel.enny.ui.component.StatefulImageButton;
import com.syrovel.enny.util.TextUtil;
import com.syrovel.enny.util.ui.FlipAnimation;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

public class FlashCardPageFragment extends Fragment {

	private static final String WORD_PRONUNCIATION_FORMAT = "(%s) %s";

	private String mResourceFolderName;
	private FlashCard mFlashCard;
	private OnFlashCardFlipListener mOnFlashCardFlipListener;

	private MediaPlayer mFlashCardAudioPlayer;

	private View mFlashCardDetailContainer;
	private View mFlashCardDetailFace;
	private View mFlashCardDetailBack;

	private String flashCardScheduledIds;
	/**
	 * Receives the id of the card each time either side is tapped, before the flip animation
	 * starts.
	 */
	public interface OnFlashCardFlipListener {
		void onFlip(String selectedFlashCardId);
	}

	/**
	 * The values are kept only in fields. The folder name is built from "flashcardset_resources"
	 * and the scheduled ids. The same name is later passed to the detail screen, so both screens
	 * look up the same files.
	 */
	public void init(String flashCardScheduledIds, FlashCard flashCard, OnFlashCardFlipListener onFlashCardFlipListener) {
		mResourceFolderName =  TextUtil.buildFileName(new Object[] { "flashcardset_resources", flashCardScheduledIds });
		mFlashCard = flashCard;
		mOnFlashCardFlipListener = onFlashCardFlipListener;
		this.flashCardScheduledIds = flashCardScheduledIds;
	}
	
	public void onResume() {
		super.onResume();
		ApplicationController.sendView("flashcard_detail");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.enny_flash_card_detail_page, container, false);

		// A new player is made each time the view is created, matching the release in
		// onDestroyView.
		setUpMediaPlayer();

		mFlashCardDetailContainer = rootView
				.findViewById(R.id.flash_card_detail_container);
		mFlashCardDetailFace = rootView
				.findViewById(R.id.flash_card_detail_face);
		mFlashCardDetailBack = rootView
				.findViewById(R.id.flash_card_detail_back);

		// Both init methods look up children of the face and back views, so the finds above must
		// run first.
		initFlashCardFace();
		initFlashCardBack();

		mFlashCardDetailFace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flipCard();
			}
		});
		mFlashCardDetailBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flipCard();
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The player belongs to the view, which the pager destroys and creates again.
		mFlashCardAudioPlayer.release();
	}

	private void initFlashCardFace() {
		TextView pronunciation = (TextView) mFlashCardDetailFace
				.findViewById(R.id.flash_card_detail_face_pronunciation_text_view);
		TextView word = (TextView) mFlashCardDetailFace
				.findViewById(R.id.flash_card_detail_face_word_text_view);
		StatefulImageButton audioImageButton = (StatefulImageButton) mFlashCardDetailFace
				.findViewById(R.id.flash_card_detail_face_audio_button);

		// The face shows the bare pronunciation. The back uses WORD_PRONUNCIATION_FORMAT to put
		// the word type in front of it.
		pronunciation.setText(mFlashCard.getPronunciation());
		word.setText(mFlashCard.getWord());
		audioImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadAudio();
			}
		});
	}

	private void initFlashCardBack() {
		ImageView imageView = (ImageView) mFlashCardDetailBack
				.findViewById(R.id.flash_card_detail_photo_viewer);
		String imageFileName = "flashcard_img_"
				+ mFlashCard.getId();
		String imagePath = ResourceManager.buildFilePath(getActivity(),
				mResourceFolderName, imageFileName,
				".jpg");
		File imageFile = new File(imagePath);
		// The lookup matches the detail screen: a local flashcard_img_ plus id .jpg in the
		// resource folder is preferred, otherwise the card's image URL is loaded.
		if (!imageFile.exists()) {
			ImageLoader.getInstance().displayImage(mFlashCard.getImage(),
					imageView);
		} else {
			String imageUri = Uri.fromFile(imageFile).toString();
			imageUri = Uri.decode(imageUri);
			ImageLoader.getInstance().displayImage(imageUri, imageView);
		}

		imageView.setVisibility(View.VISIBLE);

		TextView supportMeaning = (TextView) mFlashCardDetailBack
				.findViewById(R.id.flash_card_detail_back_support_meaning_text_view);
		Button audioButton = (Button) mFlashCardDetailBack
				.findViewById(R.id.flash_card_detail_back_audio_button);
		TextView word = (TextView) mFlashCardDetailBack
				.findViewById(R.id.flash_card_detail_back_word_text_view);
		TextView pronunciation = (TextView) mFlashCardDetailBack
				.findViewById(R.id.flash_card_detail_back_pronunciation_text_view);
		TextView description = (TextView) mFlashCardDetailBack
				.findViewById(R.id.flash_card_detail_back_description_text_view);

		supportMeaning.setText(mFlashCard.getSupportMeaning());
		audioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadAudio();
			}
		});
		word.setText(mFlashCard.getWord());
		pronunciation.setText(String.format(WORD_PRONUNCIATION_FORMAT,
				mFlashCard.getWordType(), mFlashCard.getPronunciation()));
		description.setText(mFlashCard.getDefinition());
		TextView moreBtn = (TextView) mFlashCardDetailBack
				.findViewById(R.id.flash_card_detail_back_more);
		moreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ApplicationController.sendAction("flashcard_more_click", null);
				Intent intent = new Intent(getActivity(),
						FlashCardMoreDetailActivity.class);
				Bundle bundle = new Bundle();
				// The ids go directly on the intent, and putExtras then merges the bundle in, so
				// the detail screen receives all three extras.
				intent.putExtra("flashCardScheduledIds", flashCardScheduledIds);
				bundle.putParcelable(
						FlashCardMoreDetailActivity.EXTRAS_FLASH_CARD_DETAIL,
						mFlashCard);
				bundle.putString(
						FlashCardMoreDetailActivity.EXTRAS_FLASH_CARD_RESOURCE_FOLDER,
						mResourceFolderName);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void loadAudio() {
		try {
			ApplicationController.sendAction("flashcard_audio_click", null);
			// reset puts the player back to idle so setDataSource is valid on every tap. A local
			// .mp3 named from the card id is preferred over the card's audio URL, and playback
			// begins in the OnPreparedListener.
			mFlashCardAudioPlayer.reset();

			String audioFileName = "flashcard_audio_"
					+ mFlashCard.getId();
			String path = ResourceManager.buildFilePath(getActivity(),
					mResourceFolderName, audioFileName,
					".mp3");
			File file = new File(path);
			if (!file.exists()) {
				mFlashCardAudioPlayer.setDataSource(mFlashCard.getAudio());
			} else {
				Uri uri = Uri.fromFile(file);
				mFlashCardAudioPlayer.setDataSource(getActivity(), uri);
			}

			mFlashCardAudioPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			// Exceptions thrown while loading the source are only logged. The user sees no message
			// for them, only for errors reported later through the OnErrorListener.
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void setUpMediaPlayer() {
		mFlashCardAudioPlayer = new MediaPlayer();
		mFlashCardAudioPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					public void onPrepared(MediaPlayer mp) {
						mFlashCardAudioPlayer.start();
					}
				});

		mFlashCardAudioPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer mp) {
					}
				});

		mFlashCardAudioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.api_error_load_data_fail),
						Toast.LENGTH_SHORT).show();
				// Returning false lets MediaPlayer go on to call the OnCompletionListener.
				return false;
			}
		});
	}

	private void flipCard() {
		// Notify of its click
		if (mOnFlashCardFlipListener != null) {
			mOnFlashCardFlipListener.onFlip(mFlashCard.getId());
		}

		// Flip card
		FlipAnimation flipAnimation = new FlipAnimation(mFlashCardDetailFace,
				mFlashCardDetailBack);

		// A GONE face means the back is showing, so the animation is reversed before it starts on
		// the container that holds both sides.
		if (mFlashCardDetailFace.getVisibility() == View.GONE) {
			flipAnimation.reverse();
		}
		mFlashCardDetailContainer.startAnimation(flipAnimation);
	}
}
