/*
 * Builds the six fixed rows of an alarm settings dialog, each pairing a label with either a text
 * value or a left-hand icon. Values are pushed in through the setters and read only when getView
 * builds a row. Rows 1 to 3 show the times, start-time and end-time strings, rows 4 and 5 show
 * drawable resource ids for spelling and vibrating, and row 6 always shows the calendar icon. A
 * setter changes nothing on screen until the rows are built again.
 */
package com.syrovel.enny.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovel.enny.R;

public class SettingAlarmAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Overwritten on every getView call, so after a layout pass these fields refer to the last row
     * built rather than to any particular row.
     */
    TextView title;

    TextView value;

    /**
     * Each stays null until its setter runs, and TextView then shows that row's value as empty
     * text.
     */
    String times;
    String startTime;
    String endTime;
    /**
     * Drawable resource ids. The default 0 makes setCompoundDrawablesWithIntrinsicBounds draw no
     * icon for that row.
     */
    int imageSpelling;
    int imageVibrating;

    public SettingAlarmAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated fresh on every call, with the parent supplying layout params and attachToRoot
        // false because the list attaches the returned row.
        View view = inflater.inflate(R.layout.enny_setting_alarm_dialog_item, parent, false);
        title = (TextView) view.findViewById(R.id.alarm_setting_left);
        value = (TextView) view.findViewById(R.id.alarm_setting_right);

        // The position is shifted to a one-based row number, so position 3 selects case 4, the
        // spelling row.
        switch (position + 1) {
            case 1: {
                title.setText(view.getContext().getString(R.string.alarm_setting_times_in_day_item));
                value.setText(times);
                break;
            }
            case 2: {
                title.setText(view.getContext().getString(R.string.alarm_setting_start_time_item));
                value.setText(startTime);
                break;
            }
            case 3: {
                title.setText(view.getContext().getString(R.string.alarm_setting_end_time_item));
                value.setText(endTime);
                break;
            }
            case 4: {
                title.setText(view.getContext().getString(R.string.alarm_setting_spelling_item));
                value.setCompoundDrawablesWithIntrinsicBounds(imageSpelling, 0, 0, 0);
                break;
            }
            case 5: {
                title.setText(view.getContext().getString(R.string.alarm_setting_vibrating_item));
                value.setCompoundDrawablesWithIntrinsicBounds(imageVibrating, 0, 0, 0);
                break;
            }
            case 6: {
                title.setText(view.getContext().getString(R.string.alarm_setting_day_in_week_item));
                value.setCompoundDrawablesWithIntrinsicBounds(R.drawable.calendar, 0, 0, 0);
                break;
            }
        }
        return view;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setImageSpelling(int imageSpelling) {
        this.imageSpelling = imageSpelling;
    }

    public void setimgeVibrating(int imageVibrating) {
        this.imageVibrating = imageVibrating;
    }

    @Override
    public int getCount() {
        return 6;
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId both return the one-based row number used by the switch cases.
        return position + 1;
    }

    @Override
    public long getItemId(int position) {
        return position + 1;
    }
}
