/*
 * Lists the signed-in user's liked dramas in a MineRecyclerPager tab. The first onResume with
 * needLoad set starts a load and registers on the EventBus; onDestroy unregisters. loadData
 * fetches the like list and passes it to DramaHelper.fillCsjDramasWithCallback. On success it
 * filters out csj entries without an SDK resource, then updates likeAdapter and the loading view.
 * Unlike refreshData elsewhere, update reloads through recyclerView.refresh() for the reload
 * codes.
 */
package com.melnodex.business.mine.view.pager

import android.content.Context
import android.text.TextUtils
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.mine.view.adapter.TheaterLikeTabAdapter
import java.util.Observable
import java.util.Observer
import unnamed.AccountEvent
import unnamed.DramaApi
import unnamed.DramaCallbacks
import unnamed.DramaHelper
import unnamed.EventBus
import unnamed.ParamProvider

/**
 * 喜欢
 */
class LikeTabView protected constructor(context: Context) :
    MineRecyclerPager(
        context
    ),
    Observer {
    private var likeAdapter: TheaterLikeTabAdapter? = null

    override fun onResume() {
        super.onResume()
        // The flag is cleared before loading, so a flag that is set once causes one load and one
        // observer registration. onDestroy deregisters.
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
        // Without a login this returns before any request or view change.
        if (!ParamProvider.isLoggedIn()) return
        // Every path from here ends in refreshComplete, except a null list after the fill step,
        // which leaves the views unchanged.
        DramaApi.fetchLikeList(object : DramaCallbacks.DramaCallback {
            override fun onSuccess(dramaList: MutableList<DramaInfo>?) {
                DramaHelper.fillCsjDramasWithCallback(dramaList, object : DramaCallbacks.ActionCallback {
                    override fun onSuccess() {
                        // csj items without an SDK resource are collected, then removed after iteration to
                        // avoid ConcurrentModificationException.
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
                        // Emptiness is checked after filtering. A list holding only unusable csj
                        // entries shows the default message, and the empty list still goes to
                        // likeAdapter.
                        if (dramaList != null) {
                            if (dramaList.isEmpty()) {
                                commonLoadingView?.showDefaultMessage()
                            } else {
                                commonLoadingView?.hideLoading()
                            }
                            likeAdapter?.setDramaInfos(dramaList)
                        }
                    }

                    // The fill step failed, so no csj entry is filtered. The list goes to
                    // likeAdapter as fetched.
                    override fun onFailure() {
                        recyclerView?.refreshComplete()
                        if (dramaList != null) {
                            if (dramaList.isEmpty()) {
                                commonLoadingView?.showDefaultMessage()
                            } else {
                                commonLoadingView?.hideLoading()
                            }
                            likeAdapter?.setDramaInfos(dramaList)
                        }
                    }
                })
            }

            // Only the refresh and loading states change here; likeAdapter is not given a new
            // list.
            override fun onError(code: Int, message: String) {
                recyclerView?.refreshComplete()
                commonLoadingView?.showDefaultMessage()
            }
        })
    }

    /**
     * Non-AccountEvent data is ignored. Platforms 2, 6 and 10 show loading and call
     * recyclerView.refresh(). Platforms 17 and 18 only set refreshPending. Platform 5 gives
     * likeAdapter null and shows loading without fetching. Any other code does nothing.
     */
    override fun update(observable: Observable, data: Any) {
        if (data is AccountEvent) {
            when (data.platform) {
                2, 10 -> {
                    showLoadingOrError()
                    recyclerView?.refresh()
                }

                17, 18 -> refreshPending = true

                5 -> {
                    likeAdapter?.setDramaInfos(null)
                    showLoadingOrError()
                }

                6 -> {
                    showLoadingOrError()
                    recyclerView?.refresh()
                }

                else -> {
                }
            }
        }
    }
}
