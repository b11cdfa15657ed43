/*
 * Titles sit in a LinearLayout inside a FrameLayout that also holds the indicator on top, all
 * wrapped in a HorizontalScrollView. The adapter supplies one title view per page and an optional
 * indicator, and notifyDataSetChanged rebuilds both. Pager events feed update, which gives each
 * title a selection fraction, passes the scroll to the indicator, and scrolls so the blended
 * centre of the current and next titles sits mid-view.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal, scrollable strip of titles with the indicator over them. It follows the pager
 * through the MagicIndicator that holds it, and keeps the current title in view.
 */
public class CommonNavigator extends FrameLayout {
    private static final int MATCH = LayoutParams.MATCH_PARENT, WRAP = LayoutParams.WRAP_CONTENT;
    private final HorizontalScrollView scroller;
    private final FrameLayout content;
    private final LinearLayout titles;
    private final List<View> titleViews = new ArrayList<>();
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    /**
     * Index of the last selected page, clamped to the title count on each rebuild.
     */
    private int selected;
    /**
     * While the pager is dragging or settling, onPageScrolled drives the updates; a selection
     * alone updates only when the pager is idle.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public CommonNavigator(Context context) {
        super(context);
        scroller = new HorizontalScrollView(context);
        scroller.setHorizontalScrollBarEnabled(false);
        content = new FrameLayout(context);
        titles = new LinearLayout(context);
        content.addView(titles, new LayoutParams(WRAP, MATCH));
        scroller.addView(content, new LayoutParams(WRAP, MATCH));
        addView(scroller, new LayoutParams(MATCH, MATCH));
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    /** Rebuilds the titles and the indicator from the adapter. */
    public void notifyDataSetChanged() {
        titles.removeAllViews();
        titleViews.clear();
        // The old indicator is removed before the rebuild so indicators do not pile up.
        if (indicator != null) content.removeView((View) indicator);
        indicator = null;
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            View title = (View) adapter.getTitleView(getContext(), i);
            titles.addView(title, new LinearLayout.LayoutParams(WRAP, MATCH));
            titleViews.add(title);
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator != null) content.addView((View) indicator, new LayoutParams(MATCH, MATCH));
        // Clamps the old selection to the new count. With no titles it becomes 0, and update
        // returns at once.
        selected = Math.max(0, Math.min(selected, titleViews.size() - 1));
        update(selected, 0f);
    }

    public void onPageScrolled(int position, float offset) {
        update(position, offset);
    }

    public void onPageSelected(int position) {
        selected = position;
        // Skipped while scrolling, because onPageScrolled is then moving the titles.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) update(position, 0f);
    }

    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        // When scrolling stops, the view settles on the selected page with no offset.
        if (state == ViewPager.SCROLL_STATE_IDLE) update(selected, 0f);
    }

    private void update(int position, float offset) {
        if (position < 0 || position >= titleViews.size()) return;
        float at = position + offset;
        for (int i = 0; i < titleViews.size(); i++) {
            View title = titleViews.get(i);
            // The fraction is 1 at the exact position and falls linearly to 0 one page away; for
            // example, at 1.3 title 1 gets 0.7, title 2 gets 0.3 and every other title gets 0.
            if (title instanceof IPagerTitleView) ((IPagerTitleView) title).onSelectedFraction(Math.max(0f, 1f - Math.abs(i - at)));
        }
        if (indicator != null) indicator.onPageScrolled(titleViews, position, offset);
        // For the last title, from and to are the same view, so the target is its own centre.
        View from = titleViews.get(position), to = titleViews.get(Math.min(position + 1, titleViews.size() - 1));
        float center = (from.getLeft() + from.getRight()) / 2f * (1 - offset) + (to.getLeft() + to.getRight()) / 2f * offset;
        // Puts that centre in the middle of the viewport; HorizontalScrollView clamps targets
        // beyond its scroll range.
        scroller.scrollTo((int) (center - scroller.getWidth() / 2f), 0);
    }
}
