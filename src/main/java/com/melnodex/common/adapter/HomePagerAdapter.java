/*
 * Feeds a ViewPager with ready-made pager views and labels each page from the DramaTab at the same
 * index. Pages are attached to and detached from the container directly, and every page is
 * recreated when the data set changes.
 */
package com.melnodex.common.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.melnodex.business.dramacontent.common.bean.DramaTab;
import com.melnodex.business.main.view.pager.BasePager;

import java.util.List;

public class HomePagerAdapter extends PagerAdapter {


    /**
     * Both lists are public and indexed together, so tabs must hold at least as many entries as
     * pageViews.
     */
    public List<BasePager> pageViews;
    public List<DramaTab> tabs;

    public HomePagerAdapter(List<BasePager> pageViews, List<DramaTab> tabs) {
        this.pageViews = pageViews;
        this.tabs = tabs;
    }


    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own view, which is what instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pageViews.get(position);
        // The view must have no parent yet; Android's addView throws if it is still attached
        // elsewhere.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        DramaTab dramaTab = tabs.get(position);
        // A null entry in tabs gives an empty title instead of a NullPointerException.
        return dramaTab == null ? "" : dramaTab.getLabel();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so replaced
        // lists take effect.
        return POSITION_NONE;
    }
}
