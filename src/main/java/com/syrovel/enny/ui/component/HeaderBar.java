/*
 * A header with a centred title and four StatefulButtons inflated from enny_header_bar. Each
 * button is set either by a background resource or by text through setButtonView, and both ways
 * make it visible. hideAllButtons makes the buttons invisible but keeps their space. Click
 * listeners are attached per button. setBackgroundColor is overridden to colour the inner root
 * view.
 */
package com.syrovel.enny.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovel.enny.R;

public class HeaderBar extends FrameLayout {

	private TextView mTitle;
	private StatefulButton mButton1, mButton2, mButton3, mButton4;
	/**
	 * Kept so that setButtonView can pass it to setTextAppearance.
	 */
	private Context mContext;
	
	public HeaderBar(Context context) {
		this(context, null);
	}

	public HeaderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.enny_header_bar, this, true);
		mTitle = (TextView) findViewById(R.id.header_bar_center_text);
		mButton1 = (StatefulButton) findViewById(R.id.header_bar_button_1);
		mButton2 = (StatefulButton) findViewById(R.id.header_bar_button_2);
		mButton3 = (StatefulButton) findViewById(R.id.header_bar_button_3);
		mButton4 = (StatefulButton) findViewById(R.id.header_bar_button_4);
	}

	public void setTitleContent(String content) {
		mTitle.setText(content);
	}
	
	public void setTitleContent(int res) {
		mTitle.setText(res);
	}
	
	public void setSizeTitle(float size) {
		// The size is read as scaled pixels, so 18 gives 18sp and follows the user's font scale.
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}
	
	public void setStyleTitle(int style) {
		// With a null typeface, Android uses the default family in the given style, such as
		// Typeface.BOLD.
		mTitle.setTypeface(null, style);
	}
	
	public TextView getTitleView() {
		return mTitle;
	}
	
	public void hideAllButtons() {
		// INVISIBLE rather than GONE, so hidden buttons still take up space and the title keeps
		// its position.
		mButton1.setVisibility(View.INVISIBLE);
		mButton2.setVisibility(View.INVISIBLE);
		mButton3.setVisibility(View.INVISIBLE);
		mButton4.setVisibility(View.INVISIBLE);
	}
	
	public void setFirstButtonView(int res) {
		// The resource replaces the button's whole background, and any text already set stays.
		mButton1.setBackgroundResource(res);
		mButton1.setVisibility(View.VISIBLE);
	}

	public void setFirstButtonView(String text, int textTheme, LinearLayout.LayoutParams params) {
		setButtonView(mButton1, text, textTheme, params);
	}

	public void setFirstButtonOnClickListener(OnClickListener listener) {
		mButton1.setOnClickListener(listener);
	}

	public void setSecondButtonView(int res) {
		mButton2.setBackgroundResource(res);
		mButton2.setVisibility(View.VISIBLE);
	}
	
	public void setSecondButtonView(String text, int textTheme, LinearLayout.LayoutParams params) {
		setButtonView(mButton2, text, textTheme, params);
	}

	public void setSecondButtonOnClickListener(OnClickListener listener) {
		mButton2.setOnClickListener(listener);
	}

	public void setThirdButtonView(int res) {
		mButton3.setBackgroundResource(res);
		mButton3.setVisibility(View.VISIBLE);
	}

	public void setThirdButtonView(String text, int textTheme, LinearLayout.LayoutParams params) {
		setButtonView(mButton3, text, textTheme, params);
	}

	public void setThirdButtonOnClickListener(OnClickListener listener) {
		mButton3.setOnClickListener(listener);
	}

	public void setFourthButtonView(int res) {
		mButton4.setBackgroundResource(res);
		mButton4.setVisibility(View.VISIBLE);
	}
	
	public void setFourthButtonView(String text, int textTheme, LinearLayout.LayoutParams params) {
		setButtonView(mButton4, text, textTheme, params);
		mButton4.setVisibility(View.VISIBLE);
	}

	public void setFourthButtonOnClickListener(OnClickListener listener) {
		mButton4.setOnClickListener(listener);
	}
	
	/**
	 * Every text button gets the shared menu selector background. A textTheme of 0 keeps the
	 * current text appearance, and null params keep the existing layout params.
	 */
	private void setButtonView(Button button, String text, int textTheme, LinearLayout.LayoutParams params) {
		button.setBackgroundResource(R.drawable.common_button_menu_selector);
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		
		if (textTheme != 0) {
			button.setTextAppearance(mContext, textTheme);
		}
		
		if (params != null) {
			button.setLayoutParams(params);
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		// Colours the inflated child with id header_bar_root_view instead of this frame, so the
		// child's own background setting is replaced.
		findViewById(R.id.header_bar_root_view).setBackgroundColor(color);
	}

}
