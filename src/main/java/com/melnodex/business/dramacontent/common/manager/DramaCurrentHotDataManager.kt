/*
 * Fetches the current hot drama and publishes it as `DramaDataManager.instance.hotDrama`.
 * `requestHotList` parses only the first `hot_list` entry into a `DramaInfo`. `fetchHotData` holds
 * that result until the SDK has started. `handleList` then stores non-csj entries directly and
 * lets `DramaHelper` fill csj entries first. `requestHotData` records that loading finished and
 * passes the outcome to the pending `callback`, then clears it so it fires at most once.
 */
package com.melnodex.business.dramacontent.common.manager

import com.melnodex.business.dramacontent.common.bean.DramaInfo
import kotlin.LazyThreadSafetyMode
import org.json.JSONObject
import unnamed.ApiUrls
import unnamed.DramaCallbacks.DramaCallback
import unnamed.DramaHelper
import unnamed.HttpClient
import unnamed.RequestCallback
import unnamed.SdkInitializer

class DramaCurrentHotDataManager {

    /**
     * Set on both success and error, so it means a request has finished, not that data exists.
     */
    private var loaded: Boolean = false

    private var dramaList: List<DramaInfo>? = null

    private var callback: DramaCallback? = null

    fun requestHotData() {
        fetchHotData(object : DramaCallback {
            override fun onSuccess(list: List<DramaInfo>?) {
                loaded = true
                dramaList = list
                callback?.onSuccess(dramaList)
                callback = null
            }

            override fun onError(code: Int, msg: String?) {
                loaded = true
                callback?.onError(code, msg)
                callback = null
            }
        })
    }

    /**
     * Network errors are passed straight through, while a parsed list waits until the SDK has
     * started.
     */
    private fun fetchHotData(callback: DramaCallback?) {
        requestHotList(object : DramaCallback {
            override fun onError(code: Int, msg: String?) {
                callback?.onError(code, msg)
            }

            override fun onSuccess(list: List<DramaInfo>?) {
                if (SdkInitializer.isSdkStarted()) {
                    handleList(list, callback)
                } else {
                    // If the SDK fails to start, the parsed list is dropped and error -1 is
                    // reported.
                    SdkInitializer.addStartListener { suc: Boolean, msg: String ->
                        if (suc) {
                            handleList(list, callback)
                        } else {
                            callback?.onError(-1, "sdk start fail")
                        }
                    }
                }
            }
        })
    }

    private fun handleList(list: List<DramaInfo>?, callback: DramaCallback?) {
        // A null list ends here without calling the callback.
        if (list == null) {
            return
        }
        if (list.isEmpty()) {
            callback?.onError(-1, "list empty")
            return
        }
        // Only the first item's source is checked. A non-csj item is already complete, so it
        // becomes `hotDrama` at once.
        if (list[0].sourceFrom != DramaInfo.FROM_CSJ) {
            DramaDataManager.instance.hotDrama = list[0]
            callback?.onSuccess(list)
            return
        }
        // csj items get their details from `DramaHelper` first. If the filled list is empty,
        // `hotDrama` is left unchanged but success is still reported.
        DramaHelper.fillCsjDramasWithListener(list, object : DramaCallback {
            override fun onSuccess(list: List<DramaInfo>?) {
                if (!list.isNullOrEmpty()) {
                    DramaDataManager.instance.hotDrama = list[0]
                }
                callback?.onSuccess(list)
            }

            override fun onError(code: Int, msg: String?) {
                callback?.onError(code, msg)
            }
        })
    }

    private fun requestHotList(callback: DramaCallback?) {
        val params = HashMap<String, String>()
        HttpClient.get(ApiUrls.hotListUrl, params, object : RequestCallback {
            override fun onSuccess(result: String) {
                // This list holds at most one item, because only index 0 of `hot_list` is read.
                val list: MutableList<DramaInfo> = ArrayList()
                try {
                    val json = JSONObject(result)
                    if ("0" == json.optString("code")) {
                        val data = json.optJSONObject("data")
                        val hotList = data?.optJSONArray("hot_list")
                        if (hotList != null && hotList.length() > 0) {
                            val listItemJson = hotList.getJSONObject(0)
                            if (listItemJson != null) {
                                val dramaInfo = DramaInfo()
                                dramaInfo.id = listItemJson.optString("drama_id")
                                dramaInfo.likeNum = listItemJson.optLong("total_like_num")
                                dramaInfo.collectNum = listItemJson.optLong("total_collect_num")
                                dramaInfo.watchNum = listItemJson.optLong("total_watch_num")
                                // Only a value of 1 counts as collected, and a missing key reads
                                // as 0.
                                dramaInfo.isCollect = listItemJson.optInt("collected") == 1
                                dramaInfo.index = listItemJson.optInt("last_play_episode")
                                // The source decides the fill: csj from the SDK, wxs carries its own fields.
                                dramaInfo.sourceFrom = listItemJson.optString("source")
                                if (dramaInfo.sourceFrom == DramaInfo.FROM_WXS) {
                                    dramaInfo.title = listItemJson.optString("title")
                                    dramaInfo.desc = listItemJson.optString("desc")
                                    dramaInfo.coverImage = listItemJson.optString("cover")
                                    dramaInfo.total = listItemJson.optInt("total_episode")
                                    dramaInfo.lastPlayEpisodeUrl = listItemJson.optString("last_play_episode_url")
                                }
                                list.add(dramaInfo)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // A parse exception, a code other than "0", or an empty `hot_list` all end here as
                // error -1 with an empty message.
                if (list.isEmpty()) {
                    callback?.onError(-1, "")
                } else {
                    callback?.onSuccess(list)
                }
            }

            override fun onFailure(errorMsg: String) {
                callback?.onError(-1, errorMsg)
            }
        })
    }

    companion object {
        @JvmStatic
        val instance: DramaCurrentHotDataManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DramaCurrentHotDataManager()
        }
    }
}
