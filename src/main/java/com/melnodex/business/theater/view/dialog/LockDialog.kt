/*
 * Offers to unlock episodes by watching an ad video, inside a dialog that also gives its base
 * class a view for ad material. The init block sets a game type on the base request info. initView
 * wires the close and unlock buttons, starts a pulsing button and an SVGA highlight, and tracks
 * analytics under event code 104011. show enters an ad scenario chosen by the drama's sourceFrom.
 */
package com.melnodex.business.theater.view.dialog

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.anythink.splashad.api.ATSplashAd
import com.melnodex.business.ad.view.dialog.BaseAdDialog
import com.melnodex.business.ad.view.renderview.BaseAdMaterialView
import com.melnodex.business.ad.view.renderview.CommonBottomAdMaterialView
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.dramacontent.common.manager.DramaConfigManager
import com.melnodex.business.dramacontent.common.manager.DramaLockManager
import com.melnodex.zhuiju.R
import com.svga.svgaplayer.SVGAImageView
import unnamed.AnimationHelper
import unnamed.Analytics
import unnamed.ClickUtils
import unnamed.DramaCallbacks
import unnamed.SvgaLoader
import unnamed.ViewIds.Id

class LockDialog(val activity: Context, var dramaInfo : DramaInfo, private val callback: DramaCallbacks.ProgressCallback?) :
    BaseAdDialog(activity){

    init {
        val typeService = getRequestInfo()
        // Runs when the dialog is constructed, after the base class constructor.
        typeService.gameType = "bigjjjs"
    }

    override fun initView() {
        setOnDismissListener {
            Analytics.trackDismiss("104011")
        }

        findViewById<ImageView>(Id.iv_close)?.apply {
            setOnClickListener {
                dismiss()
            }
        }

        findViewById<LinearLayout>(Id.ll_btn_lock)?.apply {
            // After the ad video reports a result, the dialog dismisses first and then asks
            // DramaLockManager to unlock with that result and the caller's callback.
            ClickUtils.throttleClick(this) {
                Analytics.trackClick("104011")
                DramaLockManager.instance.watchLockAdVideo(activity, dramaInfo, object : DramaCallbacks.StringCallback{
                    override fun onResult(result: String?) {
                        dismiss()
                        DramaLockManager.instance.requestUnlock(dramaInfo, callback, result)
                    }
                })
            }
        }


        // Shows the configured unlock count from DramaConfigManager, not an episode index.
        findViewById<TextView>(Id.tv_drama_index).setText("${DramaConfigManager.instance.unlockNumConfig}")

        val animator = AnimationHelper.createPulseAnimator(findViewById<LinearLayout>(Id.ll_btn_lock), 0.9f, 1.0f, 800)
        animator.start()

        SvgaLoader.play(findViewById<SVGAImageView>(Id.svg_btn_light),"svga/btn_splash_light.svga")

        Analytics.trackExpose("104011")
    }

    override fun show() {
        super.show()
        // TextUtils.equals treats a null sourceFrom as unequal, so a null source takes the second
        // placement and scenario pair.
        if(TextUtils.equals(dramaInfo.sourceFrom, "wxs")){
            ATSplashAd.entryAdScenario("PLACEMENT_ID_1", "SCENARIO_ID_1");
        }else{
            ATSplashAd.entryAdScenario("PLACEMENT_ID_2", "SCENARIO_ID_2");

        }
    }

    /**
     * Hands the base ad dialog the view into which it renders ad material.
     */
    override fun getRenderView(): BaseAdMaterialView? {
        return findViewById<CommonBottomAdMaterialView>(Id.lock_adv_material_view)

    }


    override fun getLayoutId(): Int {
        return R.layout.b8
    }
}
