/*
 * Connects a ViewPager to a MagicIndicator by registering one page-change listener. That listener
 * feeds each event first to the indicator and then to the caller's optional listener.
 */
package com.melnodex.common.view.magicindicator;

import androidx.viewpager.widget.ViewPager;

public final class ViewPagerHelper {
    private ViewPagerHelper() {}

    /** Forwards the pager's page events to the indicator, then to the listener. */
    public static void bind(final MagicIndicator indicator, ViewPager pager, final ViewPager.OnPageChangeListener listener) {
        // Each call registers a new listener, so binding the same pager twice delivers every event
        // twice.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // listener may be null; indicator is called without a check, so it must not be
                // null.
                if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
                if (listener != null) listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
                if (listener != null) listener.onPageScrollStateChanged(state);
            }
        });
    }
}
