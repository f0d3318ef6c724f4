// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.data.PieDataSet.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class PieDataSet extends DataSet {
    public PieDataSet(ArrayList<Entry> yVals, String label) {
        super(yVals, label);
    }
}
