/*
 * Shows a non-cancelable new-user red envelope dialog with an ad in its bottom render view, and
 * marks the app-wide splash state while it is open. initView wires the open button to the withdraw
 * helper's video flow and the close icon to a plain dismiss. It also starts the button animations
 * and logs the show. show sets AppConfig.splashShowing and enters the splash ad scenario, and
 * dismiss clears the flag. Since the dialog cannot be cancelled, its own buttons are the only way
 * out.
 */
package com.melnodex.business.redenvelopes.dialog

import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import com.anythink.splashad.api.ATSplashAd
import com.melnodex.business.ad.bean.AdRequestInfo
import com.melnodex.business.ad.view.dialog.BaseAdDialog
import com.melnodex.business.ad.view.renderview.BaseAdMaterialView
import com.melnodex.business.ad.view.renderview.CommonBottomAdMaterialView
import com.melnodex.business.app.base.BaseActivity
import com.melnodex.business.redenvelopes.help.NewUserWithdrawHelper
import com.melnodex.zhuiju.R
import com.svga.svgaplayer.SVGAImageView
import unnamed.AnimationHelper
import unnamed.Analytics
import unnamed.AppConfig
import unnamed.click
import unnamed.SvgaLoader
import unnamed.ViewIds.Id

/**
 * 开启红包弹窗
 */
class RedEnvelopeSplashDialog(private val activity: BaseActivity) : BaseAdDialog(activity) {
    /**
     * Called right after the close icon dismisses the dialog, or whenever the helper's video flow
     * calls back. It is not called on any other dismiss.
     */
    var onCloseCallback: (() -> Unit)? = null

    init {
        setRequestInfo(AdRequestInfo("bigxrhb", "bigxrhb", "YOUR_PLACEMENT_ID") )
    }

    /**
     * Lazy, so the helper is only built on the first open click.
     */
    private val helper: NewUserWithdrawHelper by lazy {
        NewUserWithdrawHelper(activity)
    }

    override fun getLayoutId(): Int = R.layout.bf

    override fun getHeight(): Int = WindowManager.LayoutParams.WRAP_CONTENT

    override fun isCanceledOnTouchOutside(): Boolean = false

    override fun isCancelable(): Boolean = false

    override fun initView() {
        // Fires for both the open and the close path, since each of them calls dismiss.
        setOnDismissListener {
            Analytics.trackDismiss("107001")
        }
        findViewById<FrameLayout>(Id.fl_open)?.click {
            Analytics.trackClick("107001")
            // The callback is handed to the helper instead of being called here. onCloseCallback
            // therefore runs whenever the helper invokes it, which may be after the dialog is
            // gone.
            helper.watchVideoV2 {
                onCloseCallback?.invoke()
            }
            // The dialog closes right after starting the video flow, without waiting for it.
            dismiss()
        }
        findViewById<ImageView>(Id.iv_close)?.click {
            // Dismissing first means splashShowing is already false when the callback runs.
            dismiss()
            onCloseCallback?.invoke()
        }
        SvgaLoader.play(findViewById<SVGAImageView>(Id.svg_btn_light), "svga/btn_splash_light.svga")
        AnimationHelper.createPulseAnimator(findViewById<FrameLayout>(Id.fl_open), 0.9f, 1.0f, 800L).start()
        Analytics.trackShow("107001")
    }

    override fun getRenderView(): BaseAdMaterialView {
        return findViewById<CommonBottomAdMaterialView>(Id.new_red_adv_material_view)
    }

    override fun show() {
        super.show()
        // The flag is set only after super.show has run.
        AppConfig.splashShowing = true
        ATSplashAd.entryAdScenario("YOUR_SPLASH_PLACEMENT_ID", "YOUR_SPLASH_SCENARIO_ID")

    }

    override fun dismiss() {
        super.dismiss()
        AppConfig.splashShowing = false

    }
}
