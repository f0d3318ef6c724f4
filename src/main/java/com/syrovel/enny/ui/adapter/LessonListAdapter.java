/*
 * Lists lessons, one row per Lesson. Each row shows a thumbnail loaded through the Universal Image
 * Loader singleton, a title whose lesson number prefix is coloured, and a homework label shown or
 * hidden by the lesson's question type. Rows are recycled through convertView, so every view that
 * can differ between lessons is set again on each call.
 */
package com.syrovel.enny.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovel.enny.R;
import com.syrovel.enny.model.Lesson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LessonListAdapter extends BaseAdapter {

    /**
     * The context.
     */
    private Context mContext;

    /**
     * The data item list.
     */
    private ArrayList<Lesson> mData;

    private Boolean mCheckPremium;

    public LessonListAdapter(Context context, ArrayList<Lesson> data, Boolean checkPremium) {
        mContext = context;
        mData = data;
        mCheckPremium = checkPremium;
    }

    @Override
    public int getCount() {
        return (mData != null) ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mData != null) ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.enny_lesson_item, null);
        } else {
            view = convertView;
        }

        Lesson item = mData.get(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_video_recommend);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name_lesson);
        TextView tvCheckHomeWork = (TextView) view.findViewById(R.id.tv_check_pratice);

        // The number comes from the list position, not from the lesson. Position 0 gives the
        // lesson_number text followed by " 1: ", so reordering the list renumbers the lessons.
        String lessonNumberPrefix = mContext.getString(R.string.lesson_number) + " " + (position + 1) + ": ";
        String name = lessonNumberPrefix + item.getName();
        Spannable spannable = new SpannableString(name);
        // The span runs from 0 to the prefix length, so only the prefix takes the bg_cyan colour.
        // With a 10-character prefix, characters 0 to 9 are coloured and the lesson name keeps the
        // default colour.
        spannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.bg_cyan)), 0, lessonNumberPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String urlImage = item.getThumbnail();
        Integer questionType = item.getQuestionType();
        tvName.setText(spannable);
        // This is called for recycled rows too, handing the new lesson's URL to the same
        // ImageView.
        ImageLoader.getInstance().displayImage(urlImage, imageView);
        // questionType is unboxed here, so a null value throws NullPointerException.
        if (questionType == 0) {
            // Both branches set visibility because a recycled row may still show the label left
            // from a lesson that had homework.
            tvCheckHomeWork.setVisibility(View.GONE);
        } else {
            tvCheckHomeWork.setVisibility(View.VISIBLE);
            tvCheckHomeWork.setText(mContext.getResources().getString(R.string.lesson_homework));
        }
        return view;
    }

}
