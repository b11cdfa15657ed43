/*
 * Loads an interstitial ad as a suspending call and turns the outcome into an AdResultInfo status.
 * loadInterstitialAd sets the route id and stops early for blocked game or placement types.
 * Otherwise it enters the ad scenario, may show a loading dialog, builds a fresh ATInterstitial,
 * attaches an InterstitialAdListener, starts the load and logs the request. The listener holds the
 * continuation, and its load, fail, close and video-error callbacks each resume it behind an
 * isActive check, so only the first resume counts. Without returnAdOnly the ad is shown on load
 * and the call stays suspended until close or video error; with it, the loaded instance is handed
 * back for the caller to show.
 */
package com.melnodex.business.ad.factory

import android.app.Activity
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.interstitial.api.ATInterstitialListener
import com.melnodex.business.ad.AdConfig
import com.melnodex.business.ad.bean.AdRequestInfo
import com.melnodex.business.ad.bean.AdResultInfo
import com.melnodex.business.ad.report.AdReportBuilder
import com.melnodex.business.ad.report.TopOnLogReport
import com.melnodex.business.common.view.dialog.LoadingDialog
import java.lang.ref.WeakReference
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object InterstitialAdFactory {

    /**
     * Result statuses: -2 for a blocked game type, 3 for a blocked placement type or a filtered
     * eCPM, 1 for a load failure, 2 for a video error, and 0 on close or when returnAdOnly returns
     * the ad. The loading dialog appears only when showLoading is true and returnAdOnly is false.
     */
    suspend fun loadInterstitialAd(
        activity: Activity,
        adRequest: AdRequestInfo,
        showLoading: Boolean,
        returnAdOnly: Boolean
    ): AdResultInfo<ATInterstitial> =
        suspendCancellableCoroutine { continuation ->

            //传入广告路由Id
            adRequest.routeId = AdConfig.getRouteId()

            //过滤不需要广告的包名
            if (AdConfig.isBlocked(adRequest.gameType)) {
                // A continuation may be resumed only once, and a second resume throws, so every
                // resume in this file sits behind an isActive check.
                if (continuation.isActive) {
                    continuation.resume(AdResultInfo(status = -2))
                }
                // This only leaves the builder lambda. The coroutine has already resumed, so no ad
                // is created and no request log is written.
                return@suspendCancellableCoroutine
            }

            //过滤不需要广告的广告位类型
            if (AdConfig.isPgTypeBlocked(adRequest.pgType)) {
                if (continuation.isActive) {
                    continuation.resume(AdResultInfo(status = 3))
                }
                return@suspendCancellableCoroutine
            }

            // The same scenario id is looked up again when the ad is shown in
            // onInterstitialAdLoaded.
            val customScenId: String = AdConfig.getScenarioId(adRequest.gameType)
            ATInterstitial.entryAdScenario(adRequest.placementId, customScenId)

            //使用弱引用避免Activity泄漏
            val weakActivity: WeakReference<Activity> = WeakReference<Activity>(activity)
            //加载中的弹框
            val dialog = if (showLoading && !returnAdOnly) LoadingDialog(weakActivity.get()!!) else null
            dialog?.show()

            //为每个广告请求生成新的实例
            val interstitialAd = ATInterstitial(
                weakActivity.get()!!,
                adRequest.placementId
            )
            // The listener is set before load() so no early callback is missed; it acts on the
            // instance of its own request.
            interstitialAd.adListener = InterstitialAdListener(
                interstitialAd,
                dialog,
                adRequest,
                continuation,
                returnAdOnly,
                activity
            )
            // The request is logged after load() is called, so a callback that arrives at once can
            // log its result before the request log.
            interstitialAd.load()
            //上报日志
            TopOnLogReport.addLog(AdReportBuilder.buildRequestJson(adRequest))
        }

    /**
     * 插屏广告监听
     */
    class InterstitialAdListener(
        private val interstitialAd: ATInterstitial,
        private val dialog: LoadingDialog?,
        private val adRequest: AdRequestInfo,
        private val continuation: CancellableContinuation<AdResultInfo<ATInterstitial>>,
        private val returnAdOnly: Boolean,
        private val activity: Activity
    ) : ATInterstitialListener {

        //加载成功，这个不代表没填充
        //需要调用checkAdStatus()判断广告是否已填充
        override fun onInterstitialAdLoaded() {
            // The top ad info may be null. Its eCPM is then passed to the filter as null.
            val info = interstitialAd.checkAdStatus()
            val topAdInfo = info?.getATTopAdInfo()
            //关闭加载弹框
            dialog?.dismiss()
            //判断是否过滤该广告
            if (AdConfig.isEcpmFiltered(adRequest.pgType, topAdInfo?.ecpm)) {
                //广告加载成功日志
                TopOnLogReport.addLog(AdReportBuilder.buildReturnJson(adRequest, topAdInfo))
                //上报过滤日志
                TopOnLogReport.addLog(AdReportBuilder.buildFilterJson(adRequest, topAdInfo))
                //不展示广告
                if (continuation.isActive) {
                    continuation.resume(AdResultInfo(status = 3))
                }
                return
            }
            //判断是否仅返回广告
            if (returnAdOnly) {
                // The continuation resumes here with status 0 and the instance. A later close or
                // video error finds it inactive and changes nothing.
                if (continuation.isActive) {
                    continuation.resume(AdResultInfo(0, "", "", interstitialAd))
                }
            } else {
                //直接展示广告
                interstitialAd.show(
                    activity,
                    AdConfig.getScenarioId(adRequest.gameType)
                )
            }

            //广告加载成功日志
            TopOnLogReport.addLog(AdReportBuilder.buildReturnJson(adRequest, topAdInfo))
        }

        //加载失败
        override fun onInterstitialAdLoadFail(adError: AdError) {
            dialog?.dismiss()
            val info = interstitialAd.checkAdStatus()
            val topAdInfo = info?.getATTopAdInfo()
            //上报失败日志
            TopOnLogReport.addLog(AdReportBuilder.buildReturnJson(adRequest, topAdInfo, adError))
            if (continuation.isActive) {
                continuation.resume(AdResultInfo(status = 1))
            }
        }

        //点击
        override fun onInterstitialAdClicked(entity: ATAdInfo?) {
            //点击日志
            TopOnLogReport.addLog(AdReportBuilder.buildClickJson(adRequest, entity))
        }

        //展示
        override fun onInterstitialAdShow(entity: ATAdInfo?) {
            //展示日志
            TopOnLogReport.addLog(AdReportBuilder.buildShowJson(adRequest, entity))
        }

        //关闭
        override fun onInterstitialAdClose(entity: ATAdInfo?) {
            // The close result carries value params built from the shown ad's eCPM, or from 0.0
            // when no ad info is given.
            val adResultInfo = AdResultInfo<ATInterstitial>()
            adResultInfo.status = 0
            adResultInfo.adValueParams =
                AdConfig.buildAdValueParams(adRequest, entity?.ecpm ?: 0.0)
            if (continuation.isActive) {
                continuation.resume(adResultInfo)
            }
        }

        //视频播放开始
        override fun onInterstitialAdVideoStart(entity: ATAdInfo?) {}

        //视频播放结束
        override fun onInterstitialAdVideoEnd(entity: ATAdInfo?) {}

        //视频播放失败
        override fun onInterstitialAdVideoError(adError: AdError) {
            // Status 2 takes effect only if nothing has resumed yet, for example while a shown ad
            // is still waiting for close.
            if (continuation.isActive) {
                continuation.resume(AdResultInfo(status = 2))
            }
        }
    }
}
