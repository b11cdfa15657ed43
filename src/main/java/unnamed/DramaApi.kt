/*
 * Wraps the drama-related HTTP endpoints. Each public fetch method builds a query-parameter map
 * and passes it, with an endpoint from ApiUrls, to HttpClient.get. It also passes a private
 * RequestCallback that parses the JSON reply and forwards the outcome to the caller's callback.
 * Every parser first requires a top-level "code" of "0". The list parsers then turn a JSON array
 * into new DramaInfo objects, while refreshDramaStats and fetchDramaDetail write the server's
 * values into DramaInfo objects the caller already holds. Caller callbacks may be null, so every
 * hand-off is null-checked.
 */
package unnamed

import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.main.bean.DramaItem
import org.json.JSONObject

/**
 * 短剧相关网络请求处理
 */
object DramaApi {
    /**
     * Requests the user's collection with no query parameters. CollectionListCallback turns the
     * reply into DramaInfo entries whose index is last_play_episode.
     */
    fun fetchCollectionList(callback: DramaCallbacks.DramaCallback?) {
        val params = HashMap<String, String>()
        HttpClient.get(ApiUrls.collectionListUrl, params, CollectionListCallback(callback))
    }

    /**
     * Same shape as fetchCollectionList, sent to the like-list endpoint and parsed by
     * LikeListCallback.
     */
    fun fetchLikeList(callback: DramaCallbacks.DramaCallback?) {
        val params = HashMap<String, String>()
        HttpClient.get(ApiUrls.likeListUrl, params, LikeListCallback(callback))
    }

    /**
     * Watch history comes from recordedUrl. HistoryListCallback parses it with the same success
     * and error rules as the like list.
     */
    fun fetchWatchHistory(callback: DramaCallbacks.DramaCallback?) {
        val params = HashMap<String, String>()
        HttpClient.get(ApiUrls.recordedUrl, params, HistoryListCallback(callback))
    }

    /**
     * 拉取榜单
     */
    fun fetchRankList(callback: DramaCallbacks.DramaCallback?) {
        // No parameters are sent. RankListCallback reads the entries from data.rank_list rather
        // than from data itself.
        val params = HashMap<String, String>()
        HttpClient.get(ApiUrls.rankListUrl, params, RankListCallback(callback))
    }

