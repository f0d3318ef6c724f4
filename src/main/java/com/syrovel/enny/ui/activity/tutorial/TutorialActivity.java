/*
 * Shows a fixed sequence of five intro images in an ImageSwitcher, which the user pages through
 * with horizontal swipes and a fade between images. mCurrentTutorialStep is the only paging state.
 * Swipe handling moves it by one within bounds, and reaching the last image hides the skip button.
 * The screen closes through the skip button, or a touch-up or click on the last image. Each of
 * these first stores a flag marking the tutorial as seen.
 */
package com.syrovel.enny.ui.activity.tutorial;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.syrovel.enny.R;
import com.syrovel.enny.storage.StorageManager;

public class TutorialActivity extends Activity {

	private Button mSkipButton;
	private ImageSwitcher mTutorialImageSwitcher;
	private int[] mTutorialImages = { R.drawable.enny_intro_1,
			R.drawable.enny_intro_2, R.drawable.enny_intro_3,
			R.drawable.enny_intro_4, R.drawable.enny_intro_5 };
	/**
	 * Index into mTutorialImages, from 0 to length - 1, which is 0 to 4 for the five images.
	 */
	private int mCurrentTutorialStep = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enny_tutorial_layout);

		initView();
	}

	private void initView() {
		mTutorialImageSwitcher = (ImageSwitcher) findViewById(R.id.tutorial_images_switcher);
		// The factory must be set before the first setImageResource below, because the switcher
		// builds the views it alternates between from it.
		mTutorialImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				ImageView imageView = new ImageView(getApplicationContext());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				return imageView;
			}
		});
		mTutorialImageSwitcher.setOnTouchListener(new View.OnTouchListener() {
			float startTouchPoint, endTouchPoint;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startTouchPoint = event.getX();
					break;
				// A touch-up on the last image ends the tutorial whatever the direction. Otherwise
				// the direction comes from the x of the down and up events: down at 300 and up at
				// 100 is a leftward drag and moves to the next image.
				case MotionEvent.ACTION_UP:
					if (mCurrentTutorialStep == mTutorialImages.length - 1) {
						finishTutorial(v.getContext());
						break;
					}
					endTouchPoint = event.getX();
					// A tap with no horizontal movement is not consumed here.
					if (startTouchPoint == endTouchPoint) {
						return false;
					} else if (startTouchPoint > endTouchPoint) {
						switchToNextTutorial();
					} else {
						switchToPreviousTutorial();
					}
					// mSkipButton is assigned later in initView, but this code only runs on touch
					// events, after initView has finished.
					if (mCurrentTutorialStep == mTutorialImages.length - 1) {
						mSkipButton.setVisibility(View.INVISIBLE);
					}
					break;
				}
				return true;
			}
		});
		mTutorialImageSwitcher.setImageResource(mTutorialImages[mCurrentTutorialStep]);
		mTutorialImageSwitcher.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCurrentTutorialStep == mTutorialImages.length - 1) {
					finishTutorial(v.getContext());
				}
				
			}
		});
		Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.toeic_tutor_icon_fade_in);
		Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.toeic_tutor_icon_fade_out);
		mTutorialImageSwitcher.setInAnimation(fadeIn);
		mTutorialImageSwitcher.setOutAnimation(fadeOut);

		mSkipButton = (Button) findViewById(R.id.tutorial_skip_page);
		mSkipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishTutorial(v.getContext());
			}
		});
	}

	private void switchToNextTutorial() {
		// The guard keeps the index inside the array. The pre-increment moves first, so from step
		// 3 the fifth image (index 4) is shown.
		if (mCurrentTutorialStep < mTutorialImages.length - 1) {
			mTutorialImageSwitcher
					.setImageResource(mTutorialImages[++mCurrentTutorialStep]);
		}
	}

	private void switchToPreviousTutorial() {
		if (mCurrentTutorialStep > 0) {
			mTutorialImageSwitcher
					.setImageResource(mTutorialImages[--mCurrentTutorialStep]);
		}
	}

	private void finishTutorial(Context context) {
		StorageManager.setValue(context, "ShowTutorialKey", "1"); // don't
																				// show
																				// tutorial
																				// anymore
		finish();
		// Called right after finish() so the fade replaces the default exit animation of this
		// screen.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}
}
