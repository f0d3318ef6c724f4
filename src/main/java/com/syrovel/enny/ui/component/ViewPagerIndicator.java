package com.syrovel.enny.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots for the header bar, with the current page's dot in white and the others in
 * gray. The pager that drives it (My Desk) has two pages, so it draws two dots.
 */
public class ViewPagerIndicator extends View {

	private static final int PAGE_COUNT = 2;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mCurrentIndicator = 0;

	public ViewPagerIndicator(Context context) {
		this(context, null);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentIndicator(int position) {
		mCurrentIndicator = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Dots are 8dp across with an 8dp gap between them.
		int cell = (int) (8 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(cell * (PAGE_COUNT * 2 - 1), widthMeasureSpec),
				resolveSize(cell, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Dots and gaps are the same size and the row is centred in the view.
		float size = Math.min(getHeight(), getWidth() / (float) (PAGE_COUNT * 2 - 1));
		float left = (getWidth() - size * (PAGE_COUNT * 2 - 1)) / 2;
		for (int i = 0; i < PAGE_COUNT; i++) {
			mPaint.setColor(i == mCurrentIndicator ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(left + size * (i * 2) + size / 2, getHeight() / 2f, size / 2, mPaint);
		}
	}
}
