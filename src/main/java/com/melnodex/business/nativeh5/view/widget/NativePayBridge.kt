/*
 * Wraps one NativeH5BaseView for a payment page. initBridge must run first and builds the view on
 * the current activity. After that, openPayUrl loads a URL, and activity results and release are
 * forwarded to the view. Before initBridge, every other call silently does nothing.
 */
package com.melnodex.business.nativeh5.view.widget

import android.content.Context
import android.content.Intent
import unnamed.ActivityTracker
import unnamed.PayRequest

class NativePayBridge {
    private var payBridge: NativeH5BaseView? = null
    private val alipayChannel = "ALIPAY"
    private val wechatChannel = "WXPAY"

    fun initBridge() {
        payBridge = NativeH5BaseView(ActivityTracker.getCurrentActivity() as Context)
    }

    fun openPayUrl(url: String) {
        payBridge?.initWithConfig(PayRequest().apply { setUrl(url) })
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        payBridge?.handleActivityResult(requestCode, resultCode, intent)
    }

    fun release() {
        payBridge?.release()
    }
}
