/*
 * Builds a vertical tab with a 24dp icon over a 10sp label. Both views are redrawn whenever the
 * checked flag or the style changes. The constructor takes the unchecked icon and the label text
 * from XML. applyStyle later supplies the checked icon and both text colours, and setChecked
 * switches between the two sets. Each path ends in render, which is the only place the icon and
 * the label colour are updated.
 */
package com.melnodex.business.main.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.melnodex.zhuiju.R

/**
 * Bottom tab item: icon over label. The label comes from android:text and the unchecked icon from
 * android:src; MainTabBar.applyStyle sets both icons and both text colours per theme.
 */
class MainTab @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val icon = ImageView(context)
    private val label = TextView(context)
    private var checked = false
    /**
     * 0 means no checked icon has been set; render then falls back to normalIconRes.
     */
    private var checkedIconRes = 0
    private var normalIconRes = 0
    private var normalTextColor = ContextCompat.getColor(context, R.color.dg)
    private var checkedTextColor = ContextCompat.getColor(context, R.color.di)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Each attribute is read with its own one-element array, so index 0 is always that
        // attribute. A missing android:src leaves normalIconRes at 0.
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.src)).apply {
            normalIconRes = getResourceId(0, 0)
            recycle()
        }
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).apply {
            label.text = getText(0)
            recycle()
        }
        // Converts 24dp to pixels; for example, density 3 gives 72 px.
        val size = (24 * resources.displayMetrics.density).toInt()
        addView(icon, LayoutParams(size, size))
        label.textSize = 10f
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        render()
    }

    fun setChecked(checked: Boolean) {
        this.checked = checked
        render()
    }

    /**
     * Acts only when the tab already has margin-capable layout params, that is, once a parent that
     * supplies them has given them. Reassigning the params makes the new margins take effect in
     * the next layout.
     */
    fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.setMargins(left, top, right, bottom)
            layoutParams = it
        }
    }

    fun applyStyle(checkedIconRes: Int, normalIconRes: Int, normalTextColor: Int, checkedTextColor: Int) {
        this.checkedIconRes = checkedIconRes
        this.normalIconRes = normalIconRes
        this.normalTextColor = normalTextColor
        this.checkedTextColor = checkedTextColor
        render()
    }

    private fun render() {
        // For example, a checked tab whose checkedIconRes is still 0 shows the src icon. If both
        // ids are 0, the ImageView keeps whatever image it already had.
        val iconRes = if (checked && checkedIconRes != 0) checkedIconRes else normalIconRes
        if (iconRes != 0) icon.setImageResource(iconRes)
        label.setTextColor(if (checked) checkedTextColor else normalTextColor)
    }
}
