// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.data.RadarDataSet.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class RadarDataSet extends DataSet {
    private boolean mDrawFilled;
    private float mLineWidth;

    public RadarDataSet(ArrayList<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    /**
     * Stored as given; MPAndroidChart clamps the width to a range.
     */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }
}
