/*
 * Shows one splash ad and suspends the caller until it is over. loadAd builds an AdRequestInfo
 * with a fresh route id. It returns at once when there is no container or when AdConfig reports
 * the position or page type off. Otherwise it wraps the ad SDK's listener in a cancellable
 * coroutine. Every ending callback resumes through one guard, so whichever comes first ends the
 * wait: eCPM filter, timeout, no fill or dismissal. Request, return, filter, show and click rows
 * are logged through TopOnLogReport.
 */
package com.melnodex.business.ad.factory

import android.app.Activity
import android.widget.FrameLayout
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAd
import com.anythink.splashad.api.ATSplashAdListener
import com.melnodex.business.ad.AdConfig
import com.melnodex.business.ad.bean.AdRequestInfo
import com.melnodex.business.ad.report.AdReportBuilder
import com.melnodex.business.ad.report.TopOnLogReport
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object AdFactory {

    /** Splash ad of the position gameType ("open" / "openhot") in container; returns once it is dismissed, failed or off. */
    suspend fun loadAd(activity: Activity, container: FrameLayout?, gameType: String) {
        val info = AdRequestInfo(gameType, "open", "YOUR_TOPON_SPLASH_PLACEMENT_ID")
        info.routeId = AdConfig.getRouteId()
        // These early returns write no log row.
        if (container == null || AdConfig.isBlocked(gameType) || AdConfig.isPgTypeBlocked(info.pgType)) return
        ATSplashAd.entryAdScenario(info.placementId, AdConfig.getScenarioId(gameType))
        suspendCancellableCoroutine<Unit> { cont ->
            val finish = { if (cont.isActive) cont.resume(Unit) }
            // lateinit lets the listener refer to the ad object that it is passed into.
            lateinit var splashAd: ATSplashAd
            splashAd = ATSplashAd(activity, info.placementId, object : ATSplashAdListener {
                override fun onAdLoaded(isTimeout: Boolean) {
                    val adInfo = splashAd.checkAdStatus()?.getATTopAdInfo()
                    TopOnLogReport.addLog(AdReportBuilder.buildReturnJson(info, adInfo))
                    // A null adInfo gives a null ecpm, which counts as 0.0 against the floor. With
                    // a floor of 5.0 it is filtered.
                    if (AdConfig.isEcpmFiltered(info.pgType, adInfo?.ecpm)) {
                        TopOnLogReport.addLog(AdReportBuilder.buildFilterJson(info, adInfo))
                        finish()
                    } else if (isTimeout) {
                        finish()
                    } else {
                        // The wait continues here and ends only when onAdDismiss fires.
                        splashAd.show(activity, container)
                    }
                }

                override fun onNoAdError(error: AdError?) {
                    TopOnLogReport.addLog(AdReportBuilder.buildReturnJson(info, null, error))
                    finish()
                }

                override fun onAdShow(adInfo: ATAdInfo?) {
                    TopOnLogReport.addLog(AdReportBuilder.buildShowJson(info, adInfo))
                }

                override fun onAdClick(adInfo: ATAdInfo?) {
                    TopOnLogReport.addLog(AdReportBuilder.buildClickJson(info, adInfo))
                }

                override fun onAdDismiss(adInfo: ATAdInfo?) {
                    finish()
                }
            })
            splashAd.loadAd()
            TopOnLogReport.addLog(AdReportBuilder.buildRequestJson(info))
        }
    }
}
