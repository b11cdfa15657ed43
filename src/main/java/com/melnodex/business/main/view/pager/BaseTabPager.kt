package com.melnodex.business.main.view.pager

import android.widget.FrameLayout
import com.melnodex.business.app.base.BaseActivity
import unnamed.AccountEvent

/**
 * Bottom-tab page. onShow / onVisibilityChanged(true) make it active once: onStart (when coming
 * back from onHide(true), the activity pause), onResume, onVisible(fromPause). onHide(toPause)
 * makes it inactive: onPause, onInvisible(toPause), and onStop when the activity pauses.
 */
abstract class BaseTabPager(context: BaseActivity, val pagerTag: String?) : FrameLayout(context) {
    /** Subclasses build their content on the first show or resume and clear this themselves. */
    protected var firstShow = true
    private var active = false
    private var hiddenByPause = false

    open fun onShow() = activate()

    open fun onVisibilityChanged(visible: Boolean) = if (visible) activate() else onHide(false)

    open fun onHide(toPause: Boolean) {
        if (!active) return
        active = false
        hiddenByPause = toPause
        onPause()
        onInvisible(toPause)
        if (toPause) onStop()
    }

    private fun activate() {
        if (active) return
        active = true
        val fromPause = hiddenByPause
        hiddenByPause = false
        if (fromPause) onStart()
        onResume()
        onVisible(fromPause)
    }

    open fun onResume() {}

    open fun onPause() {}

    open fun onStart() {}

    open fun onStop() {}

    open fun onVisible(fromPause: Boolean) {}

    open fun onInvisible(toPause: Boolean) {}

    open fun onDestroy() = onHide(false)

    open fun onNotifyMsg(msg: AccountEvent) {}

    open fun refreshData() {}
}
