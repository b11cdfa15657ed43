/*
 * Decides how a locked drama episode gets unlocked and sends the unlock request to the server.
 * handleUnlock picks the route: VIP accounts finish at once, free-time users pass checkUnlockTime
 * and then call requestUnlock, and everyone else either unlocks through the k-value path or
 * watches a reward ad in watchLockAdVideo, whose result feeds requestUnlock. A successful
 * requestUnlock moves the DramaInfo indexes and stores the unlock time and the k values. Later
 * calls to checkUnlockTime and hasReachedAdLimit read those stored values, so each unlock affects
 * the next one. One shared instance is reached through the companion.
 */
package com.melnodex.business.dramacontent.common.manager

import android.content.Context
import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.melnodex.business.ad.bean.AdRequestInfo
import com.melnodex.business.ad.bean.AdResultInfo
import com.melnodex.business.ad.factory.BiddingAdFactory
import com.melnodex.business.ad.factory.VideoAdFactory
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.dramacontent.common.log.DramaWatchLogger
import com.melnodex.business.login.manager.VipMemberManager
import com.melnodex.business.main.manager.FreeTimeManager
import com.melnodex.zhuiju.R
import kotlinx.coroutines.launch
import unnamed.AccountManager
import unnamed.ApiUrls
import unnamed.AppGlobals
import unnamed.DramaCallbacks
import unnamed.HttpClient
import unnamed.PageNavigator
import unnamed.ParamProvider
import unnamed.PollingSettings
import unnamed.RequestCallback
import unnamed.ResUtils
import unnamed.ToastHelper
import org.json.JSONObject

class DramaLockManager {

    // 处理解锁逻辑
    fun handleUnlock(context: Context,
        dramaInfo: DramaInfo,
        clickIndex: Int,
        isNeedWatchAd: Boolean,
        callback: DramaCallbacks.ProgressCallback?) {
        // VIP path: the index jumps to lockStartIndex and onFinish is reported without any server
        // call.
        val accountManager = AccountManager.getInstance(context)
        if (accountManager.isVip()) {
            dramaInfo.index = dramaInfo.lockStartIndex
            callback?.onFinish()
            return
        }
        // During free time only the first locked episode or an earlier one may be unlocked. For
        // example, with lockStartIndex 5, a clickIndex of 7 shows a toast and returns with no
        // callback, while a clickIndex of 5 goes on.
        if (FreeTimeManager.getInstance().isRunning) {
            if (clickIndex > dramaInfo.lockStartIndex) {
                ToastHelper.showLongToast(context.getString(R.string.e7))
                return
            }
            if (!checkUnlockTime(context)) {
                return
            }
            requestUnlock(dramaInfo, callback)
        } else {
            // Once the k limit is reached, the unlock is requested with empty ecpm info and use_k
            // set to "1" instead of showing an ad.
            if (hasReachedAdLimit(context)) {
                requestUnlock(dramaInfo, callback, "", false, true)
                return
            }
            // When no ad is needed, only onStart is called and no request is sent; the caller
            // decides what follows.
            if (isNeedWatchAd) {
                // requestUnlock runs only when the ad reports status 0; other ad outcomes only
                // show a toast, so the progress callback gets no reply.
                watchLockAdVideo(context, dramaInfo, object : DramaCallbacks.StringCallback {
                    override fun onResult(ecpmInfo: String?) {
                        requestUnlock(dramaInfo, callback, ecpmInfo)
                    }
                })
            } else {
                callback?.onStart()
            }
        }
    }

    // 是否达到 k 值限制
    fun hasReachedAdLimit(context: Context): Boolean {
        val kValue: Int = AccountManager.getInstance(context).getKValue()
        val configManager = DramaConfigManager.instance
        val kLessValue: Int = configManager.getKLessValue()
        // A k value of 0 or below never counts as the limit. For example, kValue 3 with kLessValue
        // 3 gives true, and kValue 2 with kLessValue 3 gives false.
        return kValue > 0 && kValue >= kLessValue
    }

