/*
 * Chart marker that shows the highlighted entry's value in one text view, formatted with zero
 * decimal places. Candle entries show their high value, and all other entries show their plain
 * value.
 */
package com.syrovel.enny.ui.component;

import android.content.Context;
import android.widget.TextView;

import com.syrovel.enny.R;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.Utils;

/**
 * Custom implementation of the MarkerView.
 */
public class ChartMarkerView extends MarkerView {

    /**
     * Found in the layout passed to the constructor, so that layout must contain the id tvContent.
     */
    private TextView tvContent;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        // this markerview only displays a textview
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, int dataSetIndex) {
        // Candle entries are checked first because they expose separate high values, and the
        // marker shows the high.
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;

            tvContent.setText("" + Utils.formatNumber(ce.getHigh(), 0, true));
        } else {
            tvContent.setText("" + Utils.formatNumber(e.getVal(), 0, true));
        }
    }

}
