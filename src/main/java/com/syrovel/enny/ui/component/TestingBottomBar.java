/*
 * A bottom bar with previous, next and answer buttons looked up in an inflated layout. Its methods
 * only pass visibility, click listeners and, for the answer button, the label through to those
 * buttons. All navigation behaviour comes from the listeners that callers pass in, and the bar
 * keeps no state of its own. initView runs in the constructor, so the buttons exist before any
 * setter is called.
 */
package com.syrovel.enny.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syrovel.enny.R;

public class TestingBottomBar extends LinearLayout {

	private Button mPreviousButton;

	private Button mNextButton;

	private Button mAnswerButton;

	public TestingBottomBar(Context context) {
		this(context, null);
	}

	public TestingBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	protected void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout root = (LinearLayout) inflater.inflate(
				R.layout.enny_testing_bottom_bar_layout, this, true);

		mPreviousButton = (Button) root
				.findViewById(R.id.testing_bottom_bar_previous);
		mNextButton = (Button) root.findViewById(R.id.testing_bottom_bar_next);
		mAnswerButton = (Button) root
				.findViewById(R.id.testing_bottom_bar_answer);
	}

	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE; GONE also frees the button's space in the row, while
	 * INVISIBLE keeps it.
	 */
	public void setPreviousButtonVisibility(int visibility) {
		mPreviousButton.setVisibility(visibility);
	}

	/**
	 * Replaces any earlier listener on the previous button, and passing null leaves it with none.
	 */
	public void setPreviousButtonOnClickListener(OnClickListener listener) {
		mPreviousButton.setOnClickListener(listener);
	}

	/**
	 * The same visibility values apply here; hiding next at the last question is the caller's
	 * decision.
	 */
	public void setNextButtonVisibility(int visibility) {
		mNextButton.setVisibility(visibility);
	}

	public void setNextButtonOnClickListener(OnClickListener listener) {
		mNextButton.setOnClickListener(listener);
	}

	/**
	 * Replaces the label set by the layout; the text persists until it is set again.
	 */
	public void setAnswerButtonText(String answerText) {
		mAnswerButton.setText(answerText);
	}

	public void setAnswerButtonVisibility(int visibility) {
		mAnswerButton.setVisibility(visibility);
	}

	public void setAnswerButtonOnClickListener(OnClickListener listener) {
		mAnswerButton.setOnClickListener(listener);
	}
}
