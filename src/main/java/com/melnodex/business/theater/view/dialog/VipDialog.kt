/*
 * Shows a bottom dialog that offers two choices: opening VIP in an H5 page or watching an ad video
 * to unlock the drama. initView loads the cover, starts a pulse on the VIP button, puts the
 * truncated title into string e6 and wires both throttled buttons. The ad path dismisses and then
 * calls DramaLockManager.requestUnlock with the ad's result and the listener. Exposure, ad click
 * and dismiss use event code 104011, as LockDialog does, and show picks an ad scenario by
 * sourceFrom in the same way.
 */
package com.melnodex.business.theater.view.dialog

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.anythink.splashad.api.ATSplashAd
import com.melnodex.business.common.view.dialog.BaseDialog
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.dramacontent.common.manager.DramaLockManager
import com.melnodex.business.image.ImageLoader
import com.melnodex.zhuiju.R
import com.google.android.material.imageview.ShapeableImageView
import unnamed.AnimationHelper
import unnamed.Analytics
import unnamed.ApiUrls
import unnamed.ClickUtils
import unnamed.DramaCallbacks
import unnamed.PageNavigator
import unnamed.ViewIds.Id

class VipDialog(private val activity: Context, var dramaInfo: DramaInfo, private val listener: DramaCallbacks.ProgressCallback?) :
    BaseDialog(activity) {
    override fun initView() {
        ImageLoader.load(getContext(),findViewById<ShapeableImageView>(Id.img_cover),dramaInfo.getCoverImage(), R.drawable.ar)

        val animator = AnimationHelper.createPulseAnimator(findViewById<RelativeLayout>(Id.ll_open_vip), 0.9f, 1.0f, 800)
        animator.start()

        setOnDismissListener {
            Analytics.trackDismiss("104011")
        }

        findViewById<RelativeLayout>(Id.ll_open_vip)?.let {
            ClickUtils.throttleClick(it) {
                Analytics.trackEvent("200002")
                // Appends with "&", so vipOpenUrl must already hold a query string; a drama id of
                // 42 adds "&drama_id=42".
                val url = ApiUrls.vipOpenUrl+"&drama_id=${dramaInfo.getId()}"
                PageNavigator.openH5(getContext(), url)
                // Dismisses after opening the page, and the listener is not called on this path.
                dismiss()
            }
        }


        findViewById<TextView>(Id.tv_watch_ad)?.let {
        ClickUtils.throttleClick(it) {
                Analytics.trackClick("104011")

                // Same flow as LockDialog: dismiss first, then request the unlock with the ad
                // result.
                DramaLockManager.instance.watchLockAdVideo(activity, dramaInfo, object : DramaCallbacks.StringCallback{
                    override fun onResult(result: String?) {
                        dismiss()
                        DramaLockManager.instance.requestUnlock(dramaInfo, listener, result)
                    }
                })
            }
        }

        dramaInfo.getTitle()?.let {
            var title = it
            // Titles of 6 or more characters keep 6 plus "...", so "ABCDEFG" becomes "ABCDEF...".
            // A null title leaves the name view as the layout sets it.
            if (title.length >= 6){
                title = title.subSequence(0,6).toString() + "..."
            }
            findViewById<TextView>(Id.tv_drama_name)?.apply {
                this.setText(activity.getString(R.string.e6, title))
            }
        }
        Analytics.trackExpose("104011")
    }

    override fun show(){
        super.show()
        // A null sourceFrom compares unequal here and selects the second pair.
        if(TextUtils.equals(dramaInfo.sourceFrom, "wxs")){
            ATSplashAd.entryAdScenario("PLACEMENT_ID_1", "SCENARIO_ID_1")
        }else{
            ATSplashAd.entryAdScenario("PLACEMENT_ID_2", "SCENARIO_ID_2")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.b_
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT

    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

}
