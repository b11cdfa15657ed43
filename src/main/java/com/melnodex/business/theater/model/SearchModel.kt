/*
 * Merges two paged search sources into one result list and loads a filtered rank list, publishing
 * each through LiveData. search restarts both sources at page 1 and posts to firstPageResults,
 * while loadMore continues from page counters and posts to searchResults. Each request wraps a
 * callback API in suspendCancellableCoroutine, and those callbacks update the shared paging state
 * (currentPage, nextPage, primaryExhausted, endReached). Within one call the search source is
 * awaited before the keyword source. Request errors resume with null rather than throwing.
 */
package com.melnodex.business.theater.model

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.melnodex.business.common.arch.BaseViewModel
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import unnamed.DramaApi
import unnamed.DramaCallbacks
import unnamed.DramaHelper

/**
 * 搜索页面数据 ViewModel
 * - 提供搜索结果、排行榜的 LiveData 数据
 * - 支持搜索逻辑、分页加载等业务处理
 */
class SearchModel : BaseViewModel() {
    /** 首次搜索结果 LiveData */
    val firstPageResults = MutableLiveData<List<DramaInfo?>?>()

    /** 加载更多的搜索结果 LiveData */
    val searchResults = MutableLiveData<List<DramaInfo?>?>()

    /** 排行榜结果 LiveData */
    val rankList = MutableLiveData<List<DramaInfo?>?>()
    //<editor-fold defaultstate="collapsed" desc="成员变量">
    /** 关键字搜索的下一页 */
    private var nextPage = 1

    /** 搜索接口的当前页 */
    private var currentPage = 1

    /** 每页数量（对应关键字搜索） */
    private val pageSize = 10

    /** 标记关键词接口是否已分页完毕 */
    private var primaryExhausted = false

    /** 标记搜索接口是否无更多数据 */
    private var endReached = false
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="数据加载方法">
    /**
     * 首次执行搜索（关键词变更时触发）
     * @param keywords 搜索关键字
     */
    fun search(keywords: String) {
        viewModelScope.launch {
            // 开始搜索前，显示加载动画
            loadingState().setValue(true)

            // 重置搜索状态
            primaryExhausted = false
            // Only the flags are reset here; the page counters are reset because each request
            // helper assigns the page passed in, which is 1 for this call.
            endReached = false

            // 创建新的搜索结果列表
            val list: MutableList<DramaInfo?> =
                ArrayList<DramaInfo?>()

            // 先从搜索接口加载第一页
            val searchPage = requestSearchPage(keywords, 1)
            // A null page, from an error or a finished source, adds nothing; search-source items
            // always come before keyword-source items in the merged list.
            if (searchPage != null) list.addAll(searchPage)

            // 再从关键词接口加载第一页
            val keywordPage = requestKeywordPage(keywords, 1)
            if (keywordPage != null) list.addAll(keywordPage)

            // 更新 LiveData 并通知观察者
            firstPageResults.setValue(list)

            // 搜索完成，隐藏加载动画
            loadingState().setValue(false)
        }
    }


    /**
     * 加载下一页搜索结果
     * @param keywords 当前搜索关键字
     */
    fun loadMore(keywords: String) {
        // 两个接口都已无更多数据
        if (primaryExhausted && endReached) {
            // Null, not an empty list, tells observers both sources are finished; no request is
            // made.
            searchResults.setValue(null)
            return
        }

        // Unlike search, this path does not toggle loadingState.
        viewModelScope.launch {
            val list: MutableList<DramaInfo?> =
                ArrayList<DramaInfo?>()
            // 如果搜索接口未分页完毕，继续加载下一页
            if (!endReached) {
                // currentPage already points past the last loaded page, because a successful
                // request increments it; after search loads page 1, this asks for page 2. A failed
                // request leaves it unchanged, so the same page is retried.
                val searchPage = requestSearchPage(keywords, currentPage)
                if (searchPage != null) list.addAll(searchPage)
            }

            // 如果关键词接口已分页完毕，直接返回当前结果
            if (primaryExhausted) {
                // Only search-source items are posted here, which may be an empty list.
                searchResults.setValue(list)
                return@launch
            }

            // 继续加载关键词接口下一页
            val keywordPage = requestKeywordPage(keywords, nextPage)
            // nextPage is advanced only by PageResultCallback, so after an error the same keyword
            // page is requested again.
            if (keywordPage != null) list.addAll(keywordPage)

            // 更新搜索结果 LiveData
            searchResults.setValue(list)
        }
    }

    /**
     * 加载排行榜数据（Suspend 方式）
     */
    fun loadRankList() {
        // Loading is shown for the whole rank request; rankList receives null if the request
        // failed.
        viewModelScope.launch {
            // 显示加载动画
            loadingState().setValue(true)

            // 异步加载排行榜数据
            val rankResults = fetchRankListData()
            // 更新排行榜 LiveData
            rankList.setValue(rankResults)

            // 隐藏加载动画
            loadingState().setValue(false)
        }
    }


