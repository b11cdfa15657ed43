/*
 * Loads and shows TopOn reward video ads from a coroutine and turns the SDK's listener callbacks
 * into a single AdResultInfo. The two callback wrappers launch in the activity's lifecycleScope
 * and hand the result to the caller, and the two watch functions pick the pgType and placement
 * before calling requestRewardVideo. That function checks AdConfig blocks, shows a loading dialog
 * unless loadOnly, builds the ad, attaches a listener and starts the load. The listener resumes
 * the suspended caller at most once, guarded by isActive, and logs each SDK event through
 * TopOnLogReport.
 */
package com.melnodex.business.ad.factory

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.melnodex.business.ad.AdConfig
import com.melnodex.business.ad.bean.AdRequestInfo
import com.melnodex.business.ad.bean.AdResultInfo
import com.melnodex.business.ad.report.AdReportBuilder
import com.melnodex.business.ad.report.TopOnLogReport
import com.melnodex.business.ad.view.dialog.LoadingDialog
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

object VideoAdFactory {

    /**
     * The coroutine belongs to the activity's lifecycleScope, so if the activity is destroyed
     * first the suspension is cancelled and the callback is never invoked.
     */
    fun watchRewardVideoWithCallback(
        activity: ComponentActivity,
        gameType: String,
        callback: ((AdResultInfo<ATRewardVideoAd>) -> Unit)?
    ) {
        activity.lifecycleScope.launch {
            val result = watchRewardVideo(activity, gameType)
            callback?.invoke(result)
        }
    }

    fun watchNewUserVideoWithCallback(
        activity: ComponentActivity,
        gameType: String,
        callback: ((AdResultInfo<ATRewardVideoAd>) -> Unit)?
    ) {
        activity.lifecycleScope.launch {
            val result = watchNewUserVideo(activity, gameType)
            callback?.invoke(result)
        }
    }

    /**
     * Uses the normal pgType and placement, and the loading dialog gets no custom message.
     */
    suspend fun watchRewardVideo(activity: Activity, gameType: String): AdResultInfo<ATRewardVideoAd> {
        return requestRewardVideo(
            activity,
            AdRequestInfo(gameType, "rewardvideonormal", "YOUR_TOPON_NORMAL_PLACEMENT_ID")
        )
    }

    /**
     * Same flow as watchRewardVideo, but with the new-user pgType and placement, plus a message
     * for the loading dialog.
     */
    suspend fun watchNewUserVideo(activity: Activity, gameType: String): AdResultInfo<ATRewardVideoAd> {
        return requestRewardVideo(
            activity,
            AdRequestInfo(gameType, "rewardvideoxrhb", "YOUR_TOPON_NEW_USER_PLACEMENT_ID"),
            message = "看完广告即可到账"
        )
    }

