/*
 * Gets WeChat authorization and the user profile without logging in to the app server. login
 * queues the callback and sends an auth request, and the result arrives in onResp. onResp takes
 * and clears every queued callback, so all callers waiting at that moment share one result. On
 * success the code is exchanged for an access token, then the user info is fetched and turned into
 * a LoginInfo. Any failure along the way reports onError with platform 2 to that same snapshot of
 * callbacks.
 */
package com.melnodex.business.login.manager

import com.melnodex.business.app.account.bean.LoginInfo
import com.melnodex.zhuiju.R
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.json.JSONObject
import unnamed.AppGlobals
import unnamed.HttpClient
import unnamed.LoginCallback
import unnamed.RequestCallback
import unnamed.RequestParams
import unnamed.WechatConfig
import unnamed.WxManager

/**
 * 微信授权（不登录）：发出授权请求，微信经 WXEntryActivity 把结果交给 [onResp]，
 * 再用 code 向微信换取用户信息（access_token，再 userinfo），
 * 此时等待的回调各收到一次结果：成功时 LoginInfo 带微信用户的昵称、头像、openId、unionid 和授权 code（平台 2）
 */
class WxAuthManager private constructor() {
    /**
     * Read and changed only inside blocks synchronized on the list itself.
     */
    private val callbacks = ArrayList<LoginCallback>()

    fun login(callback: LoginCallback) {
        // Queued before sendReq, so the callback is already present even if the result comes back
        // at once.
        synchronized(callbacks) { callbacks.add(callback) }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // A fixed value; onResp does not check it.
        req.state = STATE
        if (!WxManager.getInstance(AppGlobals.getContext()).api.sendReq(req)) {
            // A request that could not be sent is handled as a null result, which fails this
            // callback and any others waiting with ERR_SENT_FAILED.
            onResp(null)
        }
    }

    /**
     * 微信授权结果（null：请求未能发出）
     */
    fun onResp(resp: BaseResp?) {
        // Copies and clears the list under the lock, so callbacks run outside it and a login
        // started afterwards waits for the next result.
        val waiting = synchronized(callbacks) { ArrayList(callbacks).also { callbacks.clear() } }
        // Success needs an auth response with ERR_OK and a non-empty code; any other case goes to
        // the error branch.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK && !resp.code.isNullOrEmpty()) {
            val code = resp.code
            val api = AppGlobals.getContext().getString(R.string.wx_api_url)
            // The token answer feeds the userinfo call. An error at either step ends the chain
            // inside request, and next is not called.
            request(waiting, "$api/sns/oauth2/access_token", mapOf("appid" to WechatConfig.appId, "secret" to WechatConfig.appSecret,
                "code" to code, "grant_type" to "authorization_code")) { token ->
                request(waiting, "$api/sns/userinfo", mapOf("access_token" to token.optString("access_token"), "openid" to token.optString("openid"))) { user ->
                    val info = LoginInfo()
                    info.platform = PLATFORM_WECHAT
                    info.code = code
                    info.openId = user.optString("openid")
                    info.unionid = user.optString("unionid")
                    info.nickname = user.optString("nickname")
                    info.figureurl = user.optString("headimgurl")
                    info.setSex(user.optInt("sex"))
                    waiting.forEach { it.onSuccess(info) }
                }
            }
        } else {
            val errCode = resp?.errCode ?: BaseResp.ErrCode.ERR_SENT_FAILED
            // resp.errStr takes priority over the fixed texts; the cancel text is used only when
            // errStr is null.
            val msg = resp?.errStr ?: if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) "已取消微信授权" else "微信授权失败"
            waiting.forEach { it.onError(PLATFORM_WECHAT, errCode, msg) }
        }
    }

    /**
     * 微信接口的一次 GET（不加公共参数、不编码）；失败或带 errcode 的回答交给等待的回调 onError
     */
    private fun request(waiting: List<LoginCallback>, url: String, params: Map<String, String>, next: (JSONObject) -> Unit) {
        // setAddCommonParams(false) keeps the app's own parameters out of the WeChat request.
        val req = RequestParams.RequestBuilder().setUrl(url).setParams(HashMap(params)).get().setAddCommonParams(false).build()
        HttpClient.send(req, object : RequestCallback {
            override fun onSuccess(content: String?) {
                val json = runCatching { JSONObject(content ?: "") }.getOrNull()
                // optInt gives 0 when errcode is absent, so a normal answer without that key
                // counts as success.
                if (json != null && json.optInt("errcode") == 0) {
                    next(json)
                } else {
                    // Content that cannot be parsed leaves json null and is reported as ERR_COMM
                    // with the generic message.
                    val errCode = json?.optInt("errcode") ?: BaseResp.ErrCode.ERR_COMM
                    waiting.forEach { it.onError(PLATFORM_WECHAT, errCode, json?.optString("errmsg") ?: "微信授权失败") }
                }
            }

            override fun onFailure(error: String?) {
                // Transport failures also use ERR_COMM, with the error text when there is one.
                waiting.forEach { it.onError(PLATFORM_WECHAT, BaseResp.ErrCode.ERR_COMM, error ?: "微信授权失败") }
            }
        })
    }

    companion object {
        /** 微信的平台号（usertype） */
        const val PLATFORM_WECHAT = 2
        private const val STATE = "wx_login"
        /**
         * Created on the first getInstance call, under a lock.
         */
        private val holder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WxAuthManager() }

        @JvmStatic
        fun getInstance(): WxAuthManager = holder
    }
}
