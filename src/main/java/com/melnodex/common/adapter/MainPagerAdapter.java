/*
 * Feeds a ViewPager from a public list of BaseTabPager views, using each view as its own page key.
 * Pages are added to and removed from the container directly.
 */
package com.melnodex.common.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.melnodex.business.main.view.pager.BaseTabPager;

import java.util.List;

public class MainPagerAdapter extends PagerAdapter {


    public List<BaseTabPager> views;

    public MainPagerAdapter(List<BaseTabPager> views) {
        this.views = views;
    }


    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page rebuild on notifyDataSetChanged, so edits to views show
        // up.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view instance is reused each time it is instantiated, so destroyItem must have
        // detached it first.
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
