package com.syrovel.enny.ui.component;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrovel.enny.util.TimeUtil;

/**
 * Plays one audio source, a local file path or an http URL, with a play/pause button, a progress
 * bar and an "elapsed / total" time label. The button is enabled once the audio is prepared.
 */
public class AudioPlayerView extends LinearLayout {

	private static final int PROGRESS_INTERVAL = 500;

	private MediaPlayer mPlayer;
	private Button mPlayButton;
	private ProgressBar mProgressBar;
	private TextView mTimeText;

	/**
	 * Reposts itself while the audio plays, so the bar and label follow playback.
	 */
	private Runnable mProgressUpdater = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (mPlayer != null && mPlayer.isPlaying()) {
				postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	public AudioPlayerView(Context context) {
		this(context, null);
	}

	public AudioPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	protected void initView(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		mPlayButton = new Button(context);
		mPlayButton.setText("Play");
		mPlayButton.setEnabled(false);
		mPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
					mPlayButton.setText("Play");
				} else {
					mPlayer.start();
					mPlayButton.setText("Pause");
					post(mProgressUpdater);
				}
			}
		});
		addView(mPlayButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		addView(mProgressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mTimeText = new TextView(context);
		mTimeText.setText(TimeUtil.getMMSSFromMiliseconds(0));
		addView(mTimeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Replaces whatever was loaded before. A source that cannot be opened leaves the button
	 * disabled.
	 */
	public void loadAudio(String audioResource) {
		removeCallbacks(mProgressUpdater);
		mPlayButton.setEnabled(false);
		mPlayButton.setText("Play");
		if (mPlayer == null) {
			setUpMediaPlayer();
		} else {
			mPlayer.reset();
		}
		try {
			// A file path and a URL are both accepted here.
			mPlayer.setDataSource(audioResource);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void release() {
		removeCallbacks(mProgressUpdater);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void setUpMediaPlayer() {
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mProgressBar.setMax(mediaPlayer.getDuration());
				updateProgress();
				mPlayButton.setEnabled(true);
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// A later start plays again from the beginning.
				removeCallbacks(mProgressUpdater);
				updateProgress();
				mPlayButton.setText("Play");
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Handled here, so no completion follows; the player stays unusable until the next
				// loadAudio.
				removeCallbacks(mProgressUpdater);
				mPlayButton.setEnabled(false);
				mPlayButton.setText("Play");
				return true;
			}
		});
	}

	private void updateProgress() {
		if (mPlayer == null) {
			return;
		}
		int position = mPlayer.getCurrentPosition();
		mProgressBar.setProgress(position);
		mTimeText.setText(TimeUtil.getMMSSFromMiliseconds(position) + " / "
				+ TimeUtil.getMMSSFromMiliseconds(mPlayer.getDuration()));
	}
}
