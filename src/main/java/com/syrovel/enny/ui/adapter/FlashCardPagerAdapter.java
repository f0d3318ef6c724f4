/*
 * Serves a caller-supplied list of flash card page fragments to a ViewPager, one page per list
 * element.
 */
package com.syrovel.enny.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syrovel.enny.ui.activity.vocabulary.FlashCardPageFragment;

import java.util.ArrayList;

public class FlashCardPagerAdapter extends FragmentPagerAdapter {


    private ArrayList<FlashCardPageFragment> mFlashCardPageFragments;

    public ArrayList<FlashCardPageFragment> getFlashCardPageFragments() {
        return mFlashCardPageFragments;
    }

    /**
     * Swaps the list without calling notifyDataSetChanged, so a caller replacing it on a bound
     * pager calls that afterwards.
     */
    public void setFlashCardPageFragments(ArrayList<FlashCardPageFragment> mFlashCardPageFragments) {
        this.mFlashCardPageFragments = mFlashCardPageFragments;
    }

    public FlashCardPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A null or empty list returns null, which getCount avoids by reporting zero pages.
        if (mFlashCardPageFragments != null && mFlashCardPageFragments.size() > 0) {
            return mFlashCardPageFragments.get(position);
        } else {
            return null;
        }

    }

    @Override
    public int getCount() {
        if (mFlashCardPageFragments != null) {
            return mFlashCardPageFragments.size();
        }

        return 0;
    }
}
