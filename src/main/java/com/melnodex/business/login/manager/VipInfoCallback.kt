/*
 * Handles the user-info response and copies the VIP fields into the stored account. Only a body
 * whose code field is the string "0" is used. The member_info string inside data is parsed into a
 * VipMemberBean, and its values are written onto the current account info, with the k-less value
 * going to DramaConfigManager. The account is then saved with an event whose platform shows
 * whether the refresh followed a login. Any exception thrown along the way is caught and printed.
 */
package com.melnodex.business.login.manager

import com.melnodex.business.dramacontent.common.manager.DramaConfigManager
import com.melnodex.business.login.bean.LoginResponseInfo
import org.json.JSONObject
import unnamed.AccountEvent
import unnamed.AccountManager
import unnamed.AppGlobals
import unnamed.JsonUtils
import unnamed.RequestCallback

/**
 * VIP状态加载后回调处理
 */
class VipInfoCallback(private val isFromLogin: Boolean?) : RequestCallback {

    override fun onSuccess(responseString: String?) {
        try {
            val response = JSONObject(responseString)
            if (response.optString("code") == "0") {
                val data = response.optJSONObject("data")
                val vipMember = JsonUtils.fromJson(
                    data?.optString("member_info"),
                    LoginResponseInfo.DataBean.VipMemberBean::class.java
                )
                val accountInfo = AccountManager.getInstance(AppGlobals.getContext()).getAccountInfo()
                // Nothing is written when no member bean is produced or no account info exists.
                if (vipMember != null && accountInfo != null) {
                    accountInfo.vipStatus = vipMember.is_vip
                    // vipStatus keeps the raw is_vip value, while vip becomes true only when
                    // is_vip is exactly 1.
                    accountInfo.vip = vipMember.is_vip == 1
                    accountInfo.vipValid = vipMember.valid
                    accountInfo.kValue = vipMember.k_value
                    DramaConfigManager.instance.setKLessValue(vipMember.k_less_value)
                    // Platform is 24 only when isFromLogin is true; false or null gives 23.
                    val event = AccountEvent()
                    // 区分是否为登录后触发的刷新
                    event.platform =
                        if (isFromLogin == true) 24 else 23
                    AccountManager.getInstance(AppGlobals.getContext()).saveAccountWithCallback(accountInfo, event)
                }
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    override fun onFailure(error: String?) {

    }
}
