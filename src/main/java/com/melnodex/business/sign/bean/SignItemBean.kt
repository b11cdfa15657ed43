/*
 * Serializable per-day sign-in entry holding day, status and free_time; isSign treats status 2 as
 * signed.
 */
package com.melnodex.business.sign.bean

import java.io.Serializable

data class SignItemBean(
        var day: Int = 0,
        var status: Int = 0,
        var free_time: Int = 0,
        var fre_time_str: String? = null
) : Serializable{
    //是否已签当前天
    fun isSign(): Boolean {
        return 2 == status
    }

}
