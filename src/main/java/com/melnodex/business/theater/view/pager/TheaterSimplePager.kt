/*
 * A theater tab page that lists paged drama items with pull-to-refresh and load-more, using its
 * own layout. Both gestures go through fetchPage, which calls the inherited loadData and merges
 * results into the shared dramaItems list. The loading view then shows the empty, failed or hidden
 * state. Scroll-idle events and each fresh first page call refreshBigCover. Adapter registration
 * follows onResume and onPause. Unlike the list pager, paging stops only on an empty page.
 */
package com.melnodex.business.theater.view.pager

import android.content.Context
import androidx.core.view.doOnNextLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnodex.business.dramacontent.common.bean.DramaTab
import com.melnodex.business.main.bean.DramaItem
import com.melnodex.business.nativeh5.view.widget.CommonLoadingView
import com.melnodex.business.theater.adpter.TheaterItemAdapter
import com.melnodex.common.view.xrecycleview.XRecyclerViewForTheater
import com.melnodex.zhuiju.R
import unnamed.DensityUtils
import unnamed.DramaCallbacks.ItemCallback
import unnamed.ViewIds.Id

class TheaterSimplePager(context: Context, tab: DramaTab) : TheaterPager(context, tab) {

    private var adapter: TheaterItemAdapter? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.fb, this)
        recyclerView = findViewById(R.id.kw)
        val layoutManager = LinearLayoutManager(context)
        // "3" is the jump source; a null tab label becomes an empty string.
        adapter = TheaterItemAdapter(context, "3", tab.label ?: "")
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The preview is re-evaluated only when a scroll comes to rest, not on every
                // scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    refreshBigCover()
                }
            }
        })
        recyclerView?.setLoadingListener(object : XRecyclerViewForTheater.LoadingListener {
            // The first page is reloaded and the loading view hidden right away, leaving progress
            // to the list's refresh header.
            override fun onRefresh(fromNoNet: Boolean) {
                fetchPage(false)
                val loadingView = findViewById<CommonLoadingView?>(Id.commonLoadingView)
                if (loadingView != null) {
                    loadingView.hideLoading()
                }
            }

            override fun onLoadMore() {
                fetchPage(true)
            }
        })
        // The loading indicator is shifted 40dp upward.
        findViewById<CommonLoadingView?>(Id.commonLoadingView)?.setLoadingMarginTop(-DensityUtils.dp2px(40))
        findViewById<CommonLoadingView?>(Id.commonLoadingView)?.setOnErrorClickListener(object : CommonLoadingView.ErrorClickListener {
            override fun onRetryClick() {
                // A retry starts the refreshing state and hides the fail view in one step.
                setRefreshing(true)
                findViewById<CommonLoadingView?>(Id.commonLoadingView)?.hideLoading()
            }

            override fun onCloseClick() {}
        })
    }

    override fun onVisible() {
        super.onVisible()
        // The flag is consumed here, so a requested refresh happens on one visit only.
        if (needsRefresh) {
            needsRefresh = false
            setRefreshing(true)
        } else {
            val loadingView = findViewById<CommonLoadingView?>(Id.commonLoadingView)
            // A still-visible loading view means no data was ever shown, so becoming visible
            // starts a new refresh.
            if (loadingView != null && loadingView.visibility == VISIBLE) {
                setRefreshing(true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registration is held only between onResume and onPause.
        adapter?.register()
    }

    override fun onPause() {
        super.onPause()
        adapter?.unregister()
    }

    /**
     * Passed along with loadData's paging; here it does not decide when paging stops.
     */
    override fun getPageCount(): Int {
        return 5
    }

    private fun fetchPage(loadMore: Boolean) {
        loadData(loadMore, object : ItemCallback {
            override fun onItemsLoaded(dataList: MutableList<DramaItem>) {
                if (loadMore) {
                    recyclerView.loadMoreComplete()
                } else {
                    recyclerView.refreshComplete()
                    // A refresh drops the old items before the new page is added, while load-more
                    // keeps them.
                    dramaItems.clear()
                    // The preview of the card in view starts once the new first page is laid out.
                    recyclerView.doOnNextLayout { refreshBigCover() }
                }
                // Only an empty response ends paging: a page of 3 still allows another load, and
                // the following empty page then sets noMore.
                recyclerView.setNoMore(dataList.isEmpty())
                dramaItems.addAll(dataList)
                adapter?.setItems(dramaItems)
                // An empty list after the merge, for example a refresh that returned nothing,
                // shows the default message instead of the list.
                if (dramaItems.isEmpty()) {
                    findViewById<CommonLoadingView?>(Id.commonLoadingView)?.showDefaultMessage()
                } else {
                    findViewById<CommonLoadingView?>(Id.commonLoadingView)?.hideLoading()
                }
            }

            override fun onError(code: Int, msg: String) {
                // The spinner that matches the gesture is stopped whether the load succeeded or
                // failed.
                if (loadMore) {
                    recyclerView.loadMoreComplete()
                } else {
                    recyclerView.refreshComplete()
                }
                // Existing items stay visible after a failed load; the fail view replaces them
                // only when the list is empty.
                if (dramaItems.isEmpty()) {
                    findViewById<CommonLoadingView?>(Id.commonLoadingView)?.showFailView()
                }
            }
        })
    }

}
