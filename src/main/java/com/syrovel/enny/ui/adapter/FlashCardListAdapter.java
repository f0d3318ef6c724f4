/*
 * Adapts a list of flash cards to list rows, each showing the card's image, word, pronunciation
 * and a meaning line.
 */
package com.syrovel.enny.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovel.enny.R;
import com.syrovel.enny.model.flashcard.FlashCard;
import com.syrovel.enny.util.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FlashCardListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<FlashCard> mFlashCards;

    public FlashCardListAdapter(Context mContext, ArrayList<FlashCard> mFlashCards) {
        this.mContext = mContext;
        this.mFlashCards = mFlashCards;
    }

    @Override
    public int getCount() {
        if (mFlashCards == null) {
            return 0;
        }

        return mFlashCards.size();
    }

    @Override
    public FlashCard getItem(int position) {
        // Returns null for a null or empty list; otherwise position must be a valid index.
        if (mFlashCards == null || mFlashCards.size() <= 0) {
            return null;
        }

        return mFlashCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift when cards are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlashCard item = getItem(position);

        // Reuses a recycled row when the list supplies one, so every field below is set on each
        // bind to overwrite old content.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.enny_flash_card_set_detail_list_item_layout, null);
        }

        CircleImageView imageView = (CircleImageView) convertView.findViewById(R.id.flash_card_set_detail_item_image_view);
        // The image is fetched and set by the shared ImageLoader rather than here.
        ImageLoader.getInstance().displayImage(item.getImage(), imageView);

        TextView textWord = (TextView) convertView.findViewById(R.id.flash_card_set_detail_word_text_view);
        textWord.setText(item.getWord());

        TextView textPronunciation = (TextView) convertView.findViewById(R.id.flash_card_set_detail_pronunciation_text_view);
        textPronunciation.setText(item.getPronunciation());

        TextView textMeaning = (TextView) convertView.findViewById(R.id.flash_card_set_detail_meaning_text_view);
        // The supporting meaning wins when it is non-empty; a card with an empty supporting
        // meaning shows its definition instead.
        if (!TextUtil.isEmpty(item.getSupportMeaning())) {
            textMeaning.setText(item.getSupportMeaning());
        } else {
            textMeaning.setText(item.getDefinition());
        }

        return convertView;
    }
}