    /**
     * Status values resumed here: -2 gameType blocked, 3 pgType blocked or eCPM filtered, 1 load
     * failed after retries, 2 play failed or closed unrewarded, 0 rewarded or loaded in loadOnly
     * mode.
     */
    suspend fun requestRewardVideo(
        activity: Activity,
        info: AdRequestInfo,
        loadOnly: Boolean = false,
        retryCount: Int = 0,
        message: String? = null
    ): AdResultInfo<ATRewardVideoAd> =
        suspendCancellableCoroutine { cont ->
            var retriesLeft = retryCount
            // Writes into the caller's AdRequestInfo, so every request overwrites routeId on the
            // passed object.
            info.routeId = AdConfig.getRouteId()

            // The listener reaches the activity only through this reference, never through the
            // parameter.
            val activityRef = WeakReference(activity)

            // Blocks are checked before any dialog or load, so these early results leave no UI to
            // dismiss.
            if (AdConfig.isBlocked(info.gameType)) {
                if (cont.isActive) cont.resume(AdResultInfo(-2))
                return@suspendCancellableCoroutine
            }

            if (AdConfig.isPgTypeBlocked(info.pgType)) {
                if (cont.isActive) cont.resume(AdResultInfo(3))
                return@suspendCancellableCoroutine
            }

            // A dialog exists only when the ad will be shown, so every later dismiss is null-safe.
            val loadingDialog = if (loadOnly) null else LoadingDialog(activityRef.get()!!).apply { setMessage(message) }
            loadingDialog?.show()

            val ad = buildRewardVideoAd(activityRef.get()!!, info)

            // Set by onReward and read only in onRewardedVideoAdClosed, which decides between
            // status 0 and 2.
            var rewarded = false

            ad.setAdListener(object : ATRewardVideoListener {
                override fun onReward(adInfo: ATAdInfo?) {
                    rewarded = true
                }

                override fun onRewardedVideoAdFailed(error: AdError?) {
                    val adInfo = ad.checkAdStatus()?.getATTopAdInfo()
                    TopOnLogReport.addLog(
                        AdReportBuilder.buildReturnJson(info, adInfo, error)
                    )

                    // Retry loading while retries remain, otherwise report the load failure
                    if (retriesLeft > 0) {
                        // With retryCount = 2 the ad loads up to three times, and the third
                        // failure resumes with status 1.
                        retriesLeft--
                        ad.load()
                        TopOnLogReport.addLog(AdReportBuilder.buildRequestJson(info))
                    } else {
                        loadingDialog?.dismiss()
                        if (cont.isActive) cont.resume(AdResultInfo(1))
                    }
                }

                override fun onRewardedVideoAdLoaded() {
                    val adInfo = ad.checkAdStatus()?.getATTopAdInfo()
                    loadingDialog?.dismiss()
                    // A filtered ad is logged as both returned and filtered but never shown, and
                    // the caller receives status 3.
                    if (AdConfig.isEcpmFiltered(info.pgType, adInfo?.ecpm)) {
                        TopOnLogReport.addLog(
                            AdReportBuilder.buildReturnJson(info, adInfo)
                        )
                        TopOnLogReport.addLog(
                            AdReportBuilder.buildFilterJson(info, adInfo)
                        )

                        if (cont.isActive) cont.resume(AdResultInfo(3))
                        return
                    }

                    // In loadOnly mode the loaded ad goes to the caller unshown. Otherwise, unless the
                    // caller was cancelled meanwhile, the coroutine stays suspended until playback
                    // fails or the ad closes.
                    if (loadOnly) {
                        // Only this path puts the ad instance in the result, leaving the caller to
                        // show it.
                        if (cont.isActive) cont.resume(AdResultInfo(0, "", "", ad))
                    } else if (cont.isActive) {
                        val scenario = AdConfig.getScenarioId(info.gameType)
                        ad.show(activityRef.get()!!, scenario)
                    }
                    // The return log is written whether the ad was shown, handed back or skipped
                    // because the caller was cancelled.
                    TopOnLogReport.addLog(
                        AdReportBuilder.buildReturnJson(info, adInfo)
                    )
                }

                override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo?) {
                    TopOnLogReport.addLog(
                        AdReportBuilder.buildShowJson(info, adInfo)
                    )
                    // The dialog was already dismissed on load, and calling dismiss again here has
                    // no further effect on the flow.
                    loadingDialog?.dismiss()
                }

                override fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo?) {
                }

                override fun onRewardedVideoAdPlayFailed(error: AdError?, adInfo: ATAdInfo?) {
                    loadingDialog?.dismiss()
                    // A playback failure ends the request with status 2, even if onReward already
                    // fired.
                    if (cont.isActive) cont.resume(AdResultInfo(2))
                }

                // The reward value comes from the closing ad's eCPM, taken as 0.0 when adInfo or
                // ecpm is null.
                override fun onRewardedVideoAdClosed(adInfo: ATAdInfo?) {
                    val result = AdResultInfo<ATRewardVideoAd>()
                    if (rewarded) {
                        result.status = 0
                        result.adValueParams = AdConfig.buildAdValueParams(info, adInfo?.ecpm ?: 0.0)
                    } else {
                        result.status = 2
                    }

                    if (cont.isActive) cont.resume(result)
                }

                override fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo?) {
                    TopOnLogReport.addLog(
                        AdReportBuilder.buildClickJson(info, adInfo)
                    )
                }
            })

            // The listener is attached before this first load, so every load outcome, including
            // retries, reaches it.
            ad.load()
            TopOnLogReport.addLog(AdReportBuilder.buildRequestJson(info))
        }

    private fun buildRewardVideoAd(
        context: Context, info: AdRequestInfo
    ): ATRewardVideoAd {
        val ad = ATRewardVideoAd(
            context,
            info.placementId
        )
        // The whole request info travels with the ad as the custom_ad_info local extra.
        ad.setLocalExtra(
            HashMap<String, Any>().apply {
                put("custom_ad_info", info)
            }
        )
        return ad
    }

}
