package com.melnodex.business.common.view.widget.cycleViewPager;

import android.view.View;
import android.view.ViewGroup;

/** Pages without end: page n shows item n modulo the real count. */
public abstract class InfinitePagerAdapter extends RecyclingPagerAdapter {

    public abstract int getRealCount();

    @Override
    public int getCount() {
        return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    protected View getViewForPosition(int position, View convertView, ViewGroup container) {
        return getView(position % getRealCount(), convertView, container);
    }
}
