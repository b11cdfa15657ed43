/*
 * Base for dialogs that may carry a native ad. show() first tries to load the ad into the
 * subclass's render view, then displays the dialog. Subclasses supply that view through
 * getRenderView and react in onReady.
 */
package com.melnodex.business.ad.view.dialog

import android.content.Context
import com.anythink.nativead.api.ATNative
import com.melnodex.business.ad.bean.AdRequestInfo
import com.melnodex.business.ad.bean.AdResultInfo
import com.melnodex.business.ad.factory.NativeAdFactory
import com.melnodex.business.ad.view.renderview.BaseAdMaterialView
import com.melnodex.business.common.view.dialog.BaseDialog
import com.melnodex.zhuiju.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

abstract class BaseAdDialog(context: Context) : BaseDialog(context, R.style.b) {
    private var requestInfo :AdRequestInfo = AdRequestInfo("", "bignormal", "YOUR_TOPON_PLACEMENT_ID")
    fun setRequestInfo(info: AdRequestInfo) { requestInfo = info }
    fun getRequestInfo(): AdRequestInfo = requestInfo
    protected var result :AdResultInfo<ATNative>? = null

    override fun getLayoutId(): Int {
        return 0
    }

    override fun initView() {
    }

    override fun show() {
        // With no render view or an empty game type, the dialog opens at once and onReady is never
        // called.
        if (getRenderView() == null || requestInfo.gameType.length == 0) {
            super.show()
        } else {
            // 最多等待1.5秒加载广告，之后无论结果如何都显示弹窗
            MainScope().launch {
                // On timeout the load is cancelled and result keeps its earlier value, null on a
                // first show, so onReady must handle a missing ad.
                withTimeoutOrNull(1500) {
                    result = NativeAdFactory.loadNativeAd(context,requestInfo,getRenderView()!!,true)
                }
                super.show()
                onReady()
            }
        }
    }

    open fun onReady() {

    }

    abstract fun getRenderView(): BaseAdMaterialView?

}
