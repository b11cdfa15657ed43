/*
 * A fixed 300 dp wide dialog asks the user whether to keep using the app, and its body text
 * carries two tappable links that open the user agreement and privacy policy pages. initData
 * formats the text and attaches the link spans. initListeners wires the two buttons. Each button
 * dismisses the dialog and then passes the choice to resultCallback, with true for continue and
 * false for abandon.
 */
package com.melnodex.business.login.view.dialog

import android.content.Context
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.melnodex.business.common.view.dialog.BaseDialog
import com.melnodex.business.ktx.applySpan
import com.melnodex.zhuiju.R
import unnamed.ApiUrls
import unnamed.DensityUtils
import unnamed.PageNavigator
import unnamed.ResUtils
import unnamed.click

class ContinueUseDialog(private val mContext: Context) : BaseDialog(mContext) {

    /**
     * If this is still null when a button is pressed, the dialog closes but the choice reaches no
     * one.
     */
    var resultCallback: ((use: Boolean) -> Unit)? = null


    override fun getLayoutId(): Int = R.layout.be

    override fun getWidth(): Int = DensityUtils.dp2px(300)

    override fun getHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * This and isCancelable block outside taps and the back key, so the user can leave only
     * through the two buttons.
     */
    override fun isCanceledOnTouchOutside(): Boolean  = false

    override fun isCancelable(): Boolean = false

    override fun initView() {

    }

    override fun initData() {
        // The app name is put into the text first, so the fixed span offsets below only line up if
        // the name and text give the same character positions.
        val agreeText = ResUtils.getFormattedString(R.string.g3, ResUtils.getString(com.melnodex.zhuiju.R.string.app_name))
        val spannableString = SpannableString(agreeText)
        // 用户协议
        spannableString.applySpan(userAgreementSpan,7,13)

        // 隐私协议
        spannableString.applySpan(privacyPolicySpan,14,20)
        // Without LinkMovementMethod the spans are drawn but never receive taps.
        findViewById<TextView>(com.melnodex.zhuiju.R.id.tv_content).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(com.melnodex.zhuiju.R.id.tv_content).text = spannableString
        // This sets the color that flashes behind a link while it is pressed.
        findViewById<TextView>(com.melnodex.zhuiju.R.id.tv_content).highlightColor = ResUtils.getColor(R.color.h1)

    }

    override fun initListeners() {
        // The safe call means a layout without this view gets no listener and raises no error.
        findViewById<TextView>(com.melnodex.zhuiju.R.id.tv_abandon_use)?.click {
            dismiss()
            resultCallback?.invoke(false)

        }
        findViewById<RelativeLayout>(com.melnodex.zhuiju.R.id.ll_continue_use)?.click {
            dismiss()
            resultCallback?.invoke(true)
        }

    }



    /**
     * 用户协议
     */
    private val userAgreementSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {

            PageNavigator.openH5(mContext, ApiUrls.serviceAgreementUrl)

        }

        // This drops the default underline and recolors the link text.
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
            ds.color = ResUtils.getColor(R.color.b9)
        }
    }
    /**
     * 隐私政策
     */
    private val privacyPolicySpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            PageNavigator.openH5(mContext, ApiUrls.privacyPolicyUrl)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
            ds.color = ResUtils.getColor(R.color.b9)
        }


    }
    /**
     * 放弃使用
     */
    private val abandonSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            resultCallback?.invoke(false)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
            ds.color = ResUtils.getColor(R.color.b9)
        }
    }



}
