/*
 * Shows the seven-day sign-in grid for a SignBean and lets the user claim today's reward. The bean
 * must be set before initView runs. initView fills the adapter, sets the button from isTodaySign
 * and records which state it showed. A tap plays a rewarded video. After a completed view,
 * SignManager is asked for the award, then this dialog closes, FreeWatchDialog opens and
 * FreeTimeManager starts with the awarded seconds. show and the dismiss listener keep
 * AppConfig.isSignDialogShowing in step.
 */
package com.melnodex.business.sign.view.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnodex.business.ad.factory.VideoAdFactory
import com.melnodex.business.common.view.dialog.BaseDialog
import com.melnodex.business.main.manager.FreeTimeManager
import com.melnodex.business.sign.bean.SignBean
import com.melnodex.business.sign.manager.SignManager
import com.melnodex.business.sign.view.adapter.SignAdapter
import com.melnodex.zhuiju.R
import unnamed.ActivityTracker
import unnamed.Analytics
import unnamed.AnimationHelper
import unnamed.AppConfig
import unnamed.ClickUtils
import unnamed.DensityUtils
import unnamed.ScreenUtils
import unnamed.ToastHelper
import unnamed.ViewIds

/**
 * description :
 * 签到弹窗
 */
class SignDialog(mContext: Context) : BaseDialog(mContext) {
    private var signBean: SignBean? = null
    private val adapter: SignAdapter by lazy { SignAdapter() }
    private val mContext: Context = mContext

    fun setSignBean(signBean: SignBean?) {
        this.signBean = signBean
    }

    /**
     * Holds the state initView rendered, so the dismiss listener reports the matching analytics
     * id.
     */
    private var signed = false

    override fun initView() {

        //控制dialog距顶部的距离
        var rlSignRoot = findViewById<ConstraintLayout>(ViewIds.Id.cl_sign_root)
        if(rlSignRoot !=null) {
            var params = rlSignRoot?.layoutParams
            if (rlSignRoot != null && params != null) {
                // Centers a 455dp-tall area and lifts it by 50dp. On a 2000px screen at density 2:
                // (2000 - 910) / 2 - 100 = 445px. The cast expects the root's parent to supply
                // LinearLayout.LayoutParams.
                val height =
                    (ScreenUtils.getScreenHeight(getSignContext()) - DensityUtils.dp2px(455)) / 2 - DensityUtils.dp2px(
                        50
                    )
                (params as LinearLayout.LayoutParams).topMargin = height
            }
            rlSignRoot?.layoutParams = params
        }


        val layoutManager = GridLayoutManager(mContext, 4)
        // Four columns, with position 6 taking two. Positions 0 to 3 fill the first row; 4, 5 and
        // the double-width 6 fill the second row exactly.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // 第7个占两格
                return if (position == 6) 2 else 1
            }
        }
        findViewById<RecyclerView>(ViewIds.Id.recycle_view)?.layoutManager = layoutManager


        findViewById<RecyclerView>(ViewIds.Id.recycle_view)?.adapter = adapter
        // With no bean or an empty list, the grid stays empty, the button keeps its layout state
        // and signed stays false, so dismissal reports 108003.
        if (signBean != null && signBean?.sign_list != null && signBean?.sign_list!!.isNotEmpty()) {
            adapter.setList(signBean?.sign_list!!)
            // If the user has already signed today, the button is disabled and dimmed so no second
            // claim can start; otherwise it is enabled and pulsed.
            if (signBean?.isTodaySign() == true) {
                signed = true
                findViewById<TextView>(ViewIds.Id.tv_go_sign)?.setText("今日已签到")
                findViewById<TextView>(ViewIds.Id.tv_go_sign)?.alpha = 0.6f
                findViewById<TextView>(ViewIds.Id.tv_go_sign)?.isEnabled = false
                Analytics.trackShow("108004")
            } else {
                signed = false
                findViewById<TextView>(ViewIds.Id.tv_go_sign)?.setText("立即签到")
                findViewById<TextView>(ViewIds.Id.tv_go_sign)?.alpha = 1.0f
                findViewById<TextView>(ViewIds.Id.tv_go_sign)?.isEnabled = true

                AnimationHelper.createPulseAnimator(
                    findViewById<TextView>(ViewIds.Id.tv_go_sign),
                    0.9f, 1.0f, 800
                ).start()

                Analytics.trackShow("108003")
            }
        }



        //监听消失
        setOnDismissListener {
            // The flag is cleared on every dismissal, including the one after a successful claim.
            if (signed) {
                Analytics.trackDismiss("108004")
            } else {
                Analytics.trackDismiss("108003")
            }
            //标记签到弹窗已关闭
            AppConfig.isSignDialogShowing = false
        }

        findViewById<ImageView>(ViewIds.Id.iv_close)?.let { iv_close ->
            ClickUtils.throttleClick(iv_close) { dismiss() }
        }


        findViewById<TextView>(ViewIds.Id.tv_go_sign)?.let { tv_go_sign ->
            ClickUtils.throttleClick(tv_go_sign) {
                Analytics.trackClick("108003")
                // The rewarded video needs a ComponentActivity; with any other context the tap
                // only records a click.
                val activity = getSignContext() as? ComponentActivity
                if (activity != null) {
                    VideoAdFactory.watchRewardVideoWithCallback(
                        activity,
                        "rewardvideoqd"
                    ) { result ->
                        when (result.status) {
                            // Status 0 is the only result that asks for the award; 2 and every
                            // other status show a toast and leave the dialog open.
                            0 -> {
                                // Only a positive award closes this dialog; zero or less leaves it
                                // open with no message.
                                SignManager.getInstance().fetchSignAward { awardSeconds: Int ->
                                    if (awardSeconds > 0) {
                                        dismiss()

                                        // FreeWatchDialog is built on the activity tracked as
                                        // current, not on mContext.
                                        val activity =  ActivityTracker.getCurrentActivity()
                                        val dialog=FreeWatchDialog(activity)
                                        dialog.setSeconds(awardSeconds)
                                        dialog.show()

                                        FreeTimeManager.getInstance().start(awardSeconds,true)

                                    }
                                }
                            }
                            2 -> {
                                ToastHelper.showLongToast("未看完广告，请重试")
                            }
                            else -> {
                                ToastHelper.showLongToast("广告异常，请稍后重试")
                            }
                        }
                    }
                }

            }
        }
    }

    fun getSignContext()=mContext

    override fun show() {
        super.show()
        // Set after super.show and cleared in the dismiss listener registered in initView.
        AppConfig.isSignDialogShowing = true
    }
    override fun getLayoutId(): Int
        = R.layout.bk

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun isCancelable(): Boolean {
        return false
    }

    /**
     * Top gravity lets the topMargin computed in initView set the vertical position.
     */
    override fun getGravity(): Int
        = Gravity.TOP

    override fun getDimAmount(): Float
        {
            return 0.7f
        }
}
