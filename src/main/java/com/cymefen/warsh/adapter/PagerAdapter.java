/*
 * Serves an ordered list of list fragments and their tab titles to a FragmentStatePagerAdapter.
 * addFragment() appends to both lists together, so a page index gives the matching fragment and
 * title.
 */
package com.cymefen.warsh.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cymefen.warsh.activity.ViewPagerActivity;
import com.cymefen.warsh.fragment.RecyclerViewFragment;

import java.util.ArrayList;
import java.util.List;

public class PagerAdapter extends FragmentStatePagerAdapter {
    private final List<RecyclerViewFragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    private ViewPagerActivity mActivity;

    public PagerAdapter(FragmentManager fm, ViewPagerActivity activity) {
        super(fm);
        mActivity = activity;
    }

    /**
     * The two lists grow in step, so the page count and the title count always match.
     */
    public void addFragment(RecyclerViewFragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @Override
    public Fragment getItem(int pos) {
        return mFragments.get(pos);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        return mTitles.get(pos);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // After the pager is notified, every held fragment is asked to update with the activity,
        // shown or not.
        for (RecyclerViewFragment f : mFragments)
            f.update(mActivity);
    }
}
