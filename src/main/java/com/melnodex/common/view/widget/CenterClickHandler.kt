/*
 * Ignores the clicked TextView and runs the TipView's center-click callback, if one is set.
 */
package com.melnodex.common.view.widget

import android.widget.TextView

internal class CenterClickHandler(private val tipView: TipView) : (TextView) -> Unit {
    override operator fun invoke(it: TextView) {
        tipView.mOnCenterClickListener?.invoke()
    }
}
