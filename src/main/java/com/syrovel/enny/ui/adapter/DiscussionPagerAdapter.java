package com.syrovel.enny.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syrovel.enny.ui.activity.discussion.DiscussionListFragment;

import java.util.List;

/**
 * Pages over a caller-supplied list of discussion fragments. Positions index straight into that
 * list.
 */
public class DiscussionPagerAdapter extends FragmentPagerAdapter {


    private List<DiscussionListFragment> mDiscussionFragments;

    public DiscussionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * This does not notify the pager, so the caller must call notifyDataSetChanged after changing
     * the list.
     */
    public void setDiscussionFragments(List<DiscussionListFragment> discussionFragments) {
        this.mDiscussionFragments = discussionFragments;
    }


    @Override
    public Fragment getItem(int position) {
        // Null is returned only when getCount is 0, and in that case the pager never asks for an
        // item.
        if (mDiscussionFragments != null && mDiscussionFragments.size() > 0) {
            return mDiscussionFragments.get(position);
        } else {
            return null;
        }

    }

    /**
     * A page is keyed by its fragment, not by its position, so a fragment of a new list gets a page
     * of its own instead of the one cached for that position.
     */
    @Override
    public long getItemId(int position) {
        return mDiscussionFragments.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        int position = mDiscussionFragments.indexOf(object);
        return position >= 0 ? position : POSITION_NONE;
    }

    @Override
    public int getCount() {
        if (mDiscussionFragments != null) {
            return mDiscussionFragments.size();
        }

        return 0;
    }

}
