/*
 * Hosts a DramaFeedPager inside a FrameLayout and forwards the tab's lifecycle calls to it. The
 * feed is created on the first onResume, so until then each forwarding call does nothing because
 * of the null-safe calls. While the tab is visible the screen is kept on. onStart schedules a
 * visibility cycle on a playing feed, and onInvisible cancels that pending task.
 */
package com.melnodex.business.main.view.pager

import android.content.Context
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.melnodex.business.app.base.BaseActivity
import com.melnodex.zhuiju.R
import unnamed.Analytics
import unnamed.DramaFeedPager
import unnamed.MainThreadExecutor
import unnamed.ViewIds

/**
 * 短视频视图。
 */
class ShortVideoPagerView @JvmOverloads constructor(context: BaseActivity, pagerTag: String) :
    BaseTabPager(
        context,
        pagerTag
    ) {
    private var mContext: Context? = null
    private var shortVideoView: DramaFeedPager? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        mContext = context
        inflate(context, R.layout.er, this)
    }

    override fun onResume() {
        super.onResume()
        if (firstShow) {
            firstShow = false
            // Throws ClassCastException if the view's context is not a FragmentActivity.
            val activity = context as FragmentActivity
            shortVideoView = DramaFeedPager(activity)
            findViewById<FrameLayout>(ViewIds.Id.fl_container_short_video).addView(shortVideoView)
            Analytics.trackView("101001")
        }
    }

    override fun onPause() {
        super.onPause()
        shortVideoView?.onPause()
    }

    override fun onVisible(fromPausePage: Boolean) {
        super.onVisible(fromPausePage)
        keepScreenOn = true
        shortVideoView?.onVisible(fromPausePage)
    }

    override fun onInvisible(toPausePage: Boolean) {
        super.onInvisible(toPausePage)
        keepScreenOn = false
        shortVideoView?.onInvisible(toPausePage)
        // Removes a refreshTask still pending from onStart, so a hidden tab is not shown again.
        MainThreadExecutor.getHandler().removeCallbacks(refreshTask)
    }

    override fun onDestroy() {
        super.onDestroy()
        shortVideoView?.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        if (shortVideoView?.isPlaying() == true) {
            MainThreadExecutor.getHandler().postDelayed(refreshTask, 100)
        }
    }

    /**
     * Posted with a 100 ms delay from onStart, and only when the feed reports that it is playing.
     * It hides the feed, then shows it again, with the pause flags set.
     */
    private val refreshTask: Runnable = Runnable {
        shortVideoView?.onInvisible(true)
        shortVideoView?.onVisible(true)
    }
}
