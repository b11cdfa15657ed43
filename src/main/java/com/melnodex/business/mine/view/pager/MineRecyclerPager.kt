/*
 * Base pager for a pull-to-refresh list with a loading and error overlay, where every load depends
 * on the user being logged in. setupListeners sends pull-to-refresh to loadData, which subclasses
 * override, and sends the overlay's retry to refreshData, which starts a list refresh.
 * showLoadingOrError either hides the overlay or shows a message with a button. A refresh flagged
 * in refreshPending runs on the next visibility change, whichever direction it goes.
 */
package com.melnodex.business.mine.view.pager

import android.content.Context
import com.melnodex.business.main.view.pager.BasePager
import com.melnodex.business.nativeh5.view.widget.CommonLoadingView
import com.melnodex.common.view.xrecycleview.XRecyclerView
import com.melnodex.zhuiju.R
import unnamed.DensityUtils
import unnamed.PageNavigator
import unnamed.ParamProvider
import unnamed.ResUtils

open class MineRecyclerPager(context: Context) : BasePager(context) {
    protected var recyclerView: XRecyclerView? = null
    protected var commonLoadingView: CommonLoadingView? = null
    protected var refreshPending = false
    /** Set until the first resume loads the list. */
    protected var needLoad = true

    /**
     * Only pull-to-refresh is wired up, because load-more is turned off. Both the refresh and the
     * retry paths are gated on a login.
     */
    protected fun setupListeners() {
        recyclerView?.setLoadingMoreEnabled(false)
        recyclerView?.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                // The overlay is hidden before any load starts, whether or not one actually runs.
                commonLoadingView?.hideLoading()
                if (ParamProvider.isLoggedIn()) {
                    loadData()
                } else {
                    // No load is made here, so refreshComplete ends the list's refreshing state.
                    // In the logged-in branch, ending it is left to the loadData override.
                    recyclerView?.refreshComplete()
                }
            }

            override fun onLoadMore() {}
        })
        // The negative 30 dp top margin pulls the overlay upward.
        commonLoadingView?.setLoadingMarginTop(-DensityUtils.dp2px(30))
        commonLoadingView?.setOnErrorClickListener(object : CommonLoadingView.ErrorClickListener {
            override fun onRetryClick() {
                // Retry does not call loadData directly. It asks the list to refresh, and it does
                // nothing while logged out.
                refreshData()
            }

            override fun onCloseClick() {
                PageNavigator.showDefaultDialog(context)
            }
        })
    }

    protected fun showLoadingOrError() {
        if (ParamProvider.isLoggedIn()) {
            commonLoadingView?.hideLoadingDelayed()
        } else {
            // When logged out, the loader is replaced by a message and button instead of being
            // hidden.
            commonLoadingView?.showMessageWithButton(ResUtils.getString(R.string.i0))
        }
    }

    /**
     * Empty by default, so a pull-to-refresh does nothing until a subclass supplies the fetch.
     */
    protected open fun loadData() {}

    protected fun refreshData() {
        if (ParamProvider.isLoggedIn()) {
            recyclerView?.refresh()
        }
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        // a refresh requested while hidden runs once the pager is shown again
        if (refreshPending) {
            // The flag is cleared before refreshData, so each request runs at most once. A request
            // made while logged out is dropped, not kept.
            refreshPending = false
            refreshData()
        }
    }
}