    // 检查解锁时间间隔
    private fun checkUnlockTime(context: Context): Boolean {
        // Without a login the login dialog is shown and the unlock is blocked before any timing
        // check.
        if (!ParamProvider.isLoggedIn()) {
            PageNavigator.showDefaultDialog(context)
            return false
        }
        // lastAdTime is written by a successful requestUnlock. For example, with a 30 second
        // config and the last unlock 12.5 s ago, 17500 ms remain and the toast shows 17.
        val currentTime = System.currentTimeMillis()
        val configManager = DramaConfigManager.instance
        val lastAdTime: Long = configManager.lastAdTime
        val interval = currentTime - lastAdTime
        val needInterval: Long = configManager.adUnlockIntervalConfig.toLong()
        val timeInterval: Long = needInterval * 1000
        if (interval < timeInterval) {
            val remainingSeconds = (timeInterval - interval) / 1000
            // Integer division truncates, so when less than one second remains the result is 0 and
            // the unlock is allowed.
            if (remainingSeconds > 0) {
                val message: String = context.getString(R.string.e8)
                val toastMsg: String = String.format(message, remainingSeconds.toString())
                ToastHelper.showLongToast(toastMsg)
                return false
            }
        }
        return true
    }

    // 请求服务器解锁剧集
    fun requestUnlock(dramaInfo: DramaInfo,
        callback: DramaCallbacks.ProgressCallback?,
        ecpmInfo: String? = "",
        isFromVip: Boolean? = false,
        isFromLimit: Boolean? = false) {
        // The episode sent is the current lockStartIndex, the first locked episode, not the
        // clicked index.
        val params: MutableMap<String?, String?> = HashMap<String?, String?>()
        params.put("drama_id", dramaInfo.id)
        params.put("episode", dramaInfo.getLockStartIndex().toString())
        params.put("ecpm_info", ecpmInfo)
        val playType = DramaWatchLogger.getPlayType()
        params.put("playtype", playType)
        params.put("source", dramaInfo.sourceFrom)
        // The nullable flags become "1" only when they are exactly true; null is sent as "0".
        params.put("vip_unlock", if (isFromVip == true) "1" else "0")
        params.put("use_k", if (isFromLimit == true) "1" else "0")
        HttpClient.get(ApiUrls.unlockEpisodeUrl, params, object : RequestCallback {
            override fun onSuccess(resultString: String?) {
                // This generic text is replaced by the server message once the response parses,
                // and onMessage shows it on every path that does not return early.
                var message: String = ResUtils.getString(R.string.ct)
                try {
                    if (!resultString.isNullOrEmpty()) {
                        val result = JSONObject(resultString)
                        val code = result.optString("code")
                        message = result.optString("message")
                        // Code "0" with data finishes the unlock, "7" with data updates k values
                        // and calls onStart, and "6" refreshes VIP status then falls through to
                        // onMessage; any other code or missing data also ends in onMessage.
                        when (code) {
                            "0" -> {
                                val data = result.optJSONObject("data")
                                if (data != null) {
                                    // The index must be set from the old lockStartIndex before the
                                    // server value overwrites it.
                                    dramaInfo.setIndex(dramaInfo.getLockStartIndex())
                                    val lockStartIndex = data.optInt("lock_episode_start")
                                    dramaInfo.setLockStartIndex(lockStartIndex)
                                    val configManager = DramaConfigManager.instance
                                    // checkUnlockTime measures the next wait from this timestamp.
                                    configManager.lastAdTime = System.currentTimeMillis()
                                    val sourceFrom = dramaInfo.getSourceFrom()
                                    // For "wxs" sources, URLs are keyed by 1-based episode number,
                                    // so key "3" writes list element 2. A non-numeric or
                                    // out-of-range key throws inside the per-key try, so the
                                    // remaining keys are still applied.
                                    if (sourceFrom == "wxs") {
                                        val lockEpisodeUrls = data.optJSONObject("unlock_episode_urls")
                                        if (lockEpisodeUrls != null) {
                                            val keys = lockEpisodeUrls.keys()
                                            if (keys != null) {
                                                while (keys.hasNext()) {
                                                    val key = keys.next()
                                                    try {
                                                        val url = lockEpisodeUrls.optString(key)
                                                        val dramaInfoList = dramaInfo.getDramaInfoList()
                                                        val episodeInfo = dramaInfoList?.get(key.toInt() - 1)
                                                        episodeInfo?.videoUrl = url
                                                    } catch (e: Exception) {
                                                        e.printStackTrace()
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // optInt yields 0 for a missing field, so an absent k_value
                                    // sets the account's k value to 0, which hasReachedAdLimit
                                    // treats as no limit.
                                    val kValue = data.optInt("k_value")
                                    val kLessValue = data.optInt("k_less_value")
                                    val accountManager = AccountManager.getInstance(AppGlobals.getContext())
                                    val accountInfo = accountManager.getAccountInfo()
                                    accountInfo?.kValue = kValue
                                    DramaConfigManager.instance.setKLessValue(kLessValue)
                                    callback?.onFinish()
                                    return
                                }
                            }
                            "6" -> {
                                val vipMemberManager = VipMemberManager.getInstance()
                                vipMemberManager.refreshVipMember()
                            }
                            "7" -> {
                                val data = result.optJSONObject("data")
                                if (data != null) {
                                    val kValue = data.optInt("k_value")
                                    val kLessValue = data.optInt("k_less_value")
                                    val accountManager = AccountManager.getInstance(AppGlobals.getContext())
                                    val accountInfo = accountManager.getAccountInfo()
                                    accountInfo?.kValue = kValue
                                    val configManager = DramaConfigManager.instance
                                    configManager.setKLessValue(kLessValue)
                                    callback?.onStart()
                                    return
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                callback?.onMessage(message)
            }

            // A network failure reports the same generic message as an unparsable response.
            override fun onFailure(errorMsg: String?) {
                callback?.onMessage(ResUtils.getString(R.string.ct))
            }
        })
    }

    fun watchLockAdVideo(
        activity: Context,
        dramaInfo: DramaInfo,
        callback: DramaCallbacks.StringCallback?
    ) {
        // The login and interval check runs before any ad is loaded; if it fails, nothing is
        // called back.
        val timeValid = checkUnlockTime(activity)
        if (!timeValid) {
            return
        }

        (activity as? ComponentActivity)?.let {
            it.lifecycleScope.launch {
                val highAdInfo: AdRequestInfo
                // The "wxs" source gets its own placement. normalAdInfo shares its gameType and is
                // passed as the second request when bidding is on.
                if (TextUtils.equals(dramaInfo.sourceFrom, "wxs")) {
                    highAdInfo = AdRequestInfo("rewardvideoxiaoshu", "rewardvideoxiaoshu", "YOUR_XIAOSHU_PLACEMENT_ID")
                } else {
                    highAdInfo = AdRequestInfo("rewardvideojjjs", "rewardvideonormal", "YOUR_NORMAL_PLACEMENT_ID")
                }

                val normalAdInfo = AdRequestInfo(highAdInfo.gameType, "rewardvideo", "YOUR_FALLBACK_PLACEMENT_ID")

                val videoAdResult: AdResultInfo<*>
                // With global bidding off, only highAdInfo is requested through VideoAdFactory;
                // with it on, BiddingAdFactory receives both requests.
                if (!PollingSettings.isGlobalAdBiddingOn()) {
                    videoAdResult = VideoAdFactory.requestRewardVideo(it, highAdInfo, false, 1, "看完广告即可解锁剧集")
                } else {
                    videoAdResult = BiddingAdFactory.loadBiddingAd(it, highAdInfo, normalAdInfo, "看完广告即可解锁剧集")
                }

                // Status 0 records the watch and passes adValueParams on, where they become the
                // ecpm info for requestUnlock; status 2 and all other statuses show different
                // toasts.
                when (videoAdResult.status) {
                    0 -> {
                        val configManager = DramaConfigManager.instance
                        configManager.recordAdWatch()
                        callback?.onResult(videoAdResult.adValueParams)
                    }

                    2 -> ToastHelper.showLongToast("未看完广告，解锁失败")
                    else -> ToastHelper.showLongToast("广告加载失败，请稍后重试")
                }
            }
        }
    }
    /**
     * The instance is created on first access, and SYNCHRONIZED mode makes concurrent first
     * callers share the same object.
     */
    companion object {
        private val instanceHolder: Lazy<DramaLockManager> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DramaLockManager() }

        val instance: DramaLockManager
            get() = instanceHolder.value
    }

}
