package com.melnodex.business.login.manager

import com.melnodex.business.app.account.bean.LoginInfo
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import unnamed.AppGlobals
import unnamed.LoginCallback
import unnamed.WxManager

/**
 * 微信授权（不登录）：发出授权请求，微信经 WXEntryActivity 把结果交给 [onResp]，
 * 此时等待的回调各收到一次结果：成功时 LoginInfo 带授权 code（平台 2）
 */
class LoginManager2 private constructor() {
    private val callbacks = ArrayList<LoginCallback>()

    fun login(callback: LoginCallback) {
        synchronized(callbacks) { callbacks.add(callback) }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = STATE
        if (!WxManager.getInstance(AppGlobals.getContext()).api.sendReq(req)) {
            onResp(null)
        }
    }

    /**
     * 微信授权结果（null：请求未能发出）
     */
    fun onResp(resp: BaseResp?) {
        val waiting = synchronized(callbacks) { ArrayList(callbacks).also { callbacks.clear() } }
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK && !resp.code.isNullOrEmpty()) {
            val info = LoginInfo()
            info.platform = PLATFORM_WECHAT
            info.code = resp.code
            info.openId = resp.openId
            waiting.forEach { it.onSuccess(info) }
        } else {
            val errCode = resp?.errCode ?: BaseResp.ErrCode.ERR_SENT_FAILED
            val msg = resp?.errStr ?: if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) "已取消微信授权" else "微信授权失败"
            waiting.forEach { it.onError(PLATFORM_WECHAT, errCode, msg) }
        }
    }

    companion object {
        /** 微信的平台号（usertype） */
        const val PLATFORM_WECHAT = 2
        private const val STATE = "wx_login"
        private val holder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LoginManager2() }

        @JvmStatic
        fun getInstance(): LoginManager2 = holder
    }
}
