/*
 * Turns the pager's create and destroy callbacks into a list-style getView contract backed by a
 * RecycleBin. destroyItem files the removed view under its position and type, and instantiateItem
 * offers a matching scrap view back to getView as convertView. Each page object is the view
 * itself, which is what isViewFromObject compares.
 */
package com.melnodex.business.common.view.widget.cycleViewPager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.viewpager.widget.PagerAdapter;

/**
 * A {@link PagerAdapter} which recycles view internally
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final RecycleBin recycleBin;

    public RecyclingPagerAdapter() {
        this(new RecycleBin());
    }

    /**
     * getViewTypeCount runs from this constructor, before a subclass's own fields are set, so an
     * override must return at least 1 without relying on them.
     */
    RecyclingPagerAdapter(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
        recycleBin.setViewTypeCount(getViewTypeCount());
    }

    @Override
    public void notifyDataSetChanged() {
        // Active views move to scrap before the pager is told, so pages it re-creates can reuse
        // them.
        recycleBin.reclaimScrapViews();
        super.notifyDataSetChanged();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        final int viewType = getItemViewType(position);
        View view = null;
        // Views of the ignore type bypass the cache here and in destroyItem, so getView receives
        // null for them.
        if (viewType != AdapterView.ITEM_VIEW_TYPE_IGNORE) {
            view = recycleBin.getScrapView(position, viewType);
        }
        view = getViewForPosition(position, view, container);
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object obj) {
        final View view = (View) obj;
        container.removeView(view);
        final int viewType = getItemViewType(position);
        if (viewType != AdapterView.ITEM_VIEW_TYPE_IGNORE) {
            recycleBin.addScrapView(view, position, viewType);
        }
    }

    protected View getViewForPosition(int position, View convertView, ViewGroup container) {
        return getView(position, convertView, container);
    }

    @Override
    public final boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public abstract View getView(int position, View convertView, ViewGroup container);

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }
}
