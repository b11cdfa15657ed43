package com.melnodex.business.common.view.widget.cycleViewPager;

import android.view.View;

/** Holds the item-click callback of the recycling banner. */
public class InitRecycleViewpager {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
