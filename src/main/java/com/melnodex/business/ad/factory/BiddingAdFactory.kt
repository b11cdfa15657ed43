/*
 * Shows at most one ad, either a rewarded video or an interstitial, and reports how it ended as an
 * AdResultInfo status. The public suspend function waits on a callback while the private worker
 * shows a loading dialog. The worker requests the video and then the interstitial, and picks a
 * result from their two statuses. When at least one ad loaded, it shows the one with the higher
 * ecpm. A listener attached to that ad later delivers the final status through the same callback,
 * and that resumes the suspended caller.
 */
package com.melnodex.business.ad.factory

import android.app.Activity
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.interstitial.api.ATInterstitialListener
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
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

object BiddingAdFactory {

    /**
     * Carries results from the worker and from the ad listeners back to the suspended caller; the
     * public entry point builds one instance per request.
     */
    interface ResultCallback<T> {
        fun onResult(adResult: AdResultInfo<T>)
    }

    //依次请求激励视频以及插屏，最后根据ecpm展示激励视频或者插屏广告，只会显示一个
    suspend fun loadBiddingAd(
        activity: Activity,
        videoAdRequest: AdRequestInfo,
        interstitialRequest: AdRequestInfo,
        loadingTxt: String
    ) = suspendCancellableCoroutine<AdResultInfo<Any>> {
        val resultCallback = object : ResultCallback<Any> {
            override fun onResult(adResult: AdResultInfo<Any>) {
                // Listeners can report more than once, for example a playback error followed by a
                // close. Only the first result resumes the continuation, and any later result is
                // dropped because the continuation is no longer active.
                if (it.isActive) {
                    it.resume(adResult)
                }
            }
        }
        // The worker runs in a new MainScope, not in the caller's coroutine, so cancelling the
        // caller does not stop the loading or the showing; it only makes the callback ignore
        // results.
        MainScope().launch {
            loadBiddingAd(
                activity,
                videoAdRequest,
                interstitialRequest,
                loadingTxt,
                resultCallback
            )
        }
    }

    /**
     * Works through a fixed order: show the dialog, load both ads one after the other, then either
     * report a status at once or hand the final report to an ad listener.
     */
    private suspend fun loadBiddingAd(
        activity: Activity,
        videoAdRequest: AdRequestInfo,
        interstitialRequest: AdRequestInfo,
        loadingTxt: String,
        resultCallback: ResultCallback<Any>
    ) {
        val activityRef = WeakReference(activity)
        val loadingDialog = LoadingDialog(activityRef.get()!!)
        loadingDialog.setMessage(loadingTxt)
        // The dialog stays up through both loads and is dismissed in every branch below, right
        // after the result is reported or the chosen ad's show() is called.
        loadingDialog.show()
        //加载激励视频
        val videoResult = VideoAdFactory.requestRewardVideo(activity, videoAdRequest, true)
        //加载插屏广告
        val interstitialResult =
            InterstitialAdFactory.loadInterstitialAd(
                activity,
                interstitialRequest,
                returnAdOnly = true,
                showLoading = true
            )
        when {
            // The checks run from top to bottom. For example, video -2 with interstitial 1 skips
            // the first three branches and reports 1 from the fourth.
            videoResult.status == -2 && interstitialResult.status == -2 -> {
                resultCallback.onResult(AdResultInfo(-2))
                loadingDialog.dismiss()
                return
            }
            // A status of 3 wins only when the other ad ended in -2 or 1. Video 3 with
            // interstitial 0 falls through to the ecpm comparison.
            videoResult.status == 3 && (interstitialResult.status == -2 || interstitialResult.status == 1) -> {
                resultCallback.onResult(AdResultInfo(3))
                loadingDialog.dismiss()
                return
            }
            interstitialResult.status == 3 && (videoResult.status == -2 || videoResult.status == 1) -> {
                resultCallback.onResult(AdResultInfo(3))
                loadingDialog.dismiss()
                return
            }
            // Reached when neither status is 0 and no earlier branch matched, such as 1 and 1, or
            // 3 and 3.
            videoResult.status != 0 && interstitialResult.status != 0 -> {
                resultCallback.onResult(AdResultInfo(1))
                loadingDialog.dismiss()
            }
            else -> {
                // At least one status is 0 here. The other ad may be null, and its ecpm then
                // counts as 0.0.
                val videoAd = videoResult.ad as ATRewardVideoAd?
                val videoEcpm = videoAd?.checkAdStatus()?.atTopAdInfo?.ecpm ?: 0.0

                val interstitialAd = interstitialResult.ad as ATInterstitial?
                val interstitialEcpm = interstitialAd?.checkAdStatus()?.atTopAdInfo?.ecpm ?: 0.0

                //根据ecpm，智能展示激励和插屏广告
                if (interstitialAd != null && (videoAd == null || interstitialEcpm >= videoEcpm)) {//展示插屏广告
                    // Ties go to the interstitial: ecpm 1.5 against 1.5 shows the interstitial.
                    interstitialAd.setAdListener(
                        InterstitialAdListener(
                            interstitialRequest,
                            videoAdRequest,
                            resultCallback
                        )
                    )
                    interstitialAd.show(activityRef.get())
                    loadingDialog.dismiss()
                } else {//展示视屏广告
                    videoAd?.setAdListener(
                        RewardVideoAdListener(
                            videoAdRequest,
                            resultCallback
                        )
                    )
                    videoAd?.show(activityRef.get())
                    loadingDialog.dismiss()
                }
            }
        }
    }

