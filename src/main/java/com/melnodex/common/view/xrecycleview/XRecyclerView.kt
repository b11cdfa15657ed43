/*
 * setAdapter wraps the caller's adapter in a ConcatAdapter between two single-row adapters that
 * hold the header and footer views. Both rows are shown or hidden by changing their height rather
 * than by adding items. Touch moves at the top grow the header, and a release past barHeight
 * starts a refresh through setRefreshing. An idle scroll that shows the last content row starts
 * load-more. The caller ends each with refreshComplete, loadMoreComplete or setNoMore. The
 * refreshing, loadingMore and noMore flags keep the two from overlapping or repeating.
 */
package com.melnodex.common.view.xrecycleview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView with a pull-to-refresh header row at adapter position 0 (the content starts at 1)
 * and a load-more footer row after the content while load-more is enabled.
 */
open class XRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    interface LoadingListener {
        fun onRefresh()
        fun onLoadMore()
    }

    private var loadingListener: LoadingListener? = null
    private var pullRefreshEnabled = true
    private var loadingMoreEnabled = true
    private var refreshing = false
    private var loadingMore = false
    private var noMore = false
    /**
     * -1 marks that no event has been seen yet in the current gesture.
     */
    private var lastY = -1f
    /**
     * Height of the expanded header and of a visible footer, for example 150 px at density 3. It
     * is also the pull distance that triggers a refresh.
     */
    private val barHeight = (50 * resources.displayMetrics.density).toInt()
    private val headerText = TextView(context).apply { setTextColor(Color.GRAY) }
    private val headerProgress = ProgressBar(context).apply { visibility = GONE }
    private val headerView = LinearLayout(context).apply {
        gravity = Gravity.CENTER
        addView(headerProgress, LinearLayout.LayoutParams(barHeight / 2, barHeight / 2))
        addView(headerText)
        // Starts 0 high, so the header row exists but takes no space.
        layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, 0)
    }
    private val footerView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.GRAY)
        layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, 0)
    }
    /**
     * Each row adapter owns its single view. The footer row is removed entirely when load-more is
     * disabled.
     */
    private val headerAdapter = RowAdapter(headerView, 1)
    private val footerAdapter = RowAdapter(footerView, 1)
    private var content: Adapter<*>? = null

    fun setLoadingListener(listener: LoadingListener?) {
        loadingListener = listener
    }

    fun setPullRefreshEnabled(enabled: Boolean) {
        pullRefreshEnabled = enabled
    }

    fun setLoadingMoreEnabled(enabled: Boolean) {
        loadingMoreEnabled = enabled
        footerAdapter.setCount(if (enabled) 1 else 0)
    }

    /** true shows the header and calls onRefresh; false ends the refresh. */
    fun setRefreshing(refreshing: Boolean) {
        // false delegates to refreshComplete, which also clears noMore.
        if (!refreshing) return refreshComplete()
        // Without pull-to-refresh or a listener, the call does nothing and the header keeps its
        // current height.
        if (!pullRefreshEnabled || loadingListener == null) return
        // Set before showHeader so that the header's progress spinner appears.
        this.refreshing = true
        showHeader(barHeight, "正在刷新...")
        loadingListener?.onRefresh()
    }

    fun refresh() = setRefreshing(true)

    fun refreshComplete() {
        refreshing = false
        showHeader(0, "")
        // A refresh starts the list over, so the no-more state is cleared and the footer
        // collapses.
        setNoMore(false)
    }

    fun loadMoreComplete() {
        loadingMore = false
        // Shows the no-more text when noMore is set; otherwise the footer collapses to 0 height.
        showFooter(if (noMore) "没有更多了" else null)
    }

    fun setNoMore(noMore: Boolean) {
        this.noMore = noMore
        loadMoreComplete()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        content = adapter
        // The caller's positions shift by one: content item i sits at position i + 1.
        super.setAdapter(if (adapter == null) null else ConcatAdapter(headerAdapter, adapter, footerAdapter))
        // Runs from both setAdapter and setLayoutManager, so the span lookup is installed
        // whichever of them is called last.
        fullSpanRows()
    }

    override fun setLayoutManager(layout: LayoutManager?) {
        super.setLayoutManager(layout)
        fullSpanRows()
    }

    /** In a grid the header and footer take a whole row. */
    private fun fullSpanRows() {
        val grid = layoutManager as? GridLayoutManager ?: return
        grid.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // For example, with 10 content items in a 3-span grid, positions 0 (header) and 11
            // (footer) take 3 spans and positions 1 to 10 take 1. The content count is read at
            // each call.
            override fun getSpanSize(position: Int): Int =
                if (position == 0 || position > (content?.itemCount ?: 0)) grid.spanCount else 1
        }
    }

    private fun showHeader(height: Int, text: String) {
        headerProgress.visibility = if (refreshing) VISIBLE else GONE
        headerText.text = text
        // Reassigning the layout params is what makes the new height take effect.
        headerView.layoutParams = headerView.layoutParams.apply { this.height = height }
    }

    private fun showFooter(text: String?) {
        footerView.text = text
        footerView.layoutParams = footerView.layoutParams.apply { height = if (text == null) 0 else barHeight }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        val lm = layoutManager as? LinearLayoutManager ?: return
        // An active refresh, a load already running or the no-more state blocks a new load. Only
        // linear and grid layout managers get past the cast above.
        if (state != SCROLL_STATE_IDLE || !loadingMoreEnabled || loadingMore || noMore || refreshing) return
        val count = content?.itemCount ?: 0
        // Content occupies positions 1 to count, so a last visible position of at least count
        // means the last item or the footer is on screen. For example, with 20 items, position 20
        // or 21 triggers a load. An empty list never loads more.
        if (count == 0 || loadingListener == null || lm.findLastVisibleItemPosition() < count) return
        loadingMore = true
        showFooter("正在加载...")
        loadingListener?.onLoadMore()
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Covers a gesture whose down event was not delivered here.
        if (lastY == -1f) lastY = e.rawY
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> lastY = e.rawY
            MotionEvent.ACTION_MOVE -> {
                // Halving the movement gives the pull resistance: 100 px of finger travel grows
                // the header by 50 px, so at density 3 it takes 300 px to reach barHeight.
                val dy = (e.rawY - lastY) / 2
                lastY = e.rawY
                val pulled = headerView.layoutParams.height
                // While the header is partly open, an upward move is also accepted, which shrinks
                // the header.
                if (pullRefreshEnabled && !refreshing && atTop() && (dy > 0 || pulled > 0)) {
                    val height = (pulled + dy).toInt().coerceAtLeast(0)
                    showHeader(height, if (height >= barHeight) "释放立即刷新" else "下拉刷新")
                    // Consuming the move while the header is open stops the list from scrolling at
                    // the same time.
                    if (height > 0) return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                lastY = -1f
                if (!refreshing && headerView.layoutParams.height > 0) {
                    // A release at or beyond barHeight starts the refresh, which snaps the header
                    // to barHeight; a shorter pull collapses it.
                    if (headerView.layoutParams.height >= barHeight) setRefreshing(true) else showHeader(0, "")
                }
            }
        }
        return super.onTouchEvent(e)
    }

    /** The first content row is at the top (the 0-high header makes canScrollVertically(-1) true there). */
    private fun atTop() = getChildAt(0)?.let { getChildAdapterPosition(it) <= 1 && it.top >= paddingTop } ?: true

    /** One fixed view shown as [count] (0 or 1) rows. */
    private class RowAdapter(private val view: View, private var count: Int) : Adapter<ViewHolder>() {
        fun setCount(count: Int) {
            if (count == this.count) return
            this.count = count
            // Notifies position 0 of this sub-adapter; ConcatAdapter maps it to the footer's
            // position in the whole list.
            if (count == 0) notifyItemRemoved(0) else notifyItemInserted(0)
        }

        override fun getItemCount() = count

        /**
         * One view instance serves every holder, so it is first detached from any earlier parent.
         * The holder is kept out of the recycled pool.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            (view.parent as? ViewGroup)?.removeView(view)
            return object : ViewHolder(view) {}.apply { setIsRecyclable(false) }
        }

        /**
         * Nothing to bind; showHeader and showFooter set the view's content directly.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {}
    }
}