    /**
     * 当前所有剧集数据获取剧集的点赞，收藏，观看数
     */
    @JvmStatic
    fun refreshDramaStats(list: List<DramaInfo>?, callback: DramaCallbacks.DramaCallback?) {
        // A null list is reported as an error with code -1, and no request is made.
        if (list == null) {
            if (callback != null) {
                callback.onError(-1, "list is null")
            }
            return
        }
        // An empty list succeeds at once with that same empty list and no request, so callers
        // never get the "list empty" error here.
        if (list.isEmpty()) {
            if (callback != null) {
                callback.onSuccess(list)
            }
            return
        }
        val size = list.size
        // Builds drama_str as comma-separated id-total pairs while indexing the same objects by
        // id, so the reply can be matched back. Example: ids "12" and "34" with totals 80 and 60
        // give "12-80,34-60". If two entries share an id, both appear in the string but the map
        // keeps only the later object.
        val sb = StringBuilder()
        val map = HashMap<String, DramaInfo>()
        for (i in 0 until size) {
            val info = list[i]
            sb.append(info.id).append("-").append(info.total)
            // The comma goes only between pairs, never after the last one.
            if (i != size - 1) sb.append(",")
            map[info.id.toString()] = info
        }
        val params = HashMap<String, String>()
        params["drama_str"] = sb.toString()
        // The batch request sends drama_str as its only parameter to batchGetLcwUrl.
        HttpClient.get(ApiUrls.batchGetLcwUrl, params, object : RequestCallback {
            override fun onSuccess(response: String?) {
                // Holds only the dramas the reply actually covered. Their order follows the
                // reply's key iteration, not the input list.
                val lists = ArrayList<DramaInfo>()
                try {
                    val json = JSONObject(response)
                    // The code is compared as a string; optString also turns a numeric 0 in the
                    // reply into "0", so both forms match.
                    if (json.optString("code") == "0") {
                        val dataObj = json.optJSONObject("data")
                        if (dataObj != null) {
                            val keys = dataObj.keys()
                            if (keys != null) {
                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    // Keys the server returns that were not requested are ignored.
                                    if (map.containsKey(key)) {
                                        val info = map[key]
                                        if (info != null) {
                                            // A key whose value is not an object is skipped, so
                                            // that DramaInfo stays untouched and out of the
                                            // result.
                                            val obj = dataObj.optJSONObject(key) ?: continue
                                            // Fields are written into the caller's own DramaInfo
                                            // instances, so the new values are also visible
                                            // through the original list. A missing number becomes
                                            // 0 and a missing source becomes an empty string, per
                                            // the opt defaults.
                                            info.sourceFrom = obj.optString("source")
                                            info.likeNum = obj.optLong("total_like_num")
                                            info.collectNum = obj.optLong("total_collect_num")
                                            info.watchNum = obj.optLong("total_watch_num")
                                            // A collected value of 1 sets the flag; any other
                                            // value, including a missing one, clears it.
                                            info.setCollect(obj.optInt("collected") == 1)
                                            info.index = obj.optInt("last_play_episode")
                                            lists.add(info)
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A parse failure is only logged, and whatever was added before the exception
                    // is still delivered below.
                    e.printStackTrace()
                }
                // An empty result is an error even when the server answered with code 0, for
                // example when none of its keys matched a requested id.
                if (lists.isEmpty()) {
                    callback?.onError(-1, "list empty")
                } else {
                    callback?.onSuccess(lists)
                }
            }

            override fun onFailure(errorMsg: String) {
                // Transport failures use the fixed code -1 and pass the HttpClient message
                // through.
                callback?.onError(-1, errorMsg)
            }
        })
    }

    /**
     * 拉取搜索的剧集
     */
    fun searchDramas(keyWords: String, page: Int, callback: DramaCallbacks.DramaCallback?) {
        val params = HashMap<String, String>()
        // The page number is sent as a decimal string, and source is fixed to wxs for every
        // search.
        params["page_num"] = page.toString()
        params["source"] = "wxs"
        params["search_txt"] = keyWords
        HttpClient.get(ApiUrls.searchUrl, params, SearchResultCallback(callback))
    }

    /**
     * 获取剧集详情：收藏状态、点赞列表及点赞、收藏、观看数
     */
    fun fetchDramaDetail(info: DramaInfo, callback: DramaCallbacks.ResultCallback?) {
        val params = HashMap<String, String>()
        // drama_id and source come straight from info. DramaDetailCallback later fills
        // info.sourceFrom from the reply if it was empty here.
        params["drama_id"] = info.id
        params["source"] = info.sourceFrom
        HttpClient.get(ApiUrls.dramaInfosUrl, params, DramaDetailCallback(callback, info))
    }

    /**
     * 获取剧集播放链接
     */
    fun fetchPlayUrl(info: DramaInfo, callback: DramaCallbacks.DataCallback?) {
        val params = HashMap<String, String>()
        params["drama_id"] = info.id
        // The episode requested is info.index, so the wanted episode must be set on info before
        // calling. The URL comes back as a plain string through DataCallback.
        params["episode"] = info.index.toString()
        params["source"] = info.sourceFrom
        HttpClient.get(ApiUrls.episodeUrl, params, PlayUrlCallback(callback))
    }

    // ---------- private callback implementations ----------
    private class CollectionListCallback(private val callback: DramaCallbacks.DramaCallback?) : RequestCallback {
        /**
         * On code 0, success is reported even when data is missing or empty, which gives an empty
         * list.
         */
        override fun onSuccess(response: String?) {
            val list = ArrayList<DramaInfo>()
            try {
                val json = JSONObject(response)
                val code = json.optString("code")
                if (code == "0") {
                    val arr = json.optJSONArray("data")
                    if (arr != null && arr.length() > 0) {
                        var i = 0
                        val len = arr.length()
                        while (i < len) {
                            val obj = arr.optJSONObject(i)
                            if (obj != null) {
                                val info = DramaInfo()
                                info.id = obj.optString("drama_id")
                                info.index = obj.optInt("last_play_episode")
                                info.sourceFrom = obj.optString("source")
                                // Only wxs entries read metadata from the reply. Other entries
                                // keep just id, index and source, and title, total, desc and cover
                                // stay at DramaInfo's defaults.
                                if (info.sourceFrom == "wxs") {
                                    info.title = obj.optString("title")
                                    info.total = obj.optInt("total_episode")
                                    info.desc = obj.optString("desc")
                                    info.coverImage = obj.optString("cover")
                                }
                                list.add(info)
                            }
                            i++
                        }
                    }
                    callback?.onSuccess(list)
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reached only when code is not 0 or parsing threw. If an exception hit partway
            // through, the entries parsed so far are delivered as success; otherwise the error has
            // code -1 and an empty message.
            if (list.isEmpty()) {
                callback?.onError(-1, "")
            } else {
                callback?.onSuccess(list)
            }
        }

        override fun onFailure(errorMsg: String) {
            callback?.onError(-1, errorMsg)
        }
    }

    /**
     * Unlike the list callbacks, this one updates the DramaInfo passed to fetchDramaDetail and
     * signals success with no payload, so the caller reads the results from its own object.
     */
    private class DramaDetailCallback(private val callback: DramaCallbacks.ResultCallback?, private val info: DramaInfo) : RequestCallback {
        override fun onSuccess(response: String?) {
            try {
                val json = JSONObject(response)
                if (json.optString("code") == "0") {
                    val dataObj = json.optJSONObject("data")
                    if (dataObj != null) {
                        info.setCollect(dataObj.optInt("collected") == 1)
                        // lock_episode_start becomes 0 when it is absent.
                        info.lockStartIndex = dataObj.optInt("lock_episode_start")
                        info.index = dataObj.optInt("last_play_episode")
                        // like_episode holds episode numbers, and duplicates collapse in the set.
                        // setLikeList is called only when the array is present; otherwise info's
                        // like list is not touched here.
                        val likeListObj = dataObj.optJSONArray("like_episode")
                        if (likeListObj != null) {
                            val likeList = HashSet<Int>()
                            var i = 0
                            val len = likeListObj.length()
                            while (i < len) {
                                likeList.add(likeListObj.optInt(i))
                                i++
                            }
                            info.setLikeList(likeList)
                        }
                        // drama_lcw holds the counters. collect and watch are read directly, while
                        // likes are nested as a total plus a per-episode breakdown.
                        val dramaLcw = dataObj.optJSONObject("drama_lcw")
                        if (dramaLcw != null) {
                            info.collectNum = dramaLcw.optLong("collect")
                            info.watchNum = dramaLcw.optLong("watch")
                            val likeObj = dramaLcw.optJSONObject("like")
                            if (likeObj != null) {
                                info.likeNum = likeObj.optLong("total")
                                // Maps episode number to like count; for example, detail {"3":
                                // 120} gives 3 -> 120, with each key converted by
                                // StringUtils.parseInt. A new map is set whenever the like object
                                // exists, and it stays empty if detail is absent.
                                val likeMap = HashMap<Int, Long>()
                                val detailObj = likeObj.optJSONObject("detail")
                                if (detailObj != null) {
                                    val keys = detailObj.keys()
                                    if (keys != null) {
                                        while (keys.hasNext()) {
                                            val key = keys.next()
                                            likeMap[StringUtils.parseInt(key)] = detailObj.optLong(key)
                                        }
                                    }
                                }
                                info.setLikeNumberMap(likeMap)
                            }
                        }

                        // 如果没有sourceFrom
                        var from = info.sourceFrom
                        // The reply's source is used only when info has none. This step must run
                        // before the wxs check below, so such dramas still get their metadata
                        // filled.
                        if (from.isNullOrEmpty()) {
                            from = dataObj.optString("source")
                            info.sourceFrom = from
                        }
                        // 来源为 wxs 时补齐剧集信息
                        if (info.sourceFrom == "wxs") {
                            info.title = dataObj.optString("title")
                            info.total = dataObj.optInt("total_episode")
                            info.desc = dataObj.optString("desc")
                            info.coverImage = dataObj.optString("cover")
                            // This field is filled here, in RankListCallback and in parseDrama,
                            // but not by the other list callbacks.
                            info.lastPlayEpisodeUrl = dataObj.optString("last_play_episode_url")
                        }
                        callback?.onSuccess()
                        return
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A non-zero code, missing data or an exception all end as an error with an empty
            // message. Values already written to info before an exception stay written.
            callback?.onError("")
        }

        override fun onFailure(errorMsg: String?) {
            callback?.onError(errorMsg)
        }
    }

    private class PlayUrlCallback(private val callback: DramaCallbacks.DataCallback?) : RequestCallback {
        override fun onSuccess(response: String?) {
            try {
                val json = JSONObject(response)
                if (json.optString("code") == "0") {
                    val dataObj = json.optJSONObject("data")
                    if (dataObj != null) {
                        val url = dataObj.optString("url")
                        // An empty url counts as failure, the same as a missing one.
                        if (!url.isNullOrEmpty()) {
                            callback?.onSuccess(url)
                            return
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            callback?.onError("")
        }

        override fun onFailure(errorMsg: String?) {
            callback?.onError(errorMsg)
        }
    }

    /**
     * Uses the same success and fallback rules as CollectionListCallback: code 0 always leads to
     * onSuccess, possibly with an empty list.
     */
    private class HistoryListCallback(private val callback: DramaCallbacks.DramaCallback?) : RequestCallback {
        override fun onSuccess(response: String?) {
            val list = ArrayList<DramaInfo>()
            try {
                val json = JSONObject(response)
                if (json.optString("code") == "0") {
                    val arr = json.optJSONArray("data")
                    if (arr != null && arr.length() > 0) {
                        var i = 0
                        val len = arr.length()
                        while (i < len) {
                            val obj = arr.optJSONObject(i)
                            if (obj != null) {
                                val info = DramaInfo()
                                info.id = obj.optString("drama_id")
                                // This list takes the index from "episode", while
                                // CollectionListCallback reads last_play_episode.
                                info.index = obj.optInt("episode")
                                info.sourceFrom = obj.optString("source")
                                if (info.sourceFrom == "wxs") {
                                    info.title = obj.optString("title")
                                    info.total = obj.optInt("total_episode")
                                    info.desc = obj.optString("desc")
                                    info.coverImage = obj.optString("cover")
                                }
                                list.add(info)
                            }
                            i++
                        }
                    }
                    callback?.onSuccess(list)
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (list.isEmpty()) {
                callback?.onError(-1, "")
            } else {
                callback?.onSuccess(list)
            }
        }

        override fun onFailure(errorMsg: String) {
            callback?.onError(-1, errorMsg)
        }
    }

    /**
     * Parsing and error handling match HistoryListCallback.
     */
    private class LikeListCallback(private val callback: DramaCallbacks.DramaCallback?) : RequestCallback {
        override fun onSuccess(response: String?) {
            val list = ArrayList<DramaInfo>()
            try {
                val json = JSONObject(response)
                if (json.optString("code") == "0") {
                    val arr = json.optJSONArray("data")
                    if (arr != null && arr.length() > 0) {
                        var i = 0
                        val len = arr.length()
                        while (i < len) {
                            val obj = arr.optJSONObject(i)
                            if (obj != null) {
                                val info = DramaInfo()
                                info.id = obj.optString("drama_id")
                                // As in HistoryListCallback, the index comes from "episode".
                                info.index = obj.optInt("episode")
                                info.sourceFrom = obj.optString("source")
                                if (info.sourceFrom == "wxs") {
                                    info.title = obj.optString("title")
                                    info.total = obj.optInt("total_episode")
                                    info.desc = obj.optString("desc")
                                    info.coverImage = obj.optString("cover")
                                }
                                list.add(info)
                            }
                            i++
                        }
                    }
                    callback?.onSuccess(list)
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (list.isEmpty()) {
                callback?.onError(-1, "")
            } else {
                callback?.onSuccess(list)
            }
        }

        override fun onFailure(errorMsg: String) {
            callback?.onError(-1, errorMsg)
        }
    }

    /**
     * Every rank entry carries counters, rank and the collected flag. Title, total, desc, cover
     * and the last-play URL are read only for wxs entries.
     */
    private class RankListCallback(private val callback: DramaCallbacks.DramaCallback?) : RequestCallback {
        override fun onSuccess(response: String?) {
            val list = ArrayList<DramaInfo>()
            try {
                val json = JSONObject(response)
                val code = json.optString("code")
                if (code == "0") {
                    val dataObj = json.optJSONObject("data")
                    val arr = dataObj?.optJSONArray("rank_list")
                    if (arr != null && arr.length() > 0) {
                        var i = 0
                        val len = arr.length()
                        while (i < len) {
                            // This inner dataObj is each rank entry and shadows the outer data
                            // object, so the fields below come from the entry.
                            val dataObj = arr.optJSONObject(i)
                            if (dataObj != null) {
                                val info = DramaInfo()
                                info.id = dataObj.optString("drama_id")
                                info.rank = dataObj.optInt("rank")
                                info.likeNum = dataObj.optLong("total_like_num")
                                info.collectNum = dataObj.optLong("total_collect_num")
                                info.watchNum = dataObj.optLong("total_watch_num")
                                info.setCollect(dataObj.optInt("collected") == 1)
                                info.index = dataObj.optInt("last_play_episode")
                                info.sourceFrom = dataObj.optString("source")
                                if (info.sourceFrom == "wxs") {
                                    info.title = dataObj.optString("title")
                                    info.total = dataObj.optInt("total_episode")
                                    info.desc = dataObj.optString("desc")
                                    info.coverImage = dataObj.optString("cover")
                                    info.lastPlayEpisodeUrl = dataObj.optString("last_play_episode_url")
                                }
                                list.add(info)
                            }
                            i++
                        }
                    }
                    callback?.onSuccess(list)
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (list.isEmpty()) {
                callback?.onError(-1, "")
            } else {
                callback?.onSuccess(list)
            }
        }

        override fun onFailure(errorMsg: String) {
            callback?.onError(-1, errorMsg)
        }
    }

    /**
     * Each element of data.lists is a section with its own lists array of dramas and an integer
     * type, and it becomes one DramaItem.
     */
    private class HomeSectionsCallback(private val callback: DramaCallbacks.ItemCallback?) : RequestCallback {
        override fun onSuccess(response: String?) {
            try {
                val json = JSONObject(response)
                if (json.optString("code") == "0") {
                    val sections = ArrayList<DramaItem>()
                    val dataObj = json.optJSONObject("data")
                    val sectionsArr = dataObj?.optJSONArray("lists")
                    if (sectionsArr != null && sectionsArr.length() > 0) {
                        var i = 0
                        val len = sectionsArr.length()
                        while (i < len) {
                            val sectionObj = sectionsArr.optJSONObject(i)
                            if (sectionObj != null) {
                                val itemsArr = sectionObj.optJSONArray("lists")
                                // Sections with no items are dropped, so the result can have fewer
                                // sections than the reply. i is advanced before continue so the
                                // loop still moves forward.
                                if (itemsArr == null || itemsArr.length() <= 0) {
                                    i++
                                    continue
                                }
                                val items = ArrayList<DramaInfo>()
                                var j = 0
                                val itemsLen = itemsArr.length()
                                while (j < itemsLen) {
                                    val itemObj = itemsArr.optJSONObject(j)
                                    if (itemObj == null) {
                                        j++
                                        continue
                                    }
                                    val info = parseDrama(itemObj)
                                    if (info != null) items.add(info)
                                    j++
                                }
                                // type is read after the items and becomes 0 if it is missing.
                                val type = sectionObj.optInt("type")
                                sections.add(DramaItem(type, items))
                            }
                            i++
                        }
                    }
                    // Code 0 always succeeds, even with no sections. Unlike the list callbacks,
                    // entries parsed before an exception are not delivered.
                    callback?.onItemsLoaded(sections)
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            callback?.onError(-1, "")
        }

        override fun onFailure(errorMsg: String?) {
            callback?.onError(-1, errorMsg)
        }
    }

    /**
     * Shared by home, label and search parsing. Unlike the per-endpoint parsers, it reads every
     * field whatever the source, and it returns null only for a null object.
     */
    private fun parseDrama(o: JSONObject?): DramaInfo? {
        if (o == null) return null
        val item = DramaInfo()
        item.setSourceFrom(o.optString("source"))
        item.setId(o.optString("drama_id"))
        item.setTitle(o.optString("title"))
        item.setDesc(o.optString("desc"))
        item.setTotal(o.optInt("total_episode"))
        item.setCoverImage(o.optString("cover"))
        item.setLikeNum(o.optLong("total_like_num"))
        item.setCollectNum(o.optLong("total_collect_num"))
        item.setWatchNum(o.optLong("total_watch_num"))
        item.setCollect(o.optInt("collected") == 1)
        item.setIndex(o.optInt("last_play_episode"))
        item.setLastPlayEpisodeUrl(o.optString("last_play_episode_url"))
        return item
    }

    /**
     * Label results are a flat data array parsed entirely by parseDrama, and code 0 succeeds even
     * with no items.
     */
    private class LabelListCallback(private val callback: DramaCallbacks.DramaCallback?) : RequestCallback {
        override fun onSuccess(response: String?) {
            try {
                val json = JSONObject(response)
                if (json.optString("code") == "0") {
                    val items = ArrayList<DramaInfo>()
                    val arr = json.optJSONArray("data")
                    if (arr != null && arr.length() > 0) {
                        var i = 0
                        val len = arr.length()
                        while (i < len) {
                            val obj = arr.optJSONObject(i)
                            if (obj == null) {
                                i++
                                continue
                            }
                            val info = parseDrama(obj)
                            if (info != null) items.add(info)
                            i++
                        }
                    }
                    callback?.onSuccess(items)
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            callback?.onError(-1, "")
        }

        override fun onFailure(errorMsg: String?) {
            callback?.onError(-1, errorMsg)
        }
    }

    /**
     * Both paging values are sent as decimal strings to hotTabListUrl.
     */
    fun fetchHomeSections(pageNum: Int, pageSize: Int, callback: DramaCallbacks.ItemCallback?) {
        val params = HashMap<String, String>()
        params["page_num"] = pageNum.toString()
        params["page_size"] = pageSize.toString()
        HttpClient.get(ApiUrls.hotTabListUrl, params, HomeSectionsCallback(callback))
    }

    /**
     * label is sent as given, and the reply is handled by LabelListCallback.
     */
    fun fetchLabelDramas(label: String, pageNum: Int, callback: DramaCallbacks.DramaCallback?) {
        val params = HashMap<String, String>()
        params["page_num"] = pageNum.toString()
        params["label"] = label
        HttpClient.get(ApiUrls.dramaListUrl, params, LabelListCallback(callback))
    }

    /**
     * Search results sit in data.search_list. Any failure, including an exception after some
     * entries were read, reports error -1 with an empty message and drops those entries.
     */
    private class SearchResultCallback(private val callback: DramaCallbacks.DramaCallback?) : RequestCallback {
        override fun onSuccess(response: String?) {
            try {
                val json = JSONObject(response)
                if (json.optString("code") == "0") {
                    val list = ArrayList<DramaInfo>()
                    val data = json.optJSONObject("data")
                    val arr = data?.optJSONArray("search_list")
                    if (arr != null && arr.length() > 0) {
                        var i = 0
                        val len = arr.length()
                        while (i < len) {
                            val obj = arr.optJSONObject(i)
                            if (obj == null) {
                                i++
                                continue
                            }
                            val item = parseDrama(obj)
                            if (item != null) list.add(item)
                            i++
                        }
                    }
                    callback?.onSuccess(list)
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            callback?.onError(-1, "")
        }

        override fun onFailure(errorMsg: String?) {
            callback?.onError(-1, errorMsg)
        }
    }
}
