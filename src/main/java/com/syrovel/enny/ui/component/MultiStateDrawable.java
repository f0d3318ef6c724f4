/*
 * Wraps one drawable in a single-layer LayerDrawable that tints it light gray while the view is
 * both enabled and pressed, and clears the tint in every other state.
 */
package com.syrovel.enny.ui.component;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class MultiStateDrawable extends LayerDrawable {

	/**
	 * Multiplies each colour channel by light gray, with a tiny add term, which darkens the image
	 * for the pressed look.
	 */
	protected ColorFilter _pressedFilter = new LightingColorFilter(
			Color.LTGRAY, 1);

	public MultiStateDrawable(Drawable drawable) {
		super(new Drawable[] { drawable });
	}

	@Override
	protected boolean onStateChange(int[] states) {
		boolean enabled = false;
		boolean pressed = false;

		for (int state : states) {
			if (state == android.R.attr.state_enabled)
				enabled = true;
			else if (state == android.R.attr.state_pressed)
				pressed = true;
		}

		// Mutating first keeps the filter on this drawable instead of spreading to others that
		// share the same constant state.
		mutate();
		if (enabled && pressed) {
			setColorFilter(_pressedFilter);
		} else {
			setColorFilter(null);
		}
		invalidateSelf();

		return super.onStateChange(states);
	}

	@Override
	public boolean isStateful() {
		// Returning true makes the owning view pass state changes in; without it onStateChange
		// would never run and the tint would never change.
		return true;
	}

}
