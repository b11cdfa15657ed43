/*
 * Builds the JSON strings reported for each ad event: request, return, show, click and filter.
 * Every builder starts from the same flat map of string fields, made by buildCommonParams from the
 * ad info and the client's request info. It then adds its event-specific fields and wraps the map
 * under one top-level event key. The attached lifecycle listener also triggers an upload of stored
 * logs each time an activity starts.
 */
package com.melnodex.business.ad.report

import android.app.Activity
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.melnodex.business.ad.AdConfig
import com.melnodex.business.ad.bean.AdRequestInfo
import com.melnodex.business.app.base.lifecycle.ActivityLifecycleCallback
import unnamed.JsonUtils

object AdReportBuilder {

    /**
     * Registered elsewhere as a lifecycle callback. Only the start hook acts: each activity start
     * calls uploadTopOnLog, which returns at once if an upload is already in progress. The stop
     * and background hooks do nothing.
     */
    @JvmField
    var lifecycleListener: ActivityLifecycleCallback = object : ActivityLifecycleCallback {
        override fun onActivityStarted(activity: Activity) {
            TopOnLogReport.uploadTopOnLog()
        }

        override fun onActivityStopped(activity: Activity) {}
        override fun onBackground(activity: Activity) {}
    }

    /**
     * sdkrequest：发起广告请求（请求一个广告位的时机）
     */
    fun buildRequestJson(adRequestInfo: AdRequestInfo, info: ATAdInfo? = null): String {
        val map = buildCommonParams(adRequestInfo, info)

        // A request event always counts one request, sent as the string "1" because the common map
        // holds only strings.
        map["requests"] = "1"

        val reportMap = HashMap<String, Any>()
        reportMap["sdkrequest"] = map
        return JsonUtils.mapToJsonNoHtmlEscaping(reportMap)
    }

    /**
     * sdkreturn：一次广告请求及三方SDK返回结果的数据汇总
     */
    fun buildReturnJson(adRequestInfo: AdRequestInfo, info: ATAdInfo? = null, adError: AdError? = null): String {
        val map = buildCommonParams(adRequestInfo, info)

        // The errorcode field is present only on failure, so a missing errorcode together with
        // returns "1" marks a fill. For example, an error with code "2001" gives errorcode "2001"
        // and returns "0".
        if (adError != null) {
            map["errorcode"] = adError.code
            map["returns"] = "0"
        } else {
            map["returns"] = "1"
        }

        val reportMap = HashMap<String, Any>()
        reportMap["sdkreturn"] = map
        return JsonUtils.mapToJsonNoHtmlEscaping(reportMap)
    }

    /**
     * sdkshow：广告展示回调
     */
    fun buildShowJson(adRequestInfo: AdRequestInfo, info: ATAdInfo?): String {
        val map = buildCommonParams(adRequestInfo, info)

        val reportMap = HashMap<String, Any>()
        reportMap["sdkshow"] = map
        return JsonUtils.mapToJsonNoHtmlEscaping(reportMap)
    }

    /**
     * sdkclick：广告点击回调
     */
    fun buildClickJson(adRequestInfo: AdRequestInfo, info: ATAdInfo?): String {
        val map = buildCommonParams(adRequestInfo, info)

        val reportMap = HashMap<String, Any>()
        reportMap["sdkclick"] = map
        return JsonUtils.mapToJsonNoHtmlEscaping(reportMap)
    }

    /**
     * sdkfilter：不合法广告过滤（防盗量）
     */
    fun buildFilterJson(adRequestInfo: AdRequestInfo, info: ATAdInfo?): String {
        val map = buildCommonParams(adRequestInfo, info)

        // The filter code is the fixed string "100". The filter value comes from AdConfig for the
        // request's page type and is turned into text.
        map["filtercode"] = "100"
        map["filtervalue"] = AdConfig.getFilterValue(adRequestInfo.pgType).toString()

        val reportMap = HashMap<String, Any>()
        reportMap["sdkfilter"] = map
        return JsonUtils.mapToJsonNoHtmlEscaping(reportMap)
    }

    /**
     * Both arguments may be null. In that case every string field falls back to "", so the keys
     * are the same for every event.
     */
    private fun buildCommonParams(adRequestInfo: AdRequestInfo?, atAdInfo: ATAdInfo?): MutableMap<String, String> {
        val map = HashMap<String, String>()
        map["adsource_id"] = atAdInfo?.adsourceId ?: ""
        // For nullable non-string values, toString on null yields the text "null" rather than an
        // empty string. So with no ad info, adsource_index, ecpm and similar fields read "null".
        map["adsource_index"] = atAdInfo?.adsourceIndex.toString()//优先级位置编号
        map["adsource_isheaderbidding"] = atAdInfo?.isHeaderBiddingAdsource().toString()
        map["ecpm"] = atAdInfo?.ecpm.toString()
        map["show_id"] = atAdInfo?.showId ?: ""
        map["publisher_revenue"] = atAdInfo?.publisherRevenue.toString()
        map["currency"] = atAdInfo?.currency ?: ""
        map["nation"] = atAdInfo?.country ?: ""
        map["adunit_id"] = atAdInfo?.topOnPlacementId ?: ""//TopOn广告位
        map["adunit_format"] = atAdInfo?.topOnAdFormat ?: ""
        map["ecpm_precision"] = atAdInfo?.ecpmPrecision ?: ""
        map["network_type"] = atAdInfo?.adNetworkType ?: ""
        map["network_firm_id"] = atAdInfo?.networkFirmId.toString()//三方广告平台编号
        map["network_placement_id"] = atAdInfo?.networkPlacementId ?: ""//三方广告位ID
        map["ecpm_level"] = atAdInfo?.ecpmLevel.toString()
        map["segment_id"] = atAdInfo?.segmentId.toString()
        map["scenario_id"] = atAdInfo?.scenarioId ?: ""
        map["scenario_reward_name"] = atAdInfo?.scenarioRewardName ?: ""
        map["scenario_reward_number"] = atAdInfo?.scenarioRewardNumber.toString()//激励广告奖励数量
        map["channel"] = atAdInfo?.channel ?: ""
        map["sub_channel"] = atAdInfo?.subChannel ?: ""
        map["custom_rule"] = atAdInfo?.customRule ?: ""//自定义规则ID
        map["abtest_id"] = atAdInfo?.getABTestId().toString()//测试参数
        map["ext_info"] = JsonUtils.mapToJsonNoHtmlEscaping(atAdInfo?.extInfoMap)//三方SDK参数
        // A missing firm id becomes 0, which platformName maps to "".
        map["platform"] = platformName(atAdInfo?.networkFirmId ?: 0)
        //客户端自定义
        map["route_id"] = adRequestInfo?.routeId ?: ""
        // These three fields come from the client's own request info, not from the ad network.
        map["gametype"] = adRequestInfo?.gameType ?: ""
        map["pagetype"] = adRequestInfo?.pgType ?: ""
        return map
    }

    /**
     * Maps only firm ids 8, 15 and 28 to a platform label. Every other id, including 0, gives "".
     * For example, 15 gives "toutiaosdk".
     */
    fun platformName(networkFirmId: Int): String {
        return when (networkFirmId) {
            8 -> "gdtsdk"
            15 -> "toutiaosdk"
            28 -> "kuaishousdk"
            else -> {
                ""
            }
        }
    }
}
