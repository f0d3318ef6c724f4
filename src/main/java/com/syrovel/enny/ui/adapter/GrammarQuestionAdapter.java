/*
 * Renders a grammar exercise list in which each GrammarQuestionItem is shown either as a numbered
 * question row (type 0) or as an answer row (any other type). getView picks the layout through
 * getItemViewType, inflates it, writes the text and, once an item is marked answered, colours it
 * green when correct and red otherwise. Answer rows that are answered also show their image view
 * only when the answer is true.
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
import com.syrovel.enny.model.grammar.GrammarQuestionItem;

import java.util.ArrayList;

public class GrammarQuestionAdapter extends BaseAdapter {

    /**
     * The context.
     */
    private Context mContext;

    /**
     * The item list;
     */
    private ArrayList<GrammarQuestionItem> mData;

    /**
     * Returns the adapter's own list reference, so a caller that edits it changes what the list
     * shows once notifyDataSetChanged is called.
     */
    public ArrayList<GrammarQuestionItem> getmData() {
        return mData;
    }

    public GrammarQuestionAdapter(Context context, ArrayList<GrammarQuestionItem> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getItemViewType(int pos) {
        return mData.get(pos).getType();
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
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup list) {
        View view;
        // convertView is never reused and a new row is inflated on every call, so no colour or
        // image visibility carries over from another item.
        if (getItemViewType(pos) == 0) {
            view = LayoutInflater.from(mContext).inflate(R.layout.enny_grammar_question_item, null);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.enny_grammar_answer_item, null);
        }

        GrammarQuestionItem item = mData.get(pos);
        // Questions get a one-based prefix from the zero-based number, so number 2 with text "Pick
        // one" shows "3. Pick one". Answer rows show their text unchanged.
        String str = (item.getType() == 0) ? ((item.getNumber() + 1) + ". " + item.getText()) : item.getText();
        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setText(str);
        // Only answered state 1 changes the colour. Any other non-zero state keeps the layout's
        // default text colour.
        if (item.getAnswered() != 0) {
            switch (item.getAnswered()) {
                case 1: {
                    textView.setTextColor((item.isTrue()) ? Color.GREEN : Color.RED);
                    break;
                }
            }
        }

        if (item.getType() != 0 && item.getAnswered() != 0) {
            ((ImageView) view.findViewById(R.id.imageView)).setVisibility((item.isTrue()) ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}
