/*
 * Shows the signed-in user's watch history in a three-column grid inside a MineRecyclerPager tab,
 * backed by a TheaterHistoryTabAdapter. The first onResume with needLoad set loads the list and
 * registers on the EventBus until onDestroy. loadData fetches the history and passes it through
 * DramaHelper.fillCsjDramasWithCallback. Its success callback drops csj entries without an SDK
 * resource before the adapter and loading view are updated. update maps AccountEvent platform
 * codes to a reload, a clear, or setting refreshPending.
 */
package com.melnodex.business.mine.view.pager

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.mine.view.adapter.TheaterHistoryTabAdapter
import com.melnodex.zhuiju.R
import java.util.Observable
import java.util.Observer
import unnamed.AccountEvent
import unnamed.DensityUtils
import unnamed.DramaApi
import unnamed.DramaCallbacks
import unnamed.DramaHelper
import unnamed.EventBus
import unnamed.ParamProvider

/**
 * @className com.melnodex.business.mine.view.pager.HistoryTabView
 * @desc 观看历史
 */
class HistoryTabView(context: Context, private val titleName: String) :
    MineRecyclerPager(context),
    Observer {
    /**
     * Skips adapter position 0 and unbound views (-1). Every later cell gets a 9dp right margin.
     * Its top margin is 10dp for positions 1 to 3 and 14dp for position 4 onward; for example,
     * position 3 gets 10dp and position 4 gets 14dp.
     */
    private val itemDecoration: RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemPosition = parent.getChildAdapterPosition(view)
            if (itemPosition < 1) return
            outRect.right = DensityUtils.dp2px(9)
            if (itemPosition < 4) {
                outRect.top = DensityUtils.dp2px(10)
            } else {
                outRect.top = DensityUtils.dp2px(14)
            }
        }
    }

    private var historyAdapter: TheaterHistoryTabAdapter? = null

    /**
     * The layout must be inflated before findViewById can return the loading view and list. The
     * adapter and decoration are attached before setupListeners runs.
     */
    init {
        inflate(context, R.layout.cx, this)
        commonLoadingView = findViewById(R.id.ct)
        recyclerView = findViewById(R.id.kw)
        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(context, 3)
        historyAdapter = TheaterHistoryTabAdapter(context, titleName)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = historyAdapter
        recyclerView?.addItemDecoration(itemDecoration)
        commonLoadingView?.clearBackground()
        setupListeners()
    }

    override fun onResume() {
        super.onResume()
        // Clearing needLoad first limits each set flag to one load and one registration. The
        // observer stays until onDestroy, so events while hidden mark the list for the next show.
        if (needLoad) {
            needLoad = false
            showLoadingOrError()
            refreshData()
            EventBus.getInstance().addObserver(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().deleteObserver(this)
    }

    override fun loadData() {
        // Nothing is requested and no view state changes until a login.
        if (!ParamProvider.isLoggedIn()) return
        DramaApi.fetchWatchHistory(object : DramaCallbacks.DramaCallback {
            override fun onSuccess(dramaList: MutableList<DramaInfo>?) {
                DramaHelper.fillCsjDramasWithCallback(dramaList, object : DramaCallbacks.ActionCallback {
                    override fun onSuccess() {
                        // Removal waits until after the loop to avoid
                        // ConcurrentModificationException. Example: of [csj with
                        // SDK_DRAMA_RES_NULL, non-csj with SDK_DRAMA_RES_NULL], only the first
                        // entry is dropped, because both conditions must hold.
                        val removeAll = ArrayList<DramaInfo>()
                        if (dramaList != null) {
                            for (dramaInfo in dramaList) {
                                if (TextUtils.equals(
                                        dramaInfo.sourceFrom,
                                        "csj"
                                    ) && dramaInfo.thirdSdkResStatusUseInStreamList == DramaInfo.SDK_DRAMA_RES_NULL
                                ) {
                                    removeAll.add(dramaInfo)
                                }
                            }
                        }
                        dramaList?.removeAll(removeAll)
                        recyclerView?.refreshComplete()
                        // The emptiness check comes after filtering. A list made only of filtered
                        // csj entries therefore ends up showing the default message.
                        if (dramaList != null) {
                            if (dramaList.isEmpty()) {
                                commonLoadingView?.showDefaultMessage()
                            } else {
                                commonLoadingView?.hideLoading()
                            }
                            historyAdapter?.setDramaInfos(dramaList)
                        }
                    }

                    // The list is used as fetched, without the csj filter, because the fill step
                    // reported failure.
                    override fun onFailure() {
                        recyclerView?.refreshComplete()
                        if (dramaList != null) {
                            if (dramaList.isEmpty()) {
                                commonLoadingView?.showDefaultMessage()
                            } else {
                                commonLoadingView?.hideLoading()
                            }
                            historyAdapter?.setDramaInfos(dramaList)
                        }
                    }
                })
            }

            // The adapter is left as it was, so items from an earlier load stay in it.
            override fun onError(code: Int, message: String) {
                recyclerView?.refreshComplete()
                commonLoadingView?.showDefaultMessage()
            }
        })
    }

    /**
     * Platforms 2, 6 and 10 show loading and refetch. Platform 19 only sets refreshPending.
     * Platform 5 passes null to the adapter and shows loading without a request. Other
     * AccountEvent codes and other data types are ignored.
     */
    override fun update(observable: Observable, data: Any) {
        if (data is AccountEvent) {
            when (data.platform) {
                2, 10 -> {
                    showLoadingOrError()
                    refreshData()
                }

                6 -> {
                    showLoadingOrError()
                    refreshData()
                }

                19 -> {
                    refreshPending = true
                }

                5 -> {
                    historyAdapter?.setDramaInfos(null)
                    showLoadingOrError()
                }

                else -> {}
            }
        }
    }
}
