/*
 * Runs a third-party login in two steps. WxAuthManager first gets the authorization code and the
 * user profile, then requestLogin sends them with the common parameters to the other-account login
 * URL. Whatever platform is passed in, authorization always goes through WxAuthManager. An answer
 * with code "0" and data is saved through the inherited saveLoginInfo before the callback receives
 * the account's current login info. The class is a singleton created lazily on first use.
 */
package com.melnodex.business.login.manager

import android.content.Context
import com.melnodex.business.app.account.bean.LoginInfo
import com.melnodex.business.login.bean.LoginOptions
import com.melnodex.business.login.bean.LoginResponseInfo
import unnamed.AccountManager
import unnamed.ApiUrls
import unnamed.HttpClient
import unnamed.JsonUtils
import unnamed.LoginCallback
import unnamed.LoginInfoSaver
import unnamed.RequestCallback
import unnamed.StringUtils

/**
 * 第三方登录：先微信授权（[WxAuthManager]），再用授权 code 向服务端登录；
 * 登录信息先保存（AccountEvent 2），再回调成功
 */
class LoginManager private constructor() : LoginInfoSaver() {

    fun login(context: Context, platform: Int, autoRegister: Boolean, callback: LoginCallback) {
        // Only the application context is held across the asynchronous auth and network calls.
        val appContext = context.applicationContext
        WxAuthManager.getInstance().login(object : LoginCallback {
            override fun onSuccess(info: LoginInfo?) {
                // info may be null; requestLogin then sends an empty code and none of the optional
                // fields.
                requestLogin(appContext, platform, autoRegister, info, callback)
            }

            override fun onError(code: Int, subCode: Int, msg: String?) {
                // Authorization errors pass through unchanged, so their first code is
                // WxAuthManager's platform number rather than platform.
                callback.onError(code, subCode, msg)
            }
        })
    }

    private fun requestLogin(context: Context, platform: Int, autoRegister: Boolean, info: LoginInfo?, callback: LoginCallback) {
        val params = buildCommonParams()
        // After the common params, whose usertype is the current login's.
        params["usertype"] = platform.toString()
        // code falls back to an empty string, and each optional field below is sent only when it
        // is non-null.
        params["code"] = info?.code ?: ""
        info?.openId?.let { params["openid"] = it }
        info?.unionid?.let { params["unionid"] = it }
        info?.nickname?.let { params["nickname"] = it }
        info?.figureurl?.let { params["figureurl"] = it }
        HttpClient.get(ApiUrls.loginWithOtherAccountUrl, params, object : RequestCallback {
            override fun onSuccess(response: String?) {
                val loginInfo = JsonUtils.fromJson(response, LoginResponseInfo::class.java)
                if (loginInfo == null || loginInfo.code != "0" || loginInfo.data == null) {
                    // The message falls back to a fixed retry text when the answer or its msg is
                    // null.
                    callback.onError(platform, StringUtils.parseInt(loginInfo?.code), loginInfo?.msg ?: "登录失败，请重试")
                    return
                }
                // autoRegister is stored as the autoLogin option. Saving happens before onSuccess,
                // which reads the account's current login info.
                saveLoginInfo(context, loginInfo, platform, false, LoginOptions.Builder().setAutoLogin(autoRegister).build())
                callback.onSuccess(AccountManager.getInstance(context).curLoginInfo)
            }

            override fun onFailure(error: String?) {
                // Transport failures use subCode -1 together with the raw error text.
                callback.onError(platform, -1, error)
            }
        })
    }

    companion object {
        /**
         * Created on the first getInstance call, under a lock.
         */
        private val holder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LoginManager() }

        @JvmStatic
        fun getInstance(): LoginManager = holder
    }
}
