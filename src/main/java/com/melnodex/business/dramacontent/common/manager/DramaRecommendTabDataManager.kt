/*
 * Caches the result of one recommend request, the first page of 5 items, so a tab can use it
 * whether the request ends before or after the tab attaches. refresh marks the request as started
 * and loads; setCallback registers a waiting listener and starts the load only if none was
 * started. The listener is notified once and then cleared, while the items stay available through
 * getDramaItems and isLoaded.
 */
package com.melnodex.business.dramacontent.common.manager

import com.melnodex.business.main.bean.DramaItem
import unnamed.DramaCallbacks

class DramaRecommendTabDataManager {
    private var dramaItems: MutableList<DramaItem>? = null
    private var callback: DramaCallbacks.ItemCallback? = null
    private var loaded = false
    private var requested = false

    // 加载推荐
    fun refresh() {
        requested = true
        requestRecommend()
    }

    private fun requestRecommend() {
        DramaContentManager.getInstance().loadDramas(
            "",
            "recommend",
            1,
            5,
            false,
            object : DramaCallbacks.ItemCallback {
                override fun onItemsLoaded(items: MutableList<DramaItem>?) {
                    // loaded is also set on error, so isLoaded being true does not mean items
                    // exist. A callback set after the response arrived is not called by this
                    // class.
                    loaded = true
                    dramaItems = items
                    callback?.onItemsLoaded(items)
                    callback = null
                }

                override fun onError(errorCode: Int, errorMessage: String?) {
                    loaded = true
                    callback?.onError(errorCode, errorMessage)
                    callback = null
                }
            })
    }

    fun isLoaded(): Boolean {
        return loaded
    }

    fun getDramaItems(): MutableList<DramaItem>? {
        return dramaItems
    }

    fun setCallback(callback: DramaCallbacks.ItemCallback) {
        this.callback = callback
        // Nothing preloaded yet (the splash did not run): the waiting tab starts the request.
        if (!requested) refresh()
    }

    companion object {
        private val instanceHolder: Lazy<DramaRecommendTabDataManager> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DramaRecommendTabDataManager() }

        @JvmStatic
        val instance: DramaRecommendTabDataManager
            get() = instanceHolder.value

    }
}
