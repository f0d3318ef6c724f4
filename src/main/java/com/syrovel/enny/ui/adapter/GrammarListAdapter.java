/*
 * Adapts a grammar list model to rows that each show one entry's name.
 */
package com.syrovel.enny.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovel.enny.R;
import com.syrovel.enny.model.grammar.GrammarList;

public class GrammarListAdapter extends BaseAdapter {

    private Context mContext;
    private GrammarList mData;

    public GrammarList getmData() {
        return mData;
    }

    /**
     * Replaces the model without notifying the list, so the caller triggers a refresh.
     */
    public void setmData(GrammarList mData) {
        this.mData = mData;
    }

    public GrammarListAdapter(Context mContext, GrammarList mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        // A null model means zero rows; a non-null model is taken to hold a non-null data list.
        if(mData!=null){
            return mData.getData().size();
        }

        return 0;

    }

    @Override
    public Object getItem(int position) {
        if(mData!=null){
            return mData.getData().get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell entries apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.enny_grammar_item, null);
        }

        // There is no null check on mData here, since getCount returns 0 for a null model and the
        // list then asks for no rows.
        GrammarList.Data item = mData.getData().get(position);

        TextView title = (TextView) convertView.findViewById(R.id.grammar_item_title);
        title.setText(item.getName());


        return convertView;
    }
}
