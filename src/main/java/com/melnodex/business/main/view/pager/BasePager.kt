package com.melnodex.business.main.view.pager

import android.content.Context
import android.widget.FrameLayout

/**
 * Child page inside a tab page. Every way in (onShow, onVisibilityChanged(true), onVisible(x))
 * leads to onVisible(fromPause): onResume (unless already resumed), onVisible(), onPageResume;
 * every way out to onInvisible(toPause): onPause, onPagePause. Repeated calls do nothing.
 */
abstract class BasePager(context: Context) : FrameLayout(context) {
    /** True between show and hide. */
    @JvmField
    protected var visible = false
    private var resumed = false

    open fun onShow() = onShow(false)

    open fun onShow(fromPause: Boolean) = onVisible(fromPause)

    open fun onHide(toPause: Boolean) = onInvisible(toPause)

    open fun onVisibilityChanged(visible: Boolean) = if (visible) onVisible(false) else onInvisible(false)

    open fun onVisible(fromPause: Boolean) {
        if (visible) return
        visible = true
        if (!resumed) onResume()
        onVisible()
        onPageResume(fromPause)
    }

    open fun onInvisible(toPause: Boolean) {
        if (!visible) return
        visible = false
        if (resumed) onPause()
        onPagePause(toPause)
    }

    open fun onResume() {
        resumed = true
    }

    open fun onPause() {
        resumed = false
    }

    open fun onVisible() {}

    open fun onPageResume(fromPause: Boolean) {}

    open fun onPagePause(toPause: Boolean) {}

    open fun onRefresh() {}

    open fun onStop() = onInvisible(true)

    open fun onDestroy() = onInvisible(false)
}
