/*
 * Handles WeChat SDK callbacks. Each intent, delivered at creation or when the running instance is
 * reused, goes to the WeChat API's handleIntent with this activity as the handler, which calls
 * back onReq or onResp. The activity finishes after either callback, or at once when the intent is
 * not handled.
 */
package com.melnodex.zhuiju.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.melnodex.business.login.manager.WxAuthManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import unnamed.WxManager

/**
 * 微信回调页（<包名>.wxapi.WXEntryActivity）：把微信的授权结果交给 WxAuthManager 后关闭
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() in step with the newest delivered intent.
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent?) {
        if (!WxManager.getInstance(this).api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) {
        finish()
    }

    override fun onResp(resp: BaseResp) {
        WxAuthManager.getInstance().onResp(resp)
        finish()
    }
}
