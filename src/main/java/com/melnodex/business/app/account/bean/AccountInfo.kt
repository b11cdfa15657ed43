package com.melnodex.business.app.account.bean

/**
 * The signed-in account as AccountStorage keeps it (Gson): one LoginInfo per platform, the
 * platform in use, session values and VIP state.
 */
class AccountInfo(
    var accountMap: MutableMap<Int, LoginInfo> = HashMap(),
    var curPlatform: Int = -1
) {
    var isOnLine = false
    var loginToken: String? = null
    var tsid: String? = null
    var inviteCode: String? = null
    var accid: String? = null
    var mid: String? = null
    var mobile: String? = null
    var haveInvited = false
    var firstLogin = false
    var sex = 0
    var age = 0
    var vipStatus = 0
    @get:JvmName("isVip")
    var vip = false
    /** VIP expiry, epoch milliseconds. */
    var vipValid = 0L
    var kValue = 0
}
