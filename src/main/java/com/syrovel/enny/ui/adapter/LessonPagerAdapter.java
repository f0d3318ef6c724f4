/*
 * Supplies a ViewPager with a caller-provided list of discussion Fragments, one page per list
 * entry. The page count follows the list size and is zero while no list has been set.
 */
package com.syrovel.enny.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class LessonPagerAdapter extends FragmentPagerAdapter {

    /**
     * the data discussion question show in pager.
     */
    private List<Fragment> mDiscussionFragments;

    public LessonPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Set discussion fragment list in order to put in pager
     */
    public void setDiscussionFragments(List<Fragment> discussionFragments) {
        // Only stores the reference, so the pager does not see a new list until
        // notifyDataSetChanged is called on this adapter.
        mDiscussionFragments = discussionFragments;
    }

    @Override
    public Fragment getItem(int position) {
        if (mDiscussionFragments != null && mDiscussionFragments.size() > 0) {
            return mDiscussionFragments.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return (mDiscussionFragments != null) ? mDiscussionFragments.size() : 0;
    }
}
