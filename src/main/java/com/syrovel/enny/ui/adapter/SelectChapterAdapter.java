/*
 * Shows a fixed list of two TOEIC chapter choices, each with an icon, a name and a description,
 * and highlights the one equal to the selected lesson value. Each row's position plus 2 is matched
 * against the Const.LevelToeic constants, both to pick its content and to decide the highlight.
 * setCurrentSelectedLesson only stores the value, so the caller must refresh the list to move the
 * highlight.
 */
package com.syrovel.enny.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovel.enny.R;
import com.syrovel.enny.common.Const;

import de.hdodenhof.circleimageview.CircleImageView;

public class SelectChapterAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Holds a Const.LevelToeic value rather than a row position. The constructor and the setter
     * store it unchanged.
     */
    private Integer currentSelectedLesson;

    public SelectChapterAdapter(Context context, Integer selectedLesson) {
        mContext = context;
        currentSelectedLesson = selectedLesson;
    }

    public void setCurrentSelectedLesson(Integer lesson) {
        currentSelectedLesson = lesson;
    }

    @Override
    public int getCount() {
        // Fixed at two rows, one for each case of the switch in getView.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return position + 1;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.enny_chapter_item, null);
        } else {
            view = convertView;
        }
        CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.lesson_icon);
        TextView lessonName = (TextView) view.findViewById(R.id.lesson_name);
        TextView lessonDescription = (TextView) view.findViewById(R.id.lesson_description);

        // The row position plus 2 is matched against the level constants. A sum that matches
        // neither case leaves whatever icon and text the inflated or recycled row already had.
        switch (position + 2) {
            case Const.LevelToeic.TOEIC_STARTER : {
                circleImageView.setImageResource(R.drawable.icon_level_intermediate);
                lessonName.setText(view.getContext().getString(R.string.toeic_starter));
                lessonDescription.setText(view.getContext().getString(R.string.toeic_starter_description));
                break;
            }
            case Const.LevelToeic.TOEIC_SKILL: {
                circleImageView.setImageResource(R.drawable.icon_level_advance);
                lessonName.setText(view.getContext().getString(R.string.toeic_skill));
                lessonDescription.setText(view.getContext().getString(R.string.toeic_skill_description));
            }
        }
        // currentSelectedLesson is an Integer, so it is unboxed for this comparison, and a null
        // selection throws NullPointerException.
        if (currentSelectedLesson == (position + 2)) {
            circleImageView.setBorderColor(Color.RED);
            circleImageView.setBorderWidth(4);
            // Alpha is set back to 255 because a recycled row may still carry the 50 set in the
            // other branch.
            circleImageView.setAlpha(255);
            lessonName.setTextColor(Color.GREEN);
            lessonDescription.setTextColor(Color.BLACK);
        } else {
            circleImageView.setBorderColor(Color.WHITE);
            circleImageView.setBorderWidth(4);
            circleImageView.setAlpha(50);
            lessonName.setTextColor(Color.GRAY);
            lessonDescription.setTextColor(Color.GRAY);
        }

        return view;
    }

}
