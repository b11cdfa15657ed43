/*
 * Wraps both of ViewPager's touch entry points so that a bad pointer index ends only that one
 * event instead of crashing.
 */
package com.melnodex.business.main.view.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/** ViewPager that drops the "pointerIndex out of range" IllegalArgumentException of multi-touch. */
class FixBugViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /**
     * When the exception is caught, the event is reported as not handled, so it can pass up to the
     * parent.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean =
        try { super.onTouchEvent(ev) } catch (e: IllegalArgumentException) { false }

    /**
     * Returning false here means the pager does not take this event away from its children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        try { super.onInterceptTouchEvent(ev) } catch (e: IllegalArgumentException) { false }
}
