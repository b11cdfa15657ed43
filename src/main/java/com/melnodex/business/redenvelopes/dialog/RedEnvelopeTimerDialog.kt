/*
 * Shows a non-cancelable dialog telling a new user how many minutes are left to claim a red
 * envelope, with an ad in its bottom render view. The open text and the close icon both only
 * dismiss it. The dismiss listener then fires onDismissCallback and logs the dismiss, so callers
 * react through that callback.
 */
package com.melnodex.business.redenvelopes.dialog

import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.melnodex.business.ad.bean.AdRequestInfo
import com.melnodex.business.ad.view.dialog.BaseAdDialog
import com.melnodex.business.ad.view.renderview.BaseAdMaterialView
import com.melnodex.business.ad.view.renderview.CommonBottomAdMaterialView
import com.melnodex.business.app.base.BaseActivity
import com.melnodex.business.main.manager.NewUserRewardManager
import com.melnodex.zhuiju.R
import unnamed.Analytics
import unnamed.click
import unnamed.ViewIds.Id

/**
 * 定时领取红包弹窗
 */
class RedEnvelopeTimerDialog(private val activity: BaseActivity) : BaseAdDialog(activity) {

    /**
     * Runs on every dismiss, before the dismiss analytics event.
     */
    var onDismissCallback: (() -> Unit)? = null

    init {
        setRequestInfo(AdRequestInfo("bigxrhbcg", "bigxrhb", "YOUR_PLACEMENT_ID") )
    }


    override fun getLayoutId(): Int = R.layout.bg

    override fun getHeight(): Int = WindowManager.LayoutParams.WRAP_CONTENT

    override fun isCanceledOnTouchOutside(): Boolean = false

    override fun isCancelable(): Boolean = false

    override fun getRenderView(): BaseAdMaterialView {

        return findViewById<CommonBottomAdMaterialView>(Id.new_time_adv_material_view)

    }


    override fun initView() {
        // Integer division by 60 rounds down: 150 gives 2, and anything under 60 gives 0.
        val count = NewUserRewardManager.getInstance().freeTime / 60
        findViewById<TextView>(Id.tv_user_count)?.text =  "${count}分钟内"
        setOnDismissListener {
            onDismissCallback?.invoke()
            Analytics.trackDismiss("107002")
        }
        // The open click starts no reward flow here. It only logs and dismisses, leaving any
        // follow-up to onDismissCallback.
        findViewById<TextView>(Id.iv_open)?.click {
            Analytics.trackClick("107002")
            dismiss()
         }
        findViewById<ImageView>(Id.iv_close)?.click {
            dismiss()
         }
        Analytics.trackShow("107002")
    }

    /**
     * Unlike the splash dialog, show and dismiss only call super and change no shared state.
     */
    override fun show() {
        super.show()

    }

    override fun dismiss() {
        super.dismiss()
    }

}
