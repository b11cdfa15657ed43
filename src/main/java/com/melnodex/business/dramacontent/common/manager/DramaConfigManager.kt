/*
 * Holds the drama unlock and ad settings and a per-day count of watched ads. On construction it
 * replays the last good config response from SpUtils, so values exist before `fetchConfig`
 * refreshes them from the server through the same `parseConfig` path. The `*Config` getters fill
 * in defaults for unset values. `recordAdWatch` and `isVipUnlockToday` share one stored
 * "<date>_<count>" string, so the count starts again at zero each new day. A single lazily created
 * instance is shared.
 */
package com.melnodex.business.dramacontent.common.manager

import android.text.TextUtils
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import kotlin.LazyThreadSafetyMode
import org.json.JSONObject
import unnamed.ApiUrls
import unnamed.DateUtils
import unnamed.HttpClient
import unnamed.RequestCallback
import unnamed.SpUtils
import unnamed.StringUtils

class DramaConfigManager {
    /**
     * These hold the raw server values, and 0 means unset because `optInt` yields 0 for a missing
     * key.
     */
    private var unlockNum = 0
    private var lockStartNum = 0
    private var adUnlockInterval = 0
    private var kLessValue = 0
    private var showVip: String? = null

    /**
     * Kept only in memory, so it starts at 0 after each restart.
     */
    var lastAdTime: Long = 0

    var coverPlayMute: Boolean = true
        set(mute) {
            field = mute
            SpUtils.putBoolean("key_cover_play_mute", mute)
        }

    init {
        // A null cache makes `parseConfig` do nothing, which leaves the fields at 0 so the getters
        // fall back to their defaults.
        parseConfig(SpUtils.getString("key_drama_global_config", null))
        // This assignment goes through the setter, so it writes the value just read back to
        // storage.
        coverPlayMute = SpUtils.getBoolean("key_cover_play_mute", true)
    }

    fun fetchConfig() {
        HttpClient.get(ApiUrls.dramaConfigUrl, HashMap(), object : RequestCallback {
            override fun onSuccess(result: String?) {
                parseConfig(result)
            }

            // A failed request is ignored, so the cached or default values stay in effect.
            override fun onFailure(errorMsg: String?) {}
        })
    }

    private fun parseConfig(result: String?) {
        try {
            if (!result.isNullOrEmpty()) {
                val json = JSONObject(result)
                // The cache is only replaced when the response has code "0" and a data object, so
                // an error response never overwrites a good cached config.
                if ("0" == json.optString("code")) {
                    val data = json.optJSONObject("data")
                    if (data != null) {
                        // The whole response is stored, not just the data object, so the next
                        // start can replay it through this same code check.
                        SpUtils.putString("key_drama_global_config", result)
                        unlockNum = data.optInt("unlock_num")
                        lockStartNum = data.optInt("lock_start_num")
                        adUnlockInterval = data.optInt("ad_unlock_interval")
                        kLessValue = data.optInt("k_less_value")
                        showVip = data.optString("show_vip")
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * For example, an `unlock_num` of 0 or a missing key gives 2, and 5 gives 5.
     */
    val unlockNumConfig: Int
        get() = if (unlockNum <= 0) 2 else unlockNum

    val lockStartNumConfig: Int
        get() = if (lockStartNum <= 0) 3 else lockStartNum

    val adUnlockIntervalConfig: Int
        get() = if (adUnlockInterval <= 0) 60 else adUnlockInterval

    fun getKLessValue(): Int {
        return kLessValue
    }

    fun setKLessValue(kLessValue: Int) {
        this.kLessValue = kLessValue
    }

    fun recordAdWatch() {
        // A count saved on an earlier day reads as 0 here, so the first ad recorded today writes
        // "<today>_1".
        val currCount = todayWatchAdCount
        val add = currCount + 1
        SpUtils.putString("key_today_watch_ad_video_nums", getTodayDate() + "_" + add)
    }

    val isVipUnlockToday: Boolean
        get() {
            if (StringUtils.isEmpty(showVip)) {
                return false
            }
            // For example, with `show_vip` "3,5" and two ads recorded today, count becomes 3 and
            // the result is true.
            val list = showVip?.split(",")
            if (list == null || list.isEmpty()) {
                return false
            }
            val currCount = todayWatchAdCount
            val count = currCount + 1
            return list.contains(count.toString())
        }

    private fun getTodayDate(): String {
        return DateUtils.format(System.currentTimeMillis(), "yyyyMMdd")
    }

    // Stored as "<yyyyMMdd>_<count>"; only today's entry counts.
    private val todayWatchAdCount: Int
        get() {
            val cache = SpUtils.getString("key_today_watch_ad_video_nums", "")
            if (!StringUtils.isEmpty(cache)) {
                // Anything that does not split into exactly two parts, or that carries another
                // day's date, counts as 0.
                if (cache.contains("_")) {
                    val data = cache.split("_")
                    if (data.size == 2) {
                        val date = data[0]
                        val count = StringUtils.parseInt(data[1])
                        if (TextUtils.equals(date, getTodayDate())) {
                            return count
                        }
                    }
                }
            }
            return 0
        }

    /**
     * Reports the click and ignores both the success and the failure result.
     */
    fun reportDramaClick(info: DramaInfo) {
        val params = HashMap<String, String>()
        params["drama_id"] = info.id
        params["source"] = info.sourceFrom
        HttpClient.get(ApiUrls.markOfflineDramaUrl, params, object : RequestCallback {
            override fun onSuccess(result: String?) {}
            override fun onFailure(errorMsg: String?) {}
        })
    }

    companion object {
        @JvmStatic
        val instance: DramaConfigManager by kotlin.lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DramaConfigManager()
        }
    }
}
