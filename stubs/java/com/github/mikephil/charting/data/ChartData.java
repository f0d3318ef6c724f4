// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.data.ChartData: keeps the x values
// and the data sets it is given.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet> {
    private final ArrayList<String> mXVals;
    private final List<T> mDataSets;

    public ChartData(ArrayList<String> xVals, List<T> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public ArrayList<String> getXVals() {
        return mXVals;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }
}
