/*
 * Fills a grid of test results with one cell per QuestionResult, showing the one-based question
 * number and a correct or wrong icon. The number is dark blue for correct answers and red for
 * wrong ones. The list is read without a null check, so it must be set before the grid asks for
 * its count.
 */
package com.syrovel.enny.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovel.enny.R;
import com.syrovel.enny.model.quiz.QuestionResult;

import java.util.ArrayList;

public class ResultDetailGridAdapter extends BaseAdapter {

    /**
     * The context.
     */
    private Context mContext;

    /**
     * The data item list.
     */
    private ArrayList<QuestionResult> mData;

    public ResultDetailGridAdapter(Context context, ArrayList<QuestionResult> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public QuestionResult getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a cell's id stays the same only while the list order
        // does.
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A new cell is inflated on every call and convertView is ignored.
        View view = LayoutInflater.from(mContext).inflate(R.layout.enny_testing_result_details_item, null);
        QuestionResult item = getItem(i);
        TextView textView = (TextView) view.findViewById(R.id.testing_result_details_item_text);
        ImageView imageView = (ImageView) view.findViewById(R.id.testing_result_details_item_icon);
        // Prefixing "" turns the int into a String, so setText takes the text overload rather than
        // treating the number as a resource id. Position 0 shows "1".
        textView.setText("" + (i + 1));
        if (item.isCorrect()) {
            textView.setTextColor(mContext.getResources().getColor(R.color.bg_dark_blue));
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_result_correct));
        } else {
            textView.setTextColor(Color.RED);
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_result_wrong));
        }
        return view;
    }
}
