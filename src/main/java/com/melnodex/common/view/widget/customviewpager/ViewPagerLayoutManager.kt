/*
 * Tracks the current page in current and a target that is not yet laid out in pending. When
 * scrolling goes idle, onScrollStateChanged asks the snap helper for the settled page, releases
 * the old page and selects the new one. selectPage reports at once if the page's view exists;
 * otherwise it waits for onLayoutCompleted. Each scroll step also reports the first visible
 * position.
 */
package com.melnodex.common.view.widget.customviewpager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Full-page list: a PagerSnapHelper settles each swipe on one page, and the listener hears which
 * page was released and which one was selected.
 */
class ViewPagerLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    private val snapHelper = PagerSnapHelper()
    private var listener: OnViewPagerListener? = null
    /**
     * Stays NO_POSITION until the first selection, so the first settle reports no release.
     */
    private var current = RecyclerView.NO_POSITION
    private var pending = RecyclerView.NO_POSITION
    private var recyclerView: RecyclerView? = null

    fun setOnViewPagerListener(listener: OnViewPagerListener?) {
        this.listener = listener
    }

    /** Makes the page the current one and reports it selected (once it is laid out, if it is not yet). */
    fun selectPage(position: Int) {
        current = position
        // A page that is not laid out has no view yet, so the callback is deferred until a layout
        // pass includes it.
        if (findViewByPosition(position) == null) {
            pending = position
            requestLayout()
            return
        }
        pending = RecyclerView.NO_POSITION
        listener?.onPageSelected(position)
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        val page = pending
        // Skipped if another selectPage has changed current in the meantime, or if the page is
        // still not laid out.
        if (page == RecyclerView.NO_POSITION || page != current || findViewByPosition(page) == null) return
        pending = RecyclerView.NO_POSITION
        // Posted so the listener does not run inside the layout pass; current is checked again
        // when the posted code runs.
        recyclerView?.post { if (page == current) listener?.onPageSelected(page) }
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        recyclerView = view
        // Skips attaching when the RecyclerView already has a fling listener, which includes this
        // helper after an earlier attach. attachToRecyclerView throws IllegalStateException when a
        // different listener is already set.
        if (view.onFlingListener == null) snapHelper.attachToRecyclerView(view)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state != RecyclerView.SCROLL_STATE_IDLE) return
        val page = snapHelper.findSnapView(this)?.let { getPosition(it) } ?: return
        if (page == current) return
        // For example, settling on page 3 after page 2 calls onPageRelease(2) and then
        // onPageSelected(3).
        if (current != RecyclerView.NO_POSITION) listener?.onPageRelease(current)
        selectPage(page)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        // Reported before the scroll is applied and on every scroll step, so it fires many times
        // per swipe. Only the method that matches the layout's orientation is called.
        if (findFirstVisibleItemPosition() != RecyclerView.NO_POSITION) listener?.onPageScrolled(findFirstVisibleItemPosition())
        return super.scrollVerticallyBy(dy, recycler, state)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        if (findFirstVisibleItemPosition() != RecyclerView.NO_POSITION) listener?.onPageScrolled(findFirstVisibleItemPosition())
        return super.scrollHorizontallyBy(dx, recycler, state)
    }
}
