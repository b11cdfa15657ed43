/*
 * Status-tip panel built on FrameLayout. Each setter finds a child view by id on every call and
 * restyles it: the icon, the title, the description, the center button, and the margins of the
 * tips block and the description. Most setters use safe calls, so they do nothing when that child
 * is absent. Center-button clicks reach the callback field through CenterClickHandler.
 */
package com.melnodex.common.view.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes

import com.melnodex.zhuiju.R

import unnamed.ResUtils
import unnamed.ViewIds.Id

class TipView(context: Context) : FrameLayout(context) {

    /**
     * Last color applied by setDescriptionTextColor, after any substitution; starts at 0.
     */
    private var descriptionColor: Int = 0

    /**
     * CenterClickHandler invokes this with no arguments; while it is null, center clicks do
     * nothing.
     */
    var mOnCenterClickListener: (() -> Unit)? = null

    fun setDescriptionTextSize(size: Float) {
        findViewById<TextView?>(
            Id.tv_description
        )?.setTextSize(size)
    }

    fun setPicAlpha(alpha: Float) {
        findViewById<ImageView?>(Id.iv_icon)
            ?.setAlpha(alpha)
    }

    fun setMainBackgroundColor(color: Int) {
        findViewById<FrameLayout?>(Id.fl_main)
            ?.setBackgroundColor(color)
    }

    fun setIcon(
        @DrawableRes resId: Int
    ) {
        findViewById<ImageView?>(Id.iv_icon)
            ?.setImageResource(resId)
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE, as do the other visibility setters.
     */
    fun setIconVisibility(visibility: Int) {
        findViewById<ImageView?>(Id.iv_icon)
            ?.setVisibility(visibility)
    }

    fun setTipTitleText(text: String?) {
        findViewById<TextView?>(Id.tv_tip_title)
            ?.setText(text)
    }

    fun setTipTitleTextColor(color: Int) {
        findViewById<TextView?>(Id.tv_tip_title)
            ?.setTextColor(color)
    }

    fun setTipTitleVisibility(visibility: Int) {
        findViewById<TextView?>(Id.tv_tip_title)
            ?.setVisibility(visibility)
    }

    fun setDescriptionText(text: String?) {
        findViewById<TextView?>(
            Id.tv_description
        )?.setText(text)
    }

    fun setDescriptionTextColor(color: Int) {
        var color = color
        // Any positive value is replaced by R.color.b5. An opaque ARGB color such as 0xFF000000 is
        // negative as an Int and passes through, while 0x00FF0000 is positive and becomes b5.
        if (color > 0) color = ResUtils.getColor(R.color.b5)
        descriptionColor = color
        findViewById<TextView?>(
            Id.tv_description
        )?.setTextColor(color)
    }

    fun setBtnCenterBackground(drawable: Drawable?) {
        findViewById<TextView?>(Id.btn_center)
            ?.setBackground(drawable)
    }

    fun setBtnCenterText(text: String?) {
        findViewById<TextView?>(Id.btn_center)
            ?.setText(text)
    }

    fun setBtnCenterTextColor(color: Int) {
        findViewById<TextView?>(Id.btn_center)
            ?.setTextColor(color)
    }

    fun setBtnCenterVisibility(visibility: Int) {
        findViewById<TextView?>(Id.btn_center)
            ?.setVisibility(visibility)
    }

    /**
     * Requires rl_status_tips to exist with FrameLayout params, because a missing view makes the
     * cast of null throw. The existing params object is edited in place.
     */
    fun setStatusTipsMarginTop(topMargin: Int) {
        val params: FrameLayout.LayoutParams =
            findViewById<RelativeLayout?>(Id.rl_status_tips)?.getLayoutParams() as FrameLayout.LayoutParams
        params.topMargin = topMargin
    }

    /**
     * Same requirement and in-place edit as setStatusTipsMarginTop, applied to the bottom margin.
     */
    fun setStatusTipsMarginBottom(bottomMargin: Int) {
        val params: FrameLayout.LayoutParams =
            findViewById<RelativeLayout?>(Id.rl_status_tips)?.getLayoutParams() as FrameLayout.LayoutParams
        params.bottomMargin = bottomMargin
    }

    /**
     * Sets tv_description's top margin. That view must exist with MarginLayoutParams, or the cast
     * throws.
     */
    fun setMarginPicTop(topMargin: Int) {
        val params: ViewGroup.MarginLayoutParams =
            findViewById<TextView?>(
                Id.tv_description
            )?.getLayoutParams() as ViewGroup.MarginLayoutParams
        params.topMargin = topMargin
        // Reassigning the edited params makes the view use the new margin in its next layout.
        findViewById<TextView?>(Id.tv_description)
            ?.setLayoutParams(params)
    }

    /**
     * Mirrors setMarginPicTop for tv_description's bottom margin, with the same requirement.
     */
    fun setMarginPicBottom(bottomMargin: Int) {
        val params: ViewGroup.MarginLayoutParams =
            findViewById<TextView?>(
                Id.tv_description
            )?.getLayoutParams() as ViewGroup.MarginLayoutParams
        params.bottomMargin = bottomMargin
        findViewById<TextView?>(Id.tv_description)
            ?.setLayoutParams(params)
    }

}
