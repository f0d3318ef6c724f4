/*
 * A Button whose background setter wraps any drawable in MultiStateDrawable, so the background
 * dims while the button is enabled and pressed.
 */
package com.syrovel.enny.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

public class StatefulButton extends Button {
	public StatefulButton(Context context) {
		super(context);
	}

	public StatefulButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StatefulButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackground(Drawable drawable) {
		Drawable multiStateDrawable = new MultiStateDrawable(drawable);
		// setBackground exists only from Jelly Bean (API 16); older devices use the deprecated
		// setBackgroundDrawable, which is why the warning is suppressed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			super.setBackgroundDrawable(multiStateDrawable);
		} else {
			super.setBackground(multiStateDrawable);
		}
	}
}
