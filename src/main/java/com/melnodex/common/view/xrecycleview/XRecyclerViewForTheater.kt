package com.melnodex.common.view.xrecycleview

import android.content.Context
import android.util.AttributeSet

/**
 * The theater feeds' XRecyclerView: its refresh callback also says whether it comes from the
 * no-network state (never, for pull and setRefreshing).
 */
class XRecyclerViewForTheater @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    XRecyclerView(context, attrs) {

    interface LoadingListener {
        fun onRefresh(fromNoNet: Boolean)
        fun onLoadMore()
    }

    fun setLoadingListener(listener: LoadingListener) = setLoadingListener(object : XRecyclerView.LoadingListener {
        override fun onRefresh() = listener.onRefresh(false)
        override fun onLoadMore() = listener.onLoadMore()
    })
}
