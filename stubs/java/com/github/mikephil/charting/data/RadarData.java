// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.data.RadarData.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class RadarData extends ChartData<RadarDataSet> {
    public RadarData(ArrayList<String> xVals, ArrayList<RadarDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
