/*
 * An ImageButton that wraps both its background and its image in MultiStateDrawable, so both get
 * the light gray tint while the button is enabled and pressed.
 */
package com.syrovel.enny.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class StatefulImageButton extends ImageButton {

	public StatefulImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StatefulImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StatefulImageButton(Context context) {
		super(context);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackground(Drawable drawable) {
		Drawable multiStateDrawable = new MultiStateDrawable(drawable);
		// setBackground exists only from Jelly Bean on, so older releases fall back to
		// setBackgroundDrawable with the same wrapper.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			super.setBackgroundDrawable(multiStateDrawable);
		} else {
			super.setBackground(multiStateDrawable);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Each call builds a new wrapper, so the view holds the wrapper and not the drawable it
		// was given.
		LayerDrawable multiStateDrawable = new MultiStateDrawable(drawable);
		super.setImageDrawable(multiStateDrawable);
	}
}
