package com.melnodex.business.ad.bean

/** One ad request: the ad position (gameType), the page type and the TopOn placement; routeId is set per request. */
class AdRequestInfo(var gameType: String, val pgType: String, val placementId: String) {
    var routeId: String? = null
}
