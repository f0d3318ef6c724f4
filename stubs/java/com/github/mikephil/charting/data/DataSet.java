// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.data.DataSet: keeps the entries,
// the label and the colours it is given.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public abstract class DataSet {
    private final ArrayList<Entry> mYVals;
    private final String mLabel;
    private int[] mColors;

    public DataSet(ArrayList<Entry> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    public ArrayList<Entry> getYVals() {
        return mYVals;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) {
        mColors = new int[]{color};
    }

    public void setColors(int[] colors) {
        mColors = colors;
    }

    public int[] getColors() {
        return mColors;
    }
}
