/*
 * Shows practice questions that carry user notes, one row per Question, with a "Question#<id>"
 * title, the formatted last-update date and the note text. Each row's TextViews are looked up
 * once, when the row is inflated, and cached in a Holder kept in the view's tag. Items are
 * appended into ArrayAdapter's own storage.
 */
package com.syrovel.enny.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrovel.enny.R;
import com.syrovel.enny.model.quiz.Question;
import com.syrovel.enny.util.TimeUtil;

import java.util.ArrayList;

public class NoteAdapter extends ArrayAdapter<Question> {

    private LayoutInflater inflater;

    /**
     * The resource id goes only to ArrayAdapter. getView replaces the default binding and always
     * inflates enny_practice_note_list_item.
     */
    public NoteAdapter(Context context, int resource) {
        super(context, resource);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Question item = getItem(position);
        Holder holder;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false gives the row the list's layout
            // params without attaching it, since the list adds the returned view itself.
            convertView = inflater.inflate(R.layout.enny_practice_note_list_item, parent, false);
            holder = new Holder();
            holder.titleTv = (TextView) convertView.findViewById(R.id.question_title);
            holder.dateTv = (TextView) convertView.findViewById(R.id.note_date);
            holder.contentTv = (TextView) convertView.findViewById(R.id.note_content);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.contentTv.setText(item.getNoteContent());
        holder.titleTv.setText("Question#" + item.getId());
        holder.dateTv.setText(TimeUtil.formatDate(item.getLastUpdate()));
        return convertView;
    }

    /**
     * A null list is ignored. Each element goes through add, so with ArrayAdapter's default
     * notify-on-change the list is told of a change once per item.
     */
    public void addAll(ArrayList<Question> data) {
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            add(data.get(i));
        }
    }

    /**
     * Kept in the row's tag so findViewById runs only when a row is first inflated.
     */
    class Holder {
        public TextView titleTv, dateTv, contentTv;
    }


}
