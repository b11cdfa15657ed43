package com.melnodex.business.ad.bean

/**
 * Outcome of an ad call: status 0 rewarded / shown / loaded, 1 load failed, 2 closed early or play failed,
 * 3 page type blocked or eCPM filtered, 4 template ad filtered, -2 ad position off.
 */
class AdResultInfo<T>(
    var status: Int = 0,
    var msg: String = "",
    var adValueParams: String = "",
    val ad: T? = null
)
