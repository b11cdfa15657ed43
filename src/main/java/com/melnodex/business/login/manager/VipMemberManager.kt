/*
 * Singleton that, for a logged-in user, requests the user info with empty parameters and hands the
 * response to VipInfoCallback, which updates the stored VIP state.
 */
package com.melnodex.business.login.manager

import unnamed.ApiUrls
import unnamed.HttpClient
import unnamed.ParamProvider

/**
 * VIP状态加载管理类
 */
class VipMemberManager {

    /**
     * 刷新会员状态
     */
    fun refreshVipMember(isFromLogin: Boolean? = false) {
        // Nothing is requested until the user is logged in.
        if (ParamProvider.isLoggedIn().not()) return
        val params = HashMap<String, String>()
        HttpClient.get(ApiUrls.userInfoUrl, params, VipInfoCallback(isFromLogin))
    }

    companion object {

        /**
         * Created on the first getInstance call under a lock, so concurrent callers share one
         * instance.
         */
        private val holder: VipMemberManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { VipMemberManager() }

        @JvmStatic
        fun getInstance(): VipMemberManager = holder

    }

}
