/*
 * Loads a native ad into a BaseAdMaterialView and reports the outcome as an AdResultInfo status.
 * launchCommonNativeAd runs the suspending load in a MainScope coroutine and passes the result to
 * an optional callback, and loadCommonNativeAd fills in a fixed request. loadNativeAd sets the
 * route id, stops early for blocked types, enters the scenario, may show a dialog, and builds an
 * ATNative that carries the request in its local extras. It then attaches a NativeLoadListener and
 * sends the request. The listener retries once when no ad comes back, rejects express-template ads
 * and filtered eCPMs, and otherwise binds and renders the ad into the view and resumes with 0. The
 * nested listeners log impressions and clicks and hide the view when the close button is tapped.
 */
package com.melnodex.business.ad.factory

import android.app.Activity
import android.content.Context
import android.view.View
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeDislikeListener
import com.anythink.nativead.api.ATNativeEventListener
import com.anythink.nativead.api.ATNativeNetworkListener
import com.melnodex.business.ad.AdConfig
import com.melnodex.business.ad.bean.AdRequestInfo
import com.melnodex.business.ad.bean.AdResultInfo
import com.melnodex.business.ad.report.AdReportBuilder
import com.melnodex.business.ad.report.TopOnLogReport
import com.melnodex.business.ad.view.renderview.BaseAdMaterialView
import com.melnodex.business.common.view.dialog.LoadingDialog
import java.lang.ref.WeakReference
import java.util.HashMap
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object NativeAdFactory {

    /**
     * Each call creates its own MainScope, and the callback runs on the main dispatcher once
     * loading has finished. The scope is not kept, so this launch cannot be cancelled from
     * outside.
     */
    fun launchCommonNativeAd(
        activity: Activity,
        gameType: String,
        customNativeAdView: BaseAdMaterialView,
        callback: ((AdResultInfo<ATNative>) -> Unit)? = null
    ) {
        MainScope().launch {
            val adResultInfo = loadCommonNativeAd(
                activity,
                gameType,
                customNativeAdView,
            )
            callback?.invoke(adResultInfo)
        }
    }

    //获取通用原生广告
    suspend fun loadCommonNativeAd(
        context: Context,
        gameType: String,
        materialView: BaseAdMaterialView
    ): AdResultInfo<ATNative> {
        // Uses a fixed pgType and placement id, and the loading dialog stays off by its default.
        return loadNativeAd(
            context,
            AdRequestInfo(
                gameType,
                "bignormal",
                "YOUR_TOPON_PLACEMENT_ID"
            ),
            materialView
        )
    }

    //加载原生广告
    suspend fun loadNativeAd(
        context: Context,
        adRequest: AdRequestInfo,
        customNativeAdView: BaseAdMaterialView,
        showLoading: Boolean = false
    ): AdResultInfo<ATNative> = suspendCancellableCoroutine { continuation ->

        //传入广告路由Id
        adRequest.routeId = AdConfig.getRouteId()

        //过滤不需要广告的包名
        if (AdConfig.isBlocked(adRequest.gameType)) {
            // Resuming twice throws, so each resume is guarded by isActive.
            if (continuation.isActive) {
                continuation.resume(AdResultInfo(status = -2))
            }
            return@suspendCancellableCoroutine
        }

        //过滤不需要广告的广告位类型
        if (AdConfig.isPgTypeBlocked(adRequest.pgType)) {
            if (continuation.isActive) {
                continuation.resume(AdResultInfo(status = 3))
            }
            return@suspendCancellableCoroutine
        }

        // The same scenario id goes to the listener, which reads the loaded ad with it.
        val customScenId: String = AdConfig.getScenarioId(adRequest.gameType)
        ATNative.entryAdScenario(adRequest.placementId, customScenId)

        //使用弱引用避免Activity泄漏
        val weakActivity: WeakReference<Context> = WeakReference(context)
        //加载中的弹框
        val dialog = if (showLoading) LoadingDialog(weakActivity.get()!!) else null
        dialog?.show()

        //为每个广告请求生成新的实例
        val atNative = createATNative(
            weakActivity.get()!!,
            adRequest
        )
        // The listener is attached before makeAdRequest(), so the first load callback already has
        // it.
        atNative.setAdListener(
            NativeLoadListener(
                dialog,
                atNative,
                customScenId,
                adRequest,
                continuation,
                customNativeAdView
            )
        )
        atNative.makeAdRequest()

        //上报日志
        TopOnLogReport.addLog(
            AdReportBuilder.buildRequestJson(
                adRequest,
                atNative.nativeAd?.adInfo
            )
        )
    }

    /**
     * No listener is passed to the constructor; loadNativeAd attaches one afterward with
     * setAdListener.
     */
    private fun createATNative(
        context: Context,
        adRequest: AdRequestInfo
    ): ATNative {
        val atNative = ATNative(
            context,
            adRequest.placementId,
            null
        )
        val extra: MutableMap<String, Any> = HashMap()
        // The whole request object travels with the instance under the key custom_ad_info.
        extra["custom_ad_info"] = adRequest
        atNative.localExtra = extra
        return atNative
    }

    /**
     * 加载原生广告监听
     */
    class NativeLoadListener(
        private val dialog: LoadingDialog?,
        private val atNative: ATNative,
        private val customScenId: String,
        private val adRequest: AdRequestInfo,
        private val continuation: CancellableContinuation<AdResultInfo<ATNative>>,
        private val materialView: BaseAdMaterialView
    ) : ATNativeNetworkListener {
        /**
         * Allows exactly one re-request per load call, because each loadNativeAd call creates its
         * own listener.
         */
        private var retried = false

        //加载成功
        override fun onNativeAdLoaded() {
            dialog?.dismiss()
            val nativeAd = atNative.getNativeAd(customScenId)
            //上报广告日志
            TopOnLogReport.addLog(AdReportBuilder.buildReturnJson(adRequest, nativeAd?.adInfo))
            // A first null ad triggers one more request with this same listener; a second one ends
            // the load as failed.
            if (nativeAd == null && !retried) {
                // Trace: the first callback gets a null ad, so retried becomes true and a second
                // request goes out on the same instance. If the second callback is also null, the
                // view is hidden and the result is 1. The dialog was already dismissed on the
                // first callback.
                retried = true
                //若广告对象缺失，重新发起广告请求
                atNative.makeAdRequest()
                //上报广告日志
                TopOnLogReport.addLog(AdReportBuilder.buildRequestJson(adRequest, atNative.nativeAd?.adInfo))
            } else if (nativeAd == null) {
                materialView.visibility = View.GONE
                if (continuation.isActive) {
                    continuation.resume(AdResultInfo(status = 1))
                }
            } else {
                //判断是否是模版广告
                if (nativeAd.isNativeExpress) {
                    //上报过滤日志
                    TopOnLogReport.addLog(
                        AdReportBuilder.buildFilterJson(
                            adRequest,
                            nativeAd.adInfo
                        )
                    )
                    //不展示广告
                    if (continuation.isActive) {
                        continuation.resume(AdResultInfo(status = 4))
                    }
                    return
                }
                //判断是否过滤该广告
                if (AdConfig.isEcpmFiltered(
                        adRequest.pgType,
                        nativeAd.adInfo?.ecpm
                    )
                ) {
                    //上报过滤日志
                    TopOnLogReport.addLog(AdReportBuilder.buildFilterJson(adRequest, nativeAd.adInfo))
                    //不展示广告
                    if (continuation.isActive) {
                        continuation.resume(AdResultInfo(status = 3))
                    }
                    return
                }
                //注册原生广告交互监听回调
                nativeAd.setNativeEventListener(NativeEventListener(adRequest))
                //设置原生广告点击关闭条目
                nativeAd.setDislikeCallbackListener(DislikeListener(materialView))
                //显示广告布局元素
                materialView.visibility = View.VISIBLE
                //将广告物料数据进行绑定
                materialView.bindMaterial(nativeAd.adMaterial)
                //设置广告关闭按钮倒计时3s
                materialView.updateCloseCountdown(3)
                //将广告数据渲染到视图容器上
                nativeAd.renderAdContainer(materialView, materialView.renderView)
                //广告可点击视图及创意素材和视频区域可交互
                nativeAd.prepare(materialView, materialView.nativePrepareInfo)
                //返回展示成功
                if (continuation.isActive) {
                    // This resumes only after rendering has finished. Later impressions, clicks
                    // and closes are handled by the nested listeners and never resume the
                    // continuation.
                    continuation.resume(AdResultInfo(status = 0))
                }
            }
        }

        //加载失败
        override fun onNativeAdLoadFail(adError: AdError) {
            // The ad may be null here, so the failure log may carry no ad info together with the
            // error.
            val nativeAd = atNative.nativeAd
            //上报广告失败日志
            TopOnLogReport.addLog(AdReportBuilder.buildReturnJson(adRequest, nativeAd?.adInfo, adError))
            dialog?.dismiss()
            //隐藏广告布局元素
            materialView.visibility = View.GONE
            //不展示广告
            if (continuation.isActive) {
                // This also ends a load whose retry request failed.
                continuation.resume(AdResultInfo(status = 1))
            }
        }

        /**
         * 原生广告交互监听
         */
        class NativeEventListener(private val adRequest: AdRequestInfo) : ATNativeEventListener {
            //广告展示上报
            override fun onAdImpressed(view: ATNativeAdView, info: ATAdInfo) {
                TopOnLogReport.addLog(AdReportBuilder.buildShowJson(adRequest, info))
            }

            //广告点击上报
            override fun onAdClicked(view: ATNativeAdView, info: ATAdInfo) {
                TopOnLogReport.addLog(AdReportBuilder.buildClickJson(adRequest, info))
            }

            /**
             * Video events produce no log.
             */
            override fun onAdVideoStart(view: ATNativeAdView?) {}
            override fun onAdVideoEnd(view: ATNativeAdView?) {}
            override fun onAdVideoProgress(view: ATNativeAdView?, progress: Int) {}
        }

        /**
         * 点击关闭监听事件
         */
        class DislikeListener(private val materialView: BaseAdMaterialView) :
            ATNativeDislikeListener() {
            /**
             * Only hides the view; the load call has already resumed with 0 by this point.
             */
            override fun onAdCloseButtonClick(view: ATNativeAdView, info: ATAdInfo) {
                materialView.visibility = View.GONE
            }
        }
    }
}
