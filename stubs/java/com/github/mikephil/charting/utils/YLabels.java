// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.utils.YLabels.
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

/**
 * Each setter only keeps its value, which nothing reads, so unlike MPAndroidChart these settings
 * change no drawn label.
 */
public class YLabels {
    private Typeface mTypeface;
    private int mLabelCount;
    private float mTextSize;
    private boolean mDrawUnitsInYLabel;

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public void setLabelCount(int count) {
        mLabelCount = count;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setDrawUnitsInYLabel(boolean enabled) {
        mDrawUnitsInYLabel = enabled;
    }
}
