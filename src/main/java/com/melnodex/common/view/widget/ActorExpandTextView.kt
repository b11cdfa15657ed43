/*
 * Pairs an ExpandTextView (tv_content) with a separate tv_expand collapse label inflated from
 * R.layout.co and keeps the two in step. Expanding starts inside the inner view's span, which
 * reports back here to show the label. Tapping the label re-applies the stored text collapsed,
 * which hides the label again. The outer expandCallback receives true on expand and false on
 * collapse.
 */
package com.melnodex.common.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.melnodex.zhuiju.R
import unnamed.Analytics
import unnamed.ResUtils
import unnamed.ViewIds

class ActorExpandTextView(
    context: Context, attributeSet: AttributeSet? = null
) : RelativeLayout(context, attributeSet) {
    var expandCallback: ((Boolean) -> Unit)? = null
    /**
     * Last text given to setContent, kept so the collapse tap can re-apply exactly that text with
     * expand = false.
     */
    private var currentText: CharSequence = ""

    init {
        View.inflate(context, R.layout.co, this)
        initViews()
    }

    private fun initViews() {
        findViewById<TextView>(ViewIds.Id.tv_expand)?.setOnClickListener {
            setContent(currentText, false)
            expandCallback?.invoke(false)
        }
        // The inner view has already switched to the full text by the time this runs; here only
        // the outer label is shown.
        findViewById<ExpandTextView>(ViewIds.Id.tv_content)?.expandCallback = object : () -> Unit {
            override fun invoke() {
                setExpandUI(true)
                expandCallback?.invoke(true)
                Analytics.reportClick("106009")
            }
        }
    }

    fun setContent(content: CharSequence, expand: Boolean) {
        currentText = content
        findViewById<ExpandTextView>(ViewIds.Id.tv_content)?.setContent(content, expand)
        setExpandUI(expand)
    }

    /**
     * Visibility is written only when it actually changes, while the label text and the exposure
     * report are applied on every expand call, including setContent(..., true).
     */
    private fun setExpandUI(expand: Boolean) {
        if (expand) {
            findViewById<TextView>(ViewIds.Id.tv_expand)?.let {
                if (it.visibility != View.VISIBLE) {
                    it.visibility = View.VISIBLE
                }
            }
            findViewById<TextView>(ViewIds.Id.tv_expand)?.text = "收起"
            Analytics.trackExpose("106009")
        } else {
            findViewById<TextView>(ViewIds.Id.tv_expand)?.let {
                if (it.visibility == View.VISIBLE) {
                    it.visibility = View.GONE
                }
            }
        }
    }

    fun setTextColor(colorRes: Int) {
        findViewById<ExpandTextView>(ViewIds.Id.tv_content)?.setTextColor(ResUtils.getColor(colorRes))
    }

    fun setTextSize(size: Float) {
        findViewById<ExpandTextView>(ViewIds.Id.tv_content)?.setTextSize(size)
    }
}
