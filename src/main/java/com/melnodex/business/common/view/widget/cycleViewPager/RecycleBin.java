/*
 * Holds detached pager views for reuse, in one SparseArray per view type keyed by position.
 * setViewTypeCount must run first, since it creates the arrays that getScrapView, addScrapView and
 * reclaimScrapViews read. Views enter through addScrapView, or through reclaimScrapViews, which
 * moves the active views into scrap and then trims each array. getScrapView hands one back out,
 * preferring the view that last held the same position.
 */
package com.melnodex.business.common.view.widget.cycleViewPager;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

public class RecycleBin {
    private SparseArray<View> currentScrapViews;
    private int viewTypeCount;

    private SparseArray<View>[] scrapViews;
    private View[] activeViews = new View[0];
    private int[] activeViewTypes = new int[0];

    /**
     * Replaces every scrap array, so calling it again drops all cached views; with one type,
     * currentScrapViews is the same object as scrapViews[0].
     */
    public void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        //noinspection unchecked
        SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<>();
        }
        this.viewTypeCount = viewTypeCount;
        currentScrapViews = scrapViews[0];
        this.scrapViews = scrapViews;
    }

    /**
     * With several types, a type outside 0..count-1 gives null; with a single type the type
     * argument is not checked at all.
     */
    View getScrapView(int position, int type) {
        if (viewTypeCount == 1) {
            return retrieveFromScrap(currentScrapViews, position);
        } else if (type >= 0 && type < scrapViews.length) {
            return retrieveFromScrap(scrapViews[type], position);
        }
        return null;
    }

    /**
     * Example: with keys 2, 5 and 9, position 5 removes and returns the view at 5. Position 7 has
     * no match, so the entry at the last index is removed and returned; that is key 9, since
     * SparseArray keeps keys ascending. An empty array gives null.
     */
    static View retrieveFromScrap(SparseArray<View> scrapViews, int position) {
        int size = scrapViews.size();
        if (size > 0) {
            // See if we still have a view for this position.
            for (int i = 0; i < size; i++) {
                int fromPosition = scrapViews.keyAt(i);
                View view = scrapViews.get(fromPosition);
                //如果position==fromPosition
                if (fromPosition == position) {
                    scrapViews.remove(fromPosition);
                    return view;
                }
            }
            //如果没有匹配到position，那么就从尾部拿一个
            int index = size - 1;
            View r = scrapViews.valueAt(index);
            scrapViews.remove(scrapViews.keyAt(index));
            return r;
        } else {
            return null;
        }
    }

    /**
     * A view already stored at the same position in that type's array is replaced and dropped.
     */
    void addScrapView(View scrap, int position, int viewType) {

        if (this.viewTypeCount == 1) {
            currentScrapViews.put(position, scrap);
        } else {
            scrapViews[viewType].put(position, scrap);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            scrap.setAccessibilityDelegate(null);
        }
    }


    /**
     * Each non-null active view is keyed by its slot index, not its adapter position, and its slot
     * is reset to null and -1; views with a negative type are dropped rather than cached.
     */
    void reclaimScrapViews() {

        final View[] activeViews = this.activeViews;
        final int[] types = this.activeViewTypes;
        final boolean multipleScraps = viewTypeCount > 1;

        SparseArray<View> scrapViews = currentScrapViews;
        for (int i = activeViews.length - 1; i >= 0; i--) {
            final View victim = activeViews[i];
            if (victim != null) {
                int whichScrap = types[i];

                activeViews[i] = null;
                types[i] = -1;
                if (isViewTypeValid(whichScrap)) {
                    if (multipleScraps) {
                        scrapViews = this.scrapViews[whichScrap];
                    }
                    scrapViews.put(i, victim);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        victim.setAccessibilityDelegate(null);
                    }
                }
            }
        }
        trimScrapViews();

    }

    /**
     * Caps each type's array at activeViews.length entries, removing the highest keys first: with
     * 3 active slots and 5 scraps, the two largest keys go, and with no active slots every array
     * is emptied.
     */
    private void trimScrapViews() {
        final int childCount = activeViews.length;
        final int typeCount = viewTypeCount;
        final SparseArray<View>[] rawScrapViews = scrapViews;
        for (int i = 0; i < typeCount; i++) {
            final SparseArray<View> scrap = rawScrapViews[i];
            final int scrapCount = scrap.size();
            final int excess = scrapCount - childCount;
            int index = scrapCount - 1;
            for (int j = 0; j < excess; j++) {
                scrap.remove(scrap.keyAt(index));
                index--;
            }
        }

    }

    protected boolean isViewTypeValid(int whichScrap) {
        return whichScrap >= 0;
    }

}
