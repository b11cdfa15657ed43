package com.melnodex.business.ad.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/** The ad's close button: counts down whole seconds, then shows the close mark and takes clicks. */
class CountAdCloseView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private var remaining = 0
    private val tick = object : Runnable {
        override fun run() {
            remaining--
            render()
            if (remaining > 0) postDelayed(this, 1000L)
        }
    }

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.GRAY)
        render()
    }

    fun setCount(time: Int) {
        removeCallbacks(tick)
        remaining = time
        render()
        if (remaining > 0) postDelayed(tick, 1000L)
    }

    private fun render() {
        text = if (remaining > 0) remaining.toString() else "\u00d7"
    }

    /** No close while the countdown runs. */
    override fun performClick(): Boolean = remaining <= 0 && super.performClick()
}
