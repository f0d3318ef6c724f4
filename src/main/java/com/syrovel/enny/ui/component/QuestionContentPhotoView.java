/*
 * Shows a question's photo and audio. It inflates a layout and sizes the image from the screen
 * width. It then loads the photo with Universal Image Loader and the audio into an
 * AudioPlayerView, using either local file paths or remote URLs. One shared listener shows the
 * progress bar while the image loads and hides it on success or failure. When the view is
 * detached, the audio player is released and the fields are cleared, so setContent must not be
 * called after that.
 */
package com.syrovel.enny.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syrovel.enny.R;
import com.syrovel.enny.model.quiz.Question;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class QuestionContentPhotoView extends RelativeLayout {

	private ImageView mImageContentView;

	private ProgressBar mLoadingPrg;

	/**
	 * Cancellation leaves the progress bar in whatever state it had.
	 */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			mLoadingPrg.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			mLoadingPrg.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			mLoadingPrg.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	private AudioPlayerView mAudioPlayer;

	public QuestionContentPhotoView(Context context) {
		this(context, null);
	}

	public QuestionContentPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	protected void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.enny_question_content_photo, this, true);

		// Uses the full display width, not this view's own width, which is not yet measured inside
		// the constructor.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displaymetrics);

		mImageContentView = (ImageView) findViewById(R.id.question_content_photo_viewer);
		ViewGroup.LayoutParams params = mImageContentView.getLayoutParams();
		// The image is 80% of the screen width, and its height is 80% of that width; on a 1080 px
		// screen that is 864 by 691, since 69120 / 100 is cut to 691.
		params.width = (displaymetrics.widthPixels * 80) / 100;
		params.height = (params.width * 80) / 100;
		mImageContentView.setLayoutParams(params);

		ImageView mask = (ImageView) findViewById(R.id.question_content_photo_viewer_mask);
		ViewGroup.LayoutParams maskParams = mask.getLayoutParams();
		maskParams.width = params.width;
		// The mask is as wide as the image but uses 75% of the width for its height, so 864 gives
		// 648, which is shorter than the image's 691.
		maskParams.height = (params.width * 75) / 100;
		mask.setLayoutParams(maskParams);

		mLoadingPrg = (ProgressBar) findViewById(R.id.imageLoading);

		mAudioPlayer = (AudioPlayerView) findViewById(R.id.question_content_photo_media);
	}

	public void setContent(Question question, boolean isLocal) {
		if (isLocal) {
			// Local mode treats the photo resource as a file path and turns it into a file URI;
			// decoding undoes the percent-escaping that fromFile adds for characters such as
			// spaces.
			File file = new File(question.getPhotoResource());
			String uri = Uri.fromFile(file).toString();
			uri = Uri.decode(uri);
			ImageLoader.getInstance().displayImage(uri, mImageContentView,
					imageLoadingListener);
			mAudioPlayer.loadAudio(question.getAudioResource());
		} else {
			// Only the remote branch forces the image visible; the local branch leaves its
			// visibility unchanged.
			mImageContentView.setVisibility(VISIBLE);
			ImageLoader.getInstance().displayImage(question.getPhotoUrl(),
					mImageContentView, imageLoadingListener);
			mAudioPlayer.loadAudio(question.getAudioUrl());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Release frees the player first, and then the references are dropped.
		mAudioPlayer.release();
		mAudioPlayer = null;
		mImageContentView = null;
	}
}
