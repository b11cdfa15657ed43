/*
 * Serializable sign-in snapshot with per-day items, current day count and award; status 2 means
 * today is signed.
 */
package com.melnodex.business.sign.bean

import java.io.Serializable

data class SignBean(
        var sign_status: Int = 0,
        var sign_list: List<SignItemBean>? = null,
        var now_days: Int = 0,
        var award: SignItemBean? = null
) : Serializable{
    fun isTodaySign(): Boolean = sign_status==2

}
