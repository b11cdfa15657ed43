/*
 * Shows a reward dialog that cannot be canceled by touching outside or by cancel. It plays an SVGA
 * light animation, shows an icon with a scale pulse, and sets a title and a confirm button.
 * Constructor values are stored in fields that initView reads. Tapping the button calls
 * listener.onConfirmed and then dismisses the dialog.
 */
package com.melnodex.common.view.dialog.reward

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.melnodex.business.common.view.dialog.BaseDialog
import com.melnodex.zhuiju.R
import com.svga.svgaplayer.SVGAImageView

import unnamed.AnimationHelper
import unnamed.RewardListener
import unnamed.SvgaLoader
import unnamed.ViewIds
import unnamed.clickWithTrigger

/**
 * @Summary: 奖励弹窗
 */
class RewardDialog(
    context: Context, title: String?, iconRes: Int, listener: RewardListener?, goText: String? = null
) : BaseDialog(context) {
    /**
     * Constructor values are kept here for initView to read.
     */
    private var title: String? = title
    private var goText: String? = goText
    private var iconRes: Int = iconRes
    private var listener: RewardListener? = listener

    override fun initView() {
        // SVG播放
        SvgaLoader.play(findViewById<SVGAImageView>(ViewIds.Id.svg_light), "svga/dialog_light.svga")
        // 设置图标
        findViewById<ImageView>(ViewIds.Id.icon).setImageResource(iconRes)
        //播放动画
        AnimationHelper.playScalePulse(
            findViewById<ImageView>(ViewIds.Id.icon), 300L, 0,
            0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f, 1.2f, 1.0f
        )
        // A null title shows empty text, and a null goText falls back to a string resource.
        findViewById<TextView>(ViewIds.Id.tv_title).text = title ?: ""
        findViewById<TextView>(ViewIds.Id.tv_go_on).text = goText ?: context.getString(R.string.j0)

        // The listener is notified before dismiss; with a null listener, the click only dismisses.
        findViewById<TextView>(ViewIds.Id.tv_go_on)?.clickWithTrigger {
            listener?.onConfirmed()
            dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.bj
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun isCancelable(): Boolean {
        return false
    }
}
