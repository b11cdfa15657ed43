/*
 * Shows the signed-in user's collected dramas in a three-column grid inside a MineRecyclerPager
 * tab. The init block wires the RecyclerView to a TheaterCollectTabAdapter. onResume then starts
 * the first load and subscribes to the EventBus. loadData fetches the collection and hands it to
 * DramaHelper.fillCsjDramasWithCallback; only that call's callbacks update the adapter and loading
 * view. update turns AccountEvent platform codes into a reload, a clear, or a refreshPending mark.
 */
package com.melnodex.business.mine.view.pager

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.mine.view.adapter.TheaterCollectTabAdapter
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
 * @className com.melnodex.business.mine.view.pager.CollectTabView
 * @desc 我的-收藏
 */
class CollectTabView(context: Context, private val titleName: String) :
    MineRecyclerPager(context),
    Observer {
    /**
     * Adapter position 0, and NO_POSITION (-1) for an unbound view, get no offset. Other positions
     * get 9dp on the right, with 10dp top for positions 1 to 3 and 14dp from position 4, so
     * position 2 gets 10dp and position 7 gets 14dp.
     */
    private val itemDecoration: RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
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

    private var collectAdapter: TheaterCollectTabAdapter? = null

    /**
     * Views are looked up before being configured. Later steps use safe calls, so a missing id
     * turns them into no-ops instead of throwing.
     */
    init {
        inflate(context, R.layout.cw, this)
        commonLoadingView = findViewById(R.id.ct)
        recyclerView = findViewById(R.id.kw)
        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(context, 3)
        collectAdapter = TheaterCollectTabAdapter(context, titleName)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = collectAdapter
        recyclerView?.addItemDecoration(itemDecoration)
        commonLoadingView?.clearBackground()
        setupListeners()
    }

    override fun onResume() {
        super.onResume()
        // needLoad is cleared first so one set flag gives one load and one observer registration.
        // The observer stays until onDestroy, so events while hidden mark the list for the next show.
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
        // Without a login nothing is fetched and no view state changes.
        if (!ParamProvider.isLoggedIn()) return
        DramaApi.fetchCollectionList(object : DramaCallbacks.DramaCallback {
            override fun onSuccess(dramaList: MutableList<DramaInfo>?) {
                DramaHelper.fillCsjDramasWithCallback(dramaList, object : DramaCallbacks.ActionCallback {
                    override fun onSuccess() {
                        // Collected first and removed after the loop, since removing while
                        // iterating would throw ConcurrentModificationException. Example: [csj
                        // with SDK_DRAMA_RES_NULL, csj with another status, non-csj] keeps its
                        // last two entries.
                        val removeAll = ArrayList<DramaInfo>()
                        if (dramaList != null) {
                            for (drama in dramaList) {
                                if (TextUtils.equals(
                                        drama.sourceFrom,
                                        "csj"
                                    ) && drama.thirdSdkResStatusUseInStreamList == DramaInfo.SDK_DRAMA_RES_NULL
                                ) {
                                    removeAll.add(drama)
                                }
                            }
                        }
                        dramaList?.removeAll(removeAll)
                        recyclerView?.refreshComplete()
                        // A null list leaves the loading view and adapter untouched. An empty list
                        // after filtering still reaches the adapter, but with the default message
                        // shown.
                        if (dramaList != null) {
                            if (dramaList.isEmpty()) {
                                commonLoadingView?.showDefaultMessage()
                            } else {
                                commonLoadingView?.hideLoading()
                            }
                            collectAdapter?.setDramaInfos(dramaList)
                        }
                    }

                    // The fill step failed, so the list is shown unfiltered, csj entries included,
                    // with the same null and empty handling.
                    override fun onFailure() {
                        recyclerView?.refreshComplete()
                        if (dramaList != null) {
                            if (dramaList.isEmpty()) {
                                commonLoadingView?.showDefaultMessage()
                            } else {
                                commonLoadingView?.hideLoading()
                            }
                            collectAdapter?.setDramaInfos(dramaList)
                        }
                    }
                })
            }

            // Only the refresh and loading states change; the adapter keeps its previous list.
            override fun onError(code: Int, message: String) {
                recyclerView?.refreshComplete()
                commonLoadingView?.showDefaultMessage()
            }
        })
    }

    /**
     * Non-AccountEvent data is ignored. Platforms 2, 6 and 10 reload. Platform 5 clears the
     * adapter and shows the loading state without fetching. Platforms 15 and 16 only set
     * refreshPending, and any other code does nothing.
     */
    override fun update(observable: Observable, data: Any) {
        if (data is AccountEvent) {
            when (data.platform) {
                2, 10 -> {
                    showLoadingOrError()
                    refreshData()
                }

                5 -> {
                    collectAdapter?.setDramaInfos(null)
                    showLoadingOrError()
                }

                6 -> {
                    showLoadingOrError()
                    refreshData()
                }

                15, 16 -> {
                    refreshPending = true
                }

                else -> {
                }
            }
        }
    }
}
