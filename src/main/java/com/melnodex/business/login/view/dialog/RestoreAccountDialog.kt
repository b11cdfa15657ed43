/*
 * Non-cancelable 300dp-wide dialog that asks whether to restore an account, with optional body
 * text supplied by the constructor. Each button dismisses the dialog and then reports the choice
 * through resultListener: true for restore, false for think again. track is called with "show"
 * after showing, with "click" after a restore, and with "close" on every dismissal, including
 * those caused by the buttons.
 */
package com.melnodex.business.login.view.dialog

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.TextView
import com.melnodex.business.common.view.dialog.BaseDialog
import unnamed.DensityUtils
import unnamed.ViewIds.Id
import unnamed.click
import com.melnodex.zhuiju.R

class RestoreAccountDialog(context: Context, private val content: String?) :
    BaseDialog(context) {

    /**
     * When this is null, the buttons still dismiss the dialog but the choice is not reported.
     */
    var resultListener: ((isRestore: Boolean) -> Unit)? = null
    override fun getLayoutId(): Int
        = R.layout.b7

    override fun getHeight(): Int
        = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getWidth(): Int
        = DensityUtils.dp2px(300)

    override fun isCanceledOnTouchOutside(): Boolean
        = false

    override fun isCancelable(): Boolean
        = false

    override fun initView() {
        // A null or empty content keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(content)) {
            findViewById<TextView>(Id.tv_content)?.text = content
        }
        setOnDismissListener { track("close") }
    }

    override fun initListeners() {
        findViewById<TextView>(Id.tv_think_again)?.run {
            click {
                dismiss()
                resultListener?.invoke(false)
            }
        }
        findViewById<TextView>(Id.tv_restore_account)?.run {
            click {
                dismiss()
                resultListener?.invoke(true)
                track("click")
            }
        }
    }

    override fun show() {
        super.show()
        track("show")
    }

    private fun track(action: String) {
    }
}
