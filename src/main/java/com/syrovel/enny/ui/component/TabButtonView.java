/*
 * Makes a horizontal tab strip: addChildButton creates weighted buttons keyed by string tags and
 * appends them to the container found in initView. The selected button is green with white text,
 * and the rest use the white background with dark gray text. Clicking updates the styles and then
 * notifies the listener with the tag, while setCurrentSelectedButton only changes the styles.
 * Buttons cannot be added before initView has created the list and found the container.
 */
package com.syrovel.enny.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syrovel.enny.R;

import java.util.ArrayList;

public class TabButtonView extends LinearLayout {

	private Context mContext;
	private LinearLayout mViewContainer;
	/**
	 * Holds buttons in the order they were added; the click handler and setCurrentSelectedButton
	 * look them up by comparing tags.
	 */
	private ArrayList<Button> mChildButtons;
	private OnTabButtonClickListener mListener;

	public TabButtonView(Context context) {
		this(context, null);
	}

	public TabButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	protected void initView(Context context) {
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout root = (LinearLayout) inflater.inflate(
				R.layout.enny_tab_button_view, this, true);

		mViewContainer = (LinearLayout) root
				.findViewById(R.id.toeic_tutor_tab_button_view_container);

		mChildButtons = new ArrayList<Button>();
	}

	public void addChildButton(String name, final String buttonTag,
			boolean isSelected) {

		final Button newButton = new Button(mContext);

		newButton.setTag(buttonTag);
		newButton.setText(name);
		newButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		if (isSelected) {
			newButton.setBackgroundResource(R.drawable.common_button_green);
			newButton.setTextColor(Color.WHITE);
		} else {
			newButton.setBackgroundResource(R.drawable.common_button_white);
			newButton.setTextColor(Color.DKGRAY);
		}
		// Zero width plus weight 1 gives every button an equal share; three buttons each take a
		// third of the row after their low margins on both sides.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		params.leftMargin = getResources().getDimensionPixelSize(
				R.dimen.layout_margin_low);
		params.rightMargin = getResources().getDimensionPixelSize(
				R.dimen.layout_margin_low);
		params.gravity = Gravity.CENTER;
		newButton.setLayoutParams(params);

		newButton.setGravity(Gravity.CENTER);

		mChildButtons.add(newButton);

		mViewContainer.addView(newButton);
		newButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				newButton.setBackgroundResource(R.drawable.common_button_green);
				newButton.setTextColor(Color.WHITE);
				// The clicked button turns green first, and then every button with a different tag
				// goes back to white, so exactly one style change per button happens when tags are
				// unique.
				for (Button btn : mChildButtons) {
					if ((btn != null) && (!btn.getTag().equals(buttonTag))) {
						btn.setBackgroundResource(R.drawable.common_button_white);
						btn.setTextColor(Color.DKGRAY);
					}
				}
				// Styles change even if no listener is set; the listener only learns the tag
				// afterwards.
				if (mListener != null) {
					mListener.onClick(buttonTag);
				}
			}
		});
	}

	public void setOnTabButtonClickListener(OnTabButtonClickListener listener) {
		mListener = listener;
	}

	/**
	 * Restyles silently without calling the listener, which suits restoring a saved selection; an
	 * unmatched tag leaves every button white.
	 */
	public void setCurrentSelectedButton(String buttonTag) {
		for (Button btn : mChildButtons) {
			if (!btn.getTag().equals(buttonTag)) {
				btn.setBackgroundResource(R.drawable.common_button_white);
				btn.setTextColor(Color.DKGRAY);
			} else {
				btn.setBackgroundResource(R.drawable.common_button_green);
				btn.setTextColor(Color.WHITE);
			}
		}
	}

	public interface OnTabButtonClickListener {
		public void onClick(String viewTag);
	}

}
