/*
 * A loading dialog sized to its content that back presses and outside taps cannot close. It shows
 * an optional title and fills a progress bar from 0 to 100 over three seconds.
 */
package com.melnodex.business.ad.view.dialog

import android.animation.ValueAnimator
import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.TextView
import com.melnodex.business.common.view.dialog.BaseDialog
import com.melnodex.business.nativeh5.view.widget.CustomProgressBar
import com.melnodex.zhuiju.R
import unnamed.ViewIds

class LoadingDialog(context: Context) : BaseDialog(context, R.style.b) {

    /**
     * Read only in initView, so it must be set before the view is set up to appear.
     */
    private var message: String? = null

    fun setMessage(message: String?) {
        this.message = message
    }

    override fun getLayoutId(): Int {
        return R.layout.b4
    }

    override fun getWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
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

    override fun initView() {
        // A null or empty message leaves the layout's own title text unchanged.
        if (!TextUtils.isEmpty(message)) {
            val tvLoadTitle = findViewById<TextView>(ViewIds.Id.tv_loading_title)
            tvLoadTitle?.text = message
        }
        // The bar follows elapsed time, not real work, so it can reach 100 before the task ends or
        // stop short of it.
        val valueAnimator = ValueAnimator.ofInt(0, 100)
        valueAnimator.apply {
            this.duration = 3000L
            addUpdateListener(this@LoadingDialog::updateProgress)
        }.start()
    }

    /**
     * Runs on each animation frame: the Int value is turned into a float for the bar, and if the
     * view is absent the frame is skipped.
     */
    private fun updateProgress(animator: ValueAnimator) {
        val value = animator.animatedValue as Int
        findViewById<CustomProgressBar>(ViewIds.Id.loading_progress)?.progress = value.toFloat()
    }
}
