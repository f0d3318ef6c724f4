/*
 * Builds seven fixed rows for choosing the weekdays of an alarm. Each row has a day label from the
 * alarm_setting_day_in_week strings and a left-hand icon taken from a per-day field. The caller
 * sets each day's icon resource id through the setters, and the icons appear when getView next
 * builds the rows. Because rows are inflated anew on every call, the icon shown always reflects
 * the field values at that moment.
 */
package com.syrovel.enny.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovel.enny.R;

public class SettingAlarmDayInWeekAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Reassigned by every getView call, so these fields only hold the views of the most recently
     * built row.
     */
    TextView title;

    TextView value;

    /**
     * Drawable resource ids in row order, Monday first: position 0 uses imageMonday and position 6
     * uses imageSunday. A day left at 0 shows no icon, since
     * setCompoundDrawablesWithIntrinsicBounds draws nothing for id 0.
     */
    int imageMonday, imageTuesday, imageWednesday, imageThusday, imageFriday, imageSaturday, imageSunday;

    public SettingAlarmDayInWeekAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated fresh with attachToRoot false, and convertView is not reused, so no icon from
        // another day carries over.
        View view = inflater.inflate(R.layout.enny_setting_alarm_dialog_item, parent, false);
        title = (TextView) view.findViewById(R.id.alarm_setting_left);
        value = (TextView) view.findViewById(R.id.alarm_setting_right);

        // One-based row numbers match the string resource suffixes, so position 0 shows
        // alarm_setting_day_in_week_1 with imageMonday.
        switch (position + 1) {
            case 1: {
                title.setText(view.getContext().getString(R.string.alarm_setting_day_in_week_1));
                value.setCompoundDrawablesWithIntrinsicBounds(imageMonday, 0, 0, 0);
                break;
            }
            case 2: {
                title.setText(view.getContext().getString(R.string.alarm_setting_day_in_week_2));
                value.setCompoundDrawablesWithIntrinsicBounds(imageTuesday, 0, 0, 0);
                break;
            }
            case 3: {
                title.setText(view.getContext().getString(R.string.alarm_setting_day_in_week_3));
                value.setCompoundDrawablesWithIntrinsicBounds(imageWednesday, 0, 0, 0);
                break;
            }
            case 4: {
                title.setText(view.getContext().getString(R.string.alarm_setting_day_in_week_4));
                value.setCompoundDrawablesWithIntrinsicBounds(imageThusday, 0, 0, 0);
                break;
            }
            case 5: {
                title.setText(view.getContext().getString(R.string.alarm_setting_day_in_week_5));
                value.setCompoundDrawablesWithIntrinsicBounds(imageFriday, 0, 0, 0);
                break;
            }
            case 6: {
                title.setText(view.getContext().getString(R.string.alarm_setting_day_in_week_6));
                value.setCompoundDrawablesWithIntrinsicBounds(imageSaturday, 0, 0, 0);
                break;
            }
            case 7: {
                title.setText(view.getContext().getString(R.string.alarm_setting_day_in_week_7));
                value.setCompoundDrawablesWithIntrinsicBounds(imageSunday, 0, 0, 0);
                break;
            }
        }

        return view;
    }

    /**
     * Each setter only stores an id. The icon on screen changes after the list rebuilds its rows,
     * for example after notifyDataSetChanged.
     */
    public void setImageMonday(int imageMonday) {
        this.imageMonday = imageMonday;
    }

    public void setImgeTuesday(int imageTuesday) {
        this.imageTuesday = imageTuesday;
    }

    public void setImageWednesday(int imageWednesday) {
        this.imageWednesday = imageWednesday;
    }

    public void setImageThusday(int imageThusday) {
        this.imageThusday = imageThusday;
    }

    public void setImageFriday(int imageFriday) {
        this.imageFriday = imageFriday;
    }

    public void setImageSaturday(int imageSaturday) {
        this.imageSaturday = imageSaturday;
    }

    public void setImageSunday(int imageSunday) {
        this.imageSunday = imageSunday;
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return the one-based row number, from 1 for Monday's row to 7 for
        // Sunday's.
        return position + 1;
    }

    @Override
    public int getCount() {
        // Seven rows, one per switch case in getView.
        return 7;
    }

    @Override
    public long getItemId(int position) {
        return position + 1;
    }
}
