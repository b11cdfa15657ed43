package com.melnodex.zhuiju.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.melnodex.business.login.manager.LoginManager2
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import unnamed.WxManager

/**
 * 微信回调页（<包名>.wxapi.WXEntryActivity）：把微信的授权结果交给 LoginManager2 后关闭
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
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
        LoginManager2.getInstance().onResp(resp)
        finish()
    }
}
