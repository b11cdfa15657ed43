package com.melnodex.business.ad

import com.melnodex.business.ad.bean.AdRequestInfo
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ApiUrls
import unnamed.HttpClient
import unnamed.JsonUtils
import unnamed.PollingSettings
import unnamed.RequestCallback
import unnamed.SpUtils

/**
 * Ad switchboard: the ad positions (gametype) the polling config switches on or off (adv_onoff),
 * and the eCPM floor per page type from the floor config.
 */
object AdConfig {
    /** Java callers reach the object as AdConfig.instance. */
    @JvmField
    val instance = this

    /** gametype -> on; null while the config lists no ad positions, i.e. all ads off. */
    @Volatile
    private var switches: Map<String, Boolean>? =
        runCatching { toSwitches(JSONArray(SpUtils.getString(PollingSettings.SHARED_PREF_AD_POSITION_ON_OFF, ""))) }.getOrNull()

    /** pgtype -> lowest eCPM shown. */
    @Volatile
    private var floors: Map<String, Double> = emptyMap()

    private fun toSwitches(positions: JSONArray?): Map<String, Boolean>? {
        if (positions == null || positions.length() == 0) return null
        val map = HashMap<String, Boolean>()
        for (i in 0 until positions.length()) {
            positions.optJSONObject(i)?.let { map[it.optString("gametype")] = it.optBoolean("onoff") }
        }
        return map
    }

    fun applyAdPositions(positions: JSONArray?) {
        switches = toSwitches(positions)
    }

    fun disable() {
        switches = null
    }

    /** Fetches the eCPM floors again (run before every polling request). */
    fun refresh() {
        HttpClient.get(ApiUrls.floorEcpmConfigUrl, HashMap(), object : RequestCallback {
            override fun onSuccess(content: String?) {
                val json = runCatching { JSONObject(content ?: "") }.getOrNull() ?: return
                val data = json.optJSONObject("data")
                if (json.optString("code") != "0" || data == null) return
                floors = data.keys().asSequence().associateWith { data.optDouble(it, 0.0) }
            }

            override fun onFailure(error: String?) {}
        })
    }

    /** A new id for each ad request, carried by its log rows. */
    fun getRouteId(): String = UUID.randomUUID().toString().replace("-", "")

    /** The ad position is off: every position while no list is known, else the ones listed off. */
    fun isBlocked(gameType: String): Boolean {
        val s = switches
        return s == null || s[gameType] == false
    }

    /** A page type the config lists as switched off. */
    fun isPgTypeBlocked(pgType: String): Boolean = switches?.get(pgType) == false

    /** The TopOn scenario of an ad position is the position itself. */
    fun getScenarioId(gameType: String): String = gameType

    fun isEcpmFiltered(pgType: String, ecpm: Double?): Boolean {
        val floor = floors[pgType] ?: return false
        return (ecpm ?: 0.0) < floor
    }

    fun getFilterValue(pgType: String): Any = floors[pgType] ?: 0.0

    /** The value of a watched ad, as JSON (the ecpm_info of the unlock request and of the H5 answer). */
    fun buildAdValueParams(req: AdRequestInfo, ecpm: Double): String = JsonUtils.mapToJsonNoHtmlEscaping(
        mapOf(
            "gametype" to req.gameType, "pagetype" to req.pgType, "placement_id" to req.placementId,
            "route_id" to (req.routeId ?: ""), "ecpm" to ecpm.toString()
        )
    )
}
