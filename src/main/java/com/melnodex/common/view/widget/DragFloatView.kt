/*
 * One drag routine runs from both onInterceptTouchEvent and onTouchEvent and keeps its state in
 * the fields below between the events of one gesture. Down decides whether the gesture started on
 * the float view. Move turns into a drag once the finger passes the touch slop and then moves the
 * view. Up or cancel reports the final position and resets the flags.
 */
package com.melnodex.common.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.RelativeLayout

/**
 * Layer whose [floatView] the user can drag within it; a touch that does not move past the touch
 * slop stays a click on the float view. The position reached is reported to the
 * [OnDragMoveCallback] and, when the subclass is one, to its [PositionListener]; the subclass
 * saves and restores it.
 */
abstract class DragFloatView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    interface OnDragMoveCallback {
        fun onDragMove(x: Float, y: Float)
    }

    interface PositionListener {
        fun saveFloatViewLocation(x: Float, y: Float)
    }

    abstract val floatView: View

    private var dragMoveCallback: OnDragMoveCallback? = null
    private val touchSlop by lazy { ViewConfiguration.get(getContext()).scaledTouchSlop }
    private var tracking = false
    private var dragging = false
    private var downX = 0f
    private var downY = 0f
    private var startX = 0f
    private var startY = 0f

    fun setOnDragMoveCallback(callback: OnDragMoveCallback?) {
        dragMoveCallback = callback
    }

    /**
     * Once dragging starts, this returns true, which takes the gesture away from the float view so
     * its click does not fire.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = drag(ev)

    /**
     * Returning tracking keeps the gesture here when the down landed on the float view but no
     * child consumed it.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean = drag(event) || tracking

    private fun drag(ev: MotionEvent): Boolean {
        val view = floatView
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Hit-tests in this layout's coordinates against floatView.x and y, which are
                // relative to floatView's parent. This expects the float view to be a direct
                // child.
                tracking = view.visibility == VISIBLE && ev.x >= view.x && ev.x < view.x + view.width &&
                    ev.y >= view.y && ev.y < view.y + view.height
                dragging = false
                // Raw screen coordinates are used because the touched view itself moves under the
                // finger during the drag.
                downX = ev.rawX
                downY = ev.rawY
                startX = view.x
                startY = view.y
            }
            MotionEvent.ACTION_MOVE -> if (tracking) {
                val dx = ev.rawX - downX
                val dy = ev.rawY - downY
                // Comparing squared distances avoids a square root. For example, with a slop of 8
                // px, a move of 6 px on each axis gives 72 > 64 and starts the drag.
                if (!dragging && dx * dx + dy * dy > touchSlop * touchSlop) dragging = true
                if (dragging) {
                    // Keeps the view inside this layer; for example, a 1080 px wide layer and a
                    // 200 px wide view allow x from 0 to 880. coerceAtLeast(0) keeps the upper
                    // bound valid when the view is larger than the layer, pinning it at 0 instead
                    // of letting coerceIn throw.
                    view.x = (startX + dx).coerceIn(0f, (width - view.width).toFloat().coerceAtLeast(0f))
                    view.y = (startY + dy).coerceIn(0f, (height - view.height).toFloat().coerceAtLeast(0f))
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val dragged = dragging
                if (dragged) {
                    dragMoveCallback?.onDragMove(view.x, view.y)
                    (this as? PositionListener)?.saveFloatViewLocation(view.x, view.y)
                }
                tracking = false
                dragging = false
                // The up is consumed only after a real drag, so a plain tap still reaches the
                // float view as a click.
                return dragged
            }
        }
        return dragging
    }
}
