// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.charts.RadarChart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

public class RadarChart extends Chart<RadarData> {
    private final XLabels mXLabels = new XLabels();
    private final YLabels mYLabels = new YLabels();

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Web line widths and alpha are ignored; MPAndroidChart draws the radar web with them.
     */
    public void setWebLineWidth(float width) {
    }

    public void setWebLineWidthInner(float width) {
    }

    public void setWebAlpha(int alpha) {
    }

    public XLabels getXLabels() {
        return mXLabels;
    }

    public YLabels getYLabels() {
        return mYLabels;
    }
}
