/*
 * Announces a granted free-watch period and records show, confirm and close events under one
 * analytics id. The text is built from seconds when initView runs, so setSeconds must be called
 * before that; SignDialog calls it before show.
 */
package com.melnodex.business.sign.view.dialog

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.melnodex.business.common.view.dialog.BaseDialog
import com.melnodex.zhuiju.R
import unnamed.Analytics
import unnamed.ClickUtils
import unnamed.ViewIds

class FreeWatchDialog(context: Context) : BaseDialog(context) {
    private var seconds = 0
    fun setSeconds(seconds: Int) {
        this.seconds = seconds
    }

    override fun initView() {
        // Integer division drops leftover seconds: 150 gives 2 minutes, and anything under 60
        // gives 0.
        findViewById<TextView>(ViewIds.Id.tv_user_count)?.text = ((seconds / 60).toString() + "分钟免费观看")
        findViewById<TextView>(ViewIds.Id.iv_open)?.let {
            ClickUtils.throttleClick(it) {
                Analytics.trackClick("108005")
                dismiss()
            }
        }
        findViewById<ImageView>(ViewIds.Id.iv_close)?.let {
            ClickUtils.throttleClick(it) {
                Analytics.trackDismiss("108005")
                dismiss()
            }
        }
        Analytics.trackShow("108005")
    }

    override fun getLayoutId(): Int
        = R.layout.bl

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * With both cancel paths disabled, only the two buttons close the dialog.
     */
    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun isCancelable(): Boolean {
        return false
    }
}
