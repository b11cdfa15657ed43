/*
 * A draggable floating view that saves its dragged position under key_sign_float_view_location and
 * floats the rl_sign layout.
 */
package com.melnodex.business.sign.view.widget

import android.view.View
import android.widget.RelativeLayout
import com.melnodex.common.view.widget.DragFloatView
import unnamed.SpUtils
import unnamed.ViewIds

class SignFloatView protected constructor() : DragFloatView(null), DragFloatView.PositionListener {

    override fun saveFloatViewLocation(x: Float, y: Float) {
        // Both floats are joined by a pipe, so x 12.5 and y 300.0 are saved as "12.5|300.0".
        SpUtils.putString(
            "key_sign_float_view_location",
            x.toString() + "|" + y.toString()
        )
    }

    override val floatView: View get() {
        return findViewById<RelativeLayout>(ViewIds.Id.rl_sign)
    }
}