    /**
     * 异步获取排行榜数据，并处理 CSJ 剧集过滤逻辑
     * @return 排行榜数据列表（可能为过滤后的结果），若请求失败则返回 null
     */
    private suspend fun fetchRankListData(): MutableList<DramaInfo?>? =
        suspendCancellableCoroutine { cont ->
            DramaApi.fetchRankList(object : DramaCallbacks.DramaCallback {
                // The list is first passed to fillCsjDramasWithCallback; the coroutine resumes
                // only from its callbacks.
                override fun onSuccess(list: MutableList<DramaInfo?>?) {
                    // 处理 CSJ 剧集后再过滤
                    DramaHelper.fillCsjDramasWithCallback(
                        list,
                        object : DramaCallbacks.ActionCallback {
                            // The matched entries are removed from the received list in place, so
                            // the same list object is resumed, minus those entries.
                            override fun onSuccess() {
                                val filtered: MutableList<DramaInfo?> =
                                    ArrayList<DramaInfo?>()
                                // 收集来源为 csj 且状态为 0 的剧集
                                if (list != null) {
                                    for (info in list) {
                                        // Collected entries are those from the "csj" source whose
                                        // stream-list status equals SDK_DRAMA_RES_NULL.
                                        if (TextUtils.equals(info!!.sourceFrom, "csj") &&
                                            info.thirdSdkResStatusUseInStreamList == DramaInfo.SDK_DRAMA_RES_NULL
                                        ) {
                                            filtered.add(info)
                                        }
                                    }
                                }
                                // 从原始排行榜数据中移除过滤的剧集
                                list?.removeAll(filtered)

                                // 回调成功，返回过滤后的结果
                                cont.resume(list)
                            }

                            // Failure of the fill step still delivers the rank list, just without
                            // filtering.
                            override fun onFailure() {
                                // 失败时返回未过滤的原始列表
                                cont.resume(list)
                            }
                        })
                }

                // A rank request error resumes with null instead of throwing.
                override fun onError(code: Int, msg: String?) {
                    // 请求错误时返回 null
                    cont.resume(null)
                }
            })
        }


    /**
     * 从关键词接口加载指定页的搜索结果
     * @param keywords 搜索关键字
     * @param page 当前页码
     */
    private suspend fun requestKeywordPage(keywords: String, page: Int): MutableList<DramaInfo?>? =
        suspendCancellableCoroutine { cont ->
            nextPage = page
            // nextPage holds the page being requested, so PageResultCallback increments it from
            // the page just loaded.
            DramaHelper.searchDrama(keywords, true, nextPage, pageSize,
                object : DramaCallbacks.DramaCallback {
                    override fun onSuccess(list: MutableList<DramaInfo?>?) {
                        if (list == null) {
                            // A null list from searchDrama ends the keyword source for good. An
                            // error does not, so a later loadMore retries the same page.
                            primaryExhausted = true
                            cont.resume(null)
                        } else {
                            // Null entries are dropped before the stats refresh; the continuation
                            // resumes with the list handed to PageResultCallback, not with this
                            // one.
                            DramaApi.refreshDramaStats(list.filterNotNull(), PageResultCallback(cont))
                        }
                    }

                    override fun onError(code: Int, msg: String?) {
                        cont.resume(null)
                    }
                })
        }

    /**
     * 获取搜索页（分页）结果
     */
    private suspend fun requestSearchPage(keywords: String, page: Int): MutableList<DramaInfo?>? =
        suspendCancellableCoroutine { cont ->
            currentPage = page
            // currentPage is set to the requested page before the call, so a failed request keeps
            // pointing at it.
            DramaApi.searchDramas(keywords, page, object : DramaCallbacks.DramaCallback {
                // Every success advances the page, even an empty one; e.g. page 3 returning an
                // empty list makes currentPage 4 and sets endReached, so loadMore stops asking
                // this source.
                override fun onSuccess(list: MutableList<DramaInfo?>?) {
                    // 更新当前页码
                    currentPage++

                    if (list == null || list.isEmpty()) {
                        // 如果请求到的是空结果，说明已经没有更多数据
                        endReached = true
                    }
                    cont.resume(list)
                }

                // An error neither advances the page nor sets endReached.
                override fun onError(code: Int, msg: String?) {
                    cont.resume(null)
                }
            })
        }

    /**
     * 内部类，用于处理关键词接口的回调
     */
    private inner class PageResultCallback(
        private val cont: CancellableContinuation<MutableList<DramaInfo?>?>
    ) : DramaCallbacks.DramaCallback {

        /**
         * With pageSize 10, a refreshed list of 7 items marks the keyword source finished; exactly
         * 10 items leaves it open, so the next request may return null and finish it then.
         */
        override fun onSuccess(list: MutableList<DramaInfo?>?) {
            nextPage++
            // 如果页数据小于 pageSize，标记已经没有更多数据
            if (list == null || list.size < pageSize) {
                primaryExhausted = true
            }
            cont.resume(list)
        }

        /**
         * A stats refresh error resumes with null and keeps nextPage, so loadMore retries the same
         * keyword page.
         */
        override fun onError(code: Int, msg: String?) {
            cont.resume(null)
        }
    }
}
