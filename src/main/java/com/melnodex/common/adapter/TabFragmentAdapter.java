/*
 * Serves a fixed list of fragments to a ViewPager through the given FragmentManager, with a title
 * list at matching indexes. FragmentPagerAdapter keeps created fragments in that manager and
 * reuses them.
 */
package com.melnodex.common.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    private List<String> titles;

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Assumes titles has an entry for every fragment index.
        return titles.get(position);
    }

    @Override
    public int getCount() {
        // A null or empty fragment list both give a count of 0, so the pager shows no pages.
        if (fragments != null && fragments.size() > 0) {
            return fragments.size();
        } else {
            return 0;
        }
    }

    public TabFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }
}
