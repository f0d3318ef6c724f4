// Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.charts.Chart: a plain view that
// keeps the data it is given (getData()) and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.MarkerView;

public abstract class Chart<T extends ChartData<?>> extends View {
    private final Legend mLegend = new Legend();
    private T mData;
    private MarkerView mMarkerView;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setMarkerView(MarkerView markerView) {
        mMarkerView = markerView;
    }

    public void setDescription(String description) {
    }

    public void setValueTypeface(Typeface typeface) {
    }

    public void setDrawYValues(boolean enabled) {
    }

    public void setUnit(String unit) {
    }

    public void setDrawUnitsInChart(boolean enabled) {
    }

    /**
     * Ignores the highlights, so no value is marked and no marker view appears, unlike in
     * MPAndroidChart.
     */
    public void highlightValues(Highlight[] highs) {
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
    }
}
