/*
 * Feeds a fixed two-row settings list for a timer. Row 1 shows a label with the period text from
 * setTimes. Row 2 shows a label with the drawable resource id from setImageSpelling. Both values
 * are read when a row is built, so they must be set before the rows are drawn.
 */
package com.syrovel.enny.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovel.enny.R;

public class TimerSettingAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Hold only the views of the most recently built row, and are overwritten on each getView
	 * call.
	 */
	TextView value;
	TextView title;
	String times;
	/**
	 * A value of 0 sets no drawable on row 2.
	 */
	int imageSpelling;

	public TimerSettingAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.enny_setting_alarm_dialog_item, parent, false);
		title = (TextView)v.findViewById(R.id.alarm_setting_left);
		value = (TextView)v.findViewById(R.id.alarm_setting_right);
		// Position 0 maps to case 1 and position 1 to case 2.
		switch (position+1) {
		case 1:
			title.setText(v.getContext().getString(R.string.timer_period));
			value.setText(times);
			break;
		case 2:
			title.setText(v.getContext().getString(R.string.timer_is_spelling));
			value.setCompoundDrawablesWithIntrinsicBounds(imageSpelling, 0, 0, 0);
			break;
		default:
			break;
		}
			return v;
	}
	
	public void setTimes(String times){
		this.times = times;
	}
	
	public void setImageSpelling(int imageSpelling){
		this.imageSpelling = imageSpelling;
	}

	@Override
	public Object getItem(int position) {
		// The items are simply the row numbers 1 and 2.
		return position+1;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position + 1;
	}
}
