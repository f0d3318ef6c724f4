/*
 * Inflates a layout holding one AudioPlayerView, loads the given audio into it on request, and
 * releases the player once the view is detached from its window.
 */
package com.syrovel.enny.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.syrovel.enny.R;

public class QuestionContentQuestionResponseView extends LinearLayout {

	private AudioPlayerView mAudioPlayer;

	public QuestionContentQuestionResponseView(Context context) {
		this(context, null);
	}

	public QuestionContentQuestionResponseView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	protected void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.enny_question_content_question_response,
				this, true);

		mAudioPlayer = (AudioPlayerView) findViewById(R.id.question_content_question_response_media);
	}

	/**
	 * Must be called before detachment, because detaching releases the player and clears this
	 * field.
	 */
	public void setContent(String audioResource) {
		mAudioPlayer.loadAudio(audioResource);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAudioPlayer.release();
		mAudioPlayer = null;
	}
}
