// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.utils.Legend.
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

public class Legend {
    /**
     * Only RIGHT_OF_CHART exists here; MPAndroidChart's LegendPosition has more positions.
     */
    public enum LegendPosition {
        RIGHT_OF_CHART
    }

    private LegendPosition mPosition;
    private Typeface mTypeface;
    private float mXEntrySpace;
    private float mYEntrySpace;

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }
}
