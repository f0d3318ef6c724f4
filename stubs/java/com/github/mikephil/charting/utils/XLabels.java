// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.utils.XLabels.
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

/**
 * Setters only store values that nothing reads, so no label styling takes effect, unlike
 * MPAndroidChart.
 */
public class XLabels {
    private Typeface mTypeface;
    private float mTextSize;
    private int mTextColor;

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }
}
