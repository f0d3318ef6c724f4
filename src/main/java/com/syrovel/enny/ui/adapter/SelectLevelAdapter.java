/*
 * Lists three practice levels, beginner, intermediate and advance, each with its own icon, name
 * and description. The row matching the selected level gets a red border and a green name, while
 * the rest are greyed and faded. Each row's position plus one is matched against the
 * Practice.PracticeTypicalLevel constants, both to pick its content and to decide the highlight.
 * The selection is held in the adapter and changed through setCurrentSelectedLevel, after which
 * the list must be redrawn.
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
import com.syrovel.enny.model.quiz.Practice;

import de.hdodenhof.circleimageview.CircleImageView;

public class SelectLevelAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private int currentSelectedLevel;

    public SelectLevelAdapter(Context context, int selectedLevel) {
        currentSelectedLevel = selectedLevel;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored. So the faded alpha set
        // for unselected rows never lingers on a row that later becomes selected, even though the
        // selected branch does not set alpha.
        View view = inflater.inflate(R.layout.enny_practice_typical_test_level_list_item_layout, null);
        CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.practice_typical_question_level_icon);
        TextView levelName = (TextView) view.findViewById(R.id.practice_typical_question_level_name);
        TextView levelDescription = (TextView) view.findViewById(R.id.practice_typical_question_level_description);

        // Position 0 is looked up as level value 1 and position 2 as value 3. A sum that matches
        // no constant leaves the layout's default icon and text.
        switch (position + 1) {
            case Practice.PracticeTypicalLevel.LEVEL_BEGINNER: {
                circleImageView.setImageResource(R.drawable.icon_level_beginner);
                levelName.setText(view.getContext().getString(R.string.practice_typical_level_beginner));
                levelDescription.setText(view.getContext().getString(R.string.practice_typical_level_beginner_description));
                break;
            }
            case Practice.PracticeTypicalLevel.LEVEL_INTERMEDIATE: {
                circleImageView.setImageResource(R.drawable.icon_level_intermediate);
                levelName.setText(view.getContext().getString(R.string.practice_typical_level_intermediate));
                levelDescription.setText(view.getContext().getString(R.string.practice_typical_level_intermediate_description));
                break;
            }
            case Practice.PracticeTypicalLevel.LEVEL_ADVANCE: {
                circleImageView.setImageResource(R.drawable.icon_level_advance);
                levelName.setText(view.getContext().getString(R.string.practice_typical_level_advance));
                levelDescription.setText(view.getContext().getString(R.string.practice_typical_level_advance_description));
            }
        }
        // currentSelectedLevel holds a level number from 1 to 3, not a list position. Any other
        // value leaves every row unhighlighted.
        if (currentSelectedLevel == (position + 1)) {
            circleImageView.setBorderColor(Color.RED);
            circleImageView.setBorderWidth(4);
            levelName.setTextColor(Color.GREEN);
            levelDescription.setTextColor(Color.BLACK);
        } else {
            circleImageView.setBorderColor(Color.WHITE);
            circleImageView.setBorderWidth(4);
            circleImageView.setAlpha(50);
            levelName.setTextColor(Color.GRAY);
            levelDescription.setTextColor(Color.GRAY);
        }

        return view;
    }

    /**
     * Only stores the value. The highlight moves once the list is redrawn, for example after
     * notifyDataSetChanged.
     */
    public void setCurrentSelectedLevel(int selectedLevel) {
        currentSelectedLevel = selectedLevel;
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are both the one-based level value, so position 1 gives 2 from getItem and
        // from getItemId.
        return position + 1;
    }

    @Override
    public int getCount() {
        // Fixed at three rows, one per case in getView.
        return 3;
    }

    @Override
    public long getItemId(int position) {
        return position + 1;
    }
}