    /**
     * Turns the rewarded video's lifecycle into one final status. Show and click events are logged
     * along the way.
     */
    private class RewardVideoAdListener(
        private val adRequest: AdRequestInfo,
        private val callback: ResultCallback<Any>
    ) :
        ATRewardVideoListener {
        //是否发放了奖励
        private var rewarded = false
        /**
         * Loading is already done before this listener is attached, so the load callbacks have
         * nothing to do.
         */
        override fun onRewardedVideoAdLoaded() {
        }

        override fun onRewardedVideoAdFailed(adError: AdError?) {
        }

        override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo?) {
            TopOnLogReport.addLog(
                AdReportBuilder.buildShowJson(
                    adRequest,
                    adInfo
                )
            )
        }

        override fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo?) {

        }

        /**
         * A failed playback is reported as status 2.
         */
        override fun onRewardedVideoAdPlayFailed(adError: AdError?, adInfo: ATAdInfo?) {
            callback.onResult(AdResultInfo(2))
        }

        /**
         * Close is the only point that reports success. It reports status 0 with ad value params
         * only if onReward fired earlier; an early close gives 2.
         */
        override fun onRewardedVideoAdClosed(adInfo: ATAdInfo?) {
            val adResultInfo = AdResultInfo<Any>()
            if (rewarded) {
                adResultInfo.status = 0
                adResultInfo.adValueParams =
                    AdConfig.buildAdValueParams(adRequest, adInfo?.ecpm ?: 0.0)
                callback.onResult(adResultInfo)
            } else {
                callback.onResult(AdResultInfo(2))
            }
        }

        override fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo?) {
            TopOnLogReport.addLog(
                AdReportBuilder.buildClickJson(
                    adRequest,
                    adInfo
                )
            )
        }

        /**
         * Sets the flag that onRewardedVideoAdClosed reads, so a reward only counts if it comes
         * before the close.
         */
        override fun onReward(adInfo: ATAdInfo?) {
            rewarded = true
        }
    }

    /**
     * Reports status 0 on close, 2 on a video error, and logs show and click events against the
     * interstitial request.
     */
    private class InterstitialAdListener(
        private val interstitialRequest: AdRequestInfo,
        private val videoAdRequest: AdRequestInfo,
        private val callback: ResultCallback<Any>
    ) : ATInterstitialListener {
        override fun onInterstitialAdLoaded() {
        }

        override fun onInterstitialAdLoadFail(adError: AdError?) {
        }

        override fun onInterstitialAdClicked(adInfo: ATAdInfo?) {
            TopOnLogReport.addLog(
                AdReportBuilder.buildClickJson(
                    interstitialRequest,
                    adInfo
                )
            )
        }

        override fun onInterstitialAdShow(adInfo: ATAdInfo?) {
            TopOnLogReport.addLog(
                AdReportBuilder.buildShowJson(
                    interstitialRequest,
                    adInfo
                )
            )
        }

        /**
         * Unlike the video listener, this reports success on any close, without checking for a
         * reward. A missing ecpm is passed as 0.0.
         */
        override fun onInterstitialAdClose(adInfo: ATAdInfo?) {
            val adResultInfo = AdResultInfo<Any>()
            adResultInfo.status = 0
            adResultInfo.adValueParams =
                AdConfig.buildAdValueParams(videoAdRequest, adInfo?.ecpm ?: 0.0)
            callback.onResult(adResultInfo)
        }

        override fun onInterstitialAdVideoStart(adInfo: ATAdInfo?) {
        }

        override fun onInterstitialAdVideoEnd(adInfo: ATAdInfo?) {
        }

        /**
         * If a close arrives after this error, its result is ignored because the caller has
         * already been resumed.
         */
        override fun onInterstitialAdVideoError(adError: AdError?) {
            callback.onResult(AdResultInfo(2))
        }
    }
}
