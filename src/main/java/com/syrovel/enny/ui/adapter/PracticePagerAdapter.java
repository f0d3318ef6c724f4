/*
 * Backs a ViewPager with PracticeFragment pages supplied through setPracticeFragments, one page
 * per list entry, with zero pages while the list is null.
 */
package com.syrovel.enny.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syrovel.enny.ui.activity.practice.PracticeFragment;

import java.util.List;

public class PracticePagerAdapter extends FragmentPagerAdapter {
    /**
     * the data question show in pager.
     */
    private List<PracticeFragment> mPracticeFragments;

    public PracticePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Keeps the caller's list itself. FragmentPagerAdapter asks getItem only for positions whose
     * fragment the FragmentManager does not already hold, so swapping the list does not replace
     * pages already created.
     */
    public void setPracticeFragments(List<PracticeFragment> practiceFragments) {
        mPracticeFragments = practiceFragments;
    }

    @Override
    public Fragment getItem(int position) {
        if (mPracticeFragments != null && mPracticeFragments.size() > 0) {
            return mPracticeFragments.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return (mPracticeFragments != null) ? mPracticeFragments.size() : 0;
    }
}
