/*
 * Feeds an expandable list in which each group row summarises its flash card sets and each child
 * row shows one set. Group rows sum the word counts of their sets and average their progress;
 * child rows show a set's own name, word count and rounded progress. For guests, both row types
 * hide their progress area. Null or empty group lists report zero groups and zero children.
 */
package com.syrovel.enny.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.syrovel.enny.R;
import com.syrovel.enny.common.Config;
import com.syrovel.enny.model.flashcard.FlashCardGroup;
import com.syrovel.enny.model.flashcard.FlashCardSet;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FlashCardGroupListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Held by reference, so changes made through getFlashCardGroups show in the list once the
     * adapter is notified.
     */
    private ArrayList<FlashCardGroup> mFlashCardGroups;


    public FlashCardGroupListAdapter(Context mContext, ArrayList<FlashCardGroup> mData) {
        this.mContext = mContext;
        this.mFlashCardGroups = mData;
    }

    public ArrayList<FlashCardGroup> getFlashCardGroups() {
        return mFlashCardGroups;
    }

    @Override
    public FlashCardSet getChild(int groupPosition, int childPosition) {
        // The null or empty check covers only the outer list; groupPosition and childPosition are
        // taken as valid indexes.
        if (mFlashCardGroups == null || mFlashCardGroups.size() <= 0) {
            return null;
        }

        FlashCardGroup flashCardGroup = mFlashCardGroups.get(groupPosition);
        FlashCardSet item = flashCardGroup.getFlashCardSets().get(childPosition);
        return item;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        if (mFlashCardGroups == null || mFlashCardGroups.size() <= 0) {
            return -1;
        }

        FlashCardGroup flashCardGroup = mFlashCardGroups.get(groupPosition);
        FlashCardSet item = flashCardGroup.getFlashCardSets().get(childPosition);
        return Long.valueOf(item.getId());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        FlashCardSet flashCardSet = getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout params on the root of the item layout are not
            // applied.
            convertView = infalInflater.inflate(R.layout.enny_flash_card_group_set_item_layout, null);
        }

        TextView title = (TextView) convertView.findViewById(R.id.flash_card_set_item_title);
        TextView wordCouting = (TextView) convertView.findViewById(R.id.flash_card_word_couting_child);
        TextView progressTextView = (TextView) convertView.findViewById(R.id.flash_card_set_progress_text_view);


        View progressContainer = convertView.findViewById(R.id.flash_card_set_item_progress_container);
        // Guests get INVISIBLE, not GONE, so the row keeps its layout space for the progress area.
        if (Config.getInstance().isGuest()) {
            progressContainer.setVisibility(View.INVISIBLE);
        }

        title.setText(flashCardSet.getName());
        wordCouting.setText(String.valueOf(flashCardSet.getToTalWord()));


        // Progress is rounded to a whole percent, so 66.6 shows as 67%.
        progressTextView.setText(Math.round(flashCardSet.getProgress()) + "%");

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        if (mFlashCardGroups == null || mFlashCardGroups.size() <= 0) {
            return 0;
        }

        // Each group's children are its flash card sets, counted from the live list.
        return mFlashCardGroups.get(groupPosition).getFlashCardSets().size();
    }

    @Override
    public FlashCardGroup getGroup(int groupPosition) {
        if (mFlashCardGroups == null || mFlashCardGroups.size() <= 0) {
            return null;
        }

        return mFlashCardGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (mFlashCardGroups == null || mFlashCardGroups.size() <= 0) {
            return 0;
        }

        return mFlashCardGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group has id 0; with hasStableIds false, the list does not rely on these ids.
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        FlashCardGroup flashCardGroup = getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.enny_flash_card_group_list_item_layout, null);
        }

        CircleImageView image = (CircleImageView) convertView.findViewById(R.id.flash_card_group_item_image_view);
        TextView title = (TextView) convertView.findViewById(R.id.flash_card_group_item_title);
        TextView progressTextView = (TextView) convertView.findViewById(R.id.flash_card_user_progress_text_view);
        TextView wordCouting = (TextView) convertView.findViewById(R.id.flash_card_word_couting);
        View progressContainer = convertView.findViewById(R.id.flash_card_group_item_progress_container);

        // Totals are recomputed from the sets each time the row is bound, so they follow the
        // current set data.
        int totalWord = 0;
        float sumProgress = 0;
        for (FlashCardSet flashCardSet : flashCardGroup.getFlashCardSets()) {
            totalWord += flashCardSet.getToTalWord();
            sumProgress += flashCardSet.getProgress();
        }
        // An unweighted mean of set progress: sets at 40 and 80 give 60% whatever their word
        // counts. An empty group divides 0 by 0, giving NaN as a float, which Math.round turns
        // into 0, so the row shows 0%.
        float avgProgress = sumProgress / flashCardGroup.getFlashCardSets().size();

        if (Config.getInstance().isGuest()) {
            progressContainer.setVisibility(View.INVISIBLE);
        }

        // Image loading is handed to the shared ImageLoader, which fills the view from the group's
        // image URL.
        ImageLoader.getInstance().displayImage(flashCardGroup.getImageUrl(), image);
        title.setText(flashCardGroup.getName());
        wordCouting.setText(String.valueOf(totalWord));

        progressTextView.setText(Math.round(avgProgress) + "%");

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
