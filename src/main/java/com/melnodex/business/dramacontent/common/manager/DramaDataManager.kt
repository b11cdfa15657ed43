/*
 * Keeps the drama being played, the last played drama and the hot drama in one lazily created
 * instance. Only the last played drama is persisted, as JSON in SpUtils, and it is restored when
 * the instance is created. Six fields make the round trip, so a restored `lastPlayDrama` lacks
 * values such as like or watch counts.
 */
package com.melnodex.business.dramacontent.common.manager

import com.melnodex.business.dramacontent.common.bean.DramaInfo
import kotlin.LazyThreadSafetyMode
import org.json.JSONObject
import unnamed.SpUtils

class DramaDataManager {

    /**
     * Only `lastPlayDrama` is persisted. This field and `hotDrama` are kept in memory only, and
     * `hotDrama` is set by `DramaCurrentHotDataManager`.
     */
    var playingDrama: DramaInfo? = null

    var lastPlayDrama: DramaInfo? = null

    var hotDrama: DramaInfo? = null

    init {
        val info = SpUtils.getString("key_last_play_drama_info", "")
        if (!info.isNullOrEmpty()) {
            // Corrupt stored JSON is logged and leaves `lastPlayDrama` null.
            try {
                val json = JSONObject(info)
                val dramaInfo = DramaInfo()
                dramaInfo.sourceFrom = json.optString("sourceFrom")
                dramaInfo.id = json.optString("id")
                dramaInfo.title = json.optString("title")
                dramaInfo.coverImage = json.optString("coverImage")
                dramaInfo.index = json.optInt("index")
                dramaInfo.total = json.optInt("total")
                lastPlayDrama = dramaInfo
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A null argument is ignored and the previous value is kept.
     */
    fun saveLastPlayDrama(info: DramaInfo?) {
        if (info != null) {
            // The in-memory value is set before the JSON is written, so a failed write still
            // leaves this session's value updated.
            lastPlayDrama = info
            try {
                val dramaJson = JSONObject()
                dramaJson.put("sourceFrom", info.sourceFrom)
                dramaJson.put("id", info.id)
                dramaJson.put("title", info.title)
                dramaJson.put("coverImage", info.coverImage)
                dramaJson.put("index", info.index)
                dramaJson.put("total", info.total)
                SpUtils.putString("key_last_play_drama_info", dramaJson.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        @JvmStatic
        val instance: DramaDataManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
             DramaDataManager()
        }
    }
}
