/*
 * Supplies drama category tabs, preferring JSON cached in SpUtils under "key_drama_tab_data" and
 * falling back to the classify-list API. fetchTabs refreshes that cache without a listener.
 * loadTabs parses the cache and calls the server only when parsing gives null or an empty list. On
 * a "0" response the raw data string is stored before parsing, so later loadTabs calls read it
 * from the cache.
 */
package com.melnodex.business.dramacontent.common.manager

import com.melnodex.business.dramacontent.common.bean.DramaTab
import unnamed.ApiUrls
import unnamed.DramaCallbacks
import unnamed.HttpClient
import unnamed.RequestCallback
import unnamed.SpUtils
import org.json.JSONArray
import org.json.JSONObject

class DramaTabDataManager {
    // 初始化tab数据
    fun fetchTabs() {
        fetchTabsFromServer(null)
    }

    // 加载tab数据
    fun loadTabs(callback: DramaCallbacks.TabCallback?) {
        val tabDataJson = SpUtils.getString("key_drama_tab_data", null)
        var tabs = parseTabs(tabDataJson)
        // An empty cached list is treated the same as a missing one and triggers a server request.
        if (tabs == null || tabs.isEmpty()) {
            fetchTabsFromServer(callback)
            return
        }
        // Cached tabs are returned without any refresh; only fetchTabs or an empty cache brings
        // new ones.
        callback?.onTabsLoaded(tabs)
    }

    // 获取短剧Tab数据
    private fun fetchTabsFromServer(callback: DramaCallbacks.TabCallback?) {
        val params: MutableMap<String?, String?> =
            HashMap<String?, String?>()
        HttpClient.get(ApiUrls.classifyListUrl,
            params,
            object : RequestCallback {
                override fun onSuccess(resultString: String) {
                    var tabs: MutableList<DramaTab>? = null
                    try {
                        val result =
                            JSONObject(resultString)
                        val code = result.optString("code")
                        if ("0" == code) {
                            // The data field is stored as text even if it later fails to parse. In
                            // that case parseTabs returns null, so the next loadTabs goes back to
                            // the server.
                            val dataArray = result.optString("data")
                            SpUtils.putString(
                                "key_drama_tab_data",
                                dataArray
                            )
                            tabs = parseTabs(dataArray)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // A non-"0" code, bad JSON or an unparsable data field all report "list
                    // empty". A valid but empty classify_list gives an empty list, which goes to
                    // onTabsLoaded.
                    if (tabs == null) {
                        callback?.onError("list empty")
                    } else {
                        callback?.onTabsLoaded(tabs)
                    }
                }

                override fun onFailure(errorMsg: String) {
                    callback?.onError(errorMsg)
                }
            })
    }

    // 解析tab数据
    private fun parseTabs(tabDataJson: String?): MutableList<DramaTab>? {
        if (tabDataJson == null || tabDataJson.isEmpty()) {
            return null
        }
        try {
            val dataObject = JSONObject(tabDataJson)
            // A missing classify_list gives null. Entries that are not objects are skipped, and
            // missing label or source fields become empty strings through optString.
            val tabsArray: JSONArray = dataObject.optJSONArray("classify_list") ?: return null
            val tabs: MutableList<DramaTab> = ArrayList<DramaTab>()
            val count = tabsArray.length()
            if (count > 0) {
                for (i in 0..<count) {
                    val tabObject = tabsArray.optJSONObject(i)
                    if (tabObject != null) {
                        val label = tabObject.optString("label")
                        val source = tabObject.optString("source")
                        tabs.add(DramaTab(label, source))
                    }
                }
            }
            return tabs
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Lazily created shared instance; SYNCHRONIZED mode ensures concurrent first access builds
     * only one.
     */
    companion object {
        private val instanceHolder: Lazy<DramaTabDataManager> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DramaTabDataManager() }

        @JvmStatic
        val instance: DramaTabDataManager
            get() = instanceHolder.value

    }
}
