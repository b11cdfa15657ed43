/*
 * Hosts a recommended drama feed in a tab, overlaid with a title, an expandable description and a
 * collect-and-like control for the drama on screen. The layout is inflated at construction, but
 * the feed view is created only on the first onShow, and later lifecycle calls are forwarded to it
 * once it exists. Each drama change reported by the feed updates the overlay and saves the drama
 * as last played. It then fetches details before refreshing the collect-and-like view. Expanded
 * descriptions are remembered by drama id in expandedIds, so the state comes back when a drama
 * returns.
 */
package com.melnodex.business.main.view.pager

import android.graphics.Color
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.melnodex.business.app.base.BaseActivity
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.dramacontent.common.manager.DramaDataManager
import com.melnodex.business.theater.view.container.CollectAndLikeView
import com.melnodex.common.view.widget.ActorExpandTextView
import com.melnodex.zhuiju.R
import unnamed.Analytics
import unnamed.CsjRecommendDramaPager
import unnamed.DensityUtils
import unnamed.DramaApi
import unnamed.DramaCallbacks
import unnamed.MainThreadExecutor
import unnamed.ShapeUtils
import unnamed.ViewIds

class RecommendPagerView(context: BaseActivity, pagerTag: String) : BaseTabPager(
    context, pagerTag
) {
    /**
     * Null until the first onShow; every lifecycle forward and both public queries check it.
     */
    private var recommendView: CsjRecommendDramaPager? = null
    /**
     * The drama the feed reported last; the description's expand callback reads its id.
     */
    private var dramaInfo: DramaInfo? = null
    private val activity: BaseActivity
    /**
     * Ids of dramas whose description was left expanded; cleared in onDestroy.
     */
    private val expandedIds: ArrayList<String> = ArrayList<String>()
    /**
     * Held as a single instance so onHide can cancel the same delayed post that onResume made.
     */
    private val showRecommendTask = Runnable { this.showRecommend() }

    init {
        activity = context
        initViews()
    }

    private fun initViews() {
        inflate(activity, R.layout.em, this)
        val height = DensityUtils.dp2px(44)
        val bottomLayout = findViewById<RelativeLayout>(ViewIds.Id.rl_bottom_layout)
        // The bottom bar's height is forced to 44dp in code.
        bottomLayout.getLayoutParams().height = height
        findViewById<TextView>(ViewIds.Id.tv_next_episode).setBackground(
            ShapeUtils.roundRect(
                Color.parseColor("#33FFFFFF"),
                DensityUtils.dp2px(12)
            )
        )
        val descTextView = findViewById<ActorExpandTextView>(ViewIds.Id.tv_desc)
        // Adds the current drama's id on expand and removes it on collapse. The contains checks
        // keep the list free of duplicates, and an empty or missing id records nothing.
        descTextView?.expandCallback = { isExpand: Boolean ->
            val dramaId: String? = dramaInfo?.id
            if (!TextUtils.isEmpty(dramaId)) {
                if (isExpand && !expandedIds.contains(dramaId)) {
                    expandedIds.add(dramaId!!)
                } else if (!isExpand && expandedIds.contains(dramaId)) {
                    expandedIds.remove(dramaId!!)
                }
            }
        }
    }

    override fun onShow() {
        super.onShow()
        // Reported on every show, unlike the one-time feed setup below.
        Analytics.reportShow("106001")
        if (this.firstShow) {
            this.firstShow = false
            recommendView = CsjRecommendDramaPager(activity, object : DramaCallbacks.DramaListener() {
                override fun onDramaChanged(info: DramaInfo?) {
                    if (info != null) {
                        dramaInfo = info
                        findViewById<TextView>(ViewIds.Id.tv_title).setText(info.getTitle())
                        // A drama with an empty id always opens expanded, since no state can be
                        // stored for it; otherwise it opens expanded only if its id is in
                        // expandedIds.
                        val isExpand =
                            TextUtils.isEmpty(info.getId()) || expandedIds.contains(info.getId())
                        findViewById<ActorExpandTextView>(ViewIds.Id.tv_desc).setContent(
                            info.getDesc(), isExpand
                        )
                        DramaDataManager.instance.saveLastPlayDrama(info)
                        // 收藏点赞
                        DramaApi.fetchDramaDetail(info, object : DramaCallbacks.ResultCallback {
                            override fun onSuccess() {
                                // Binds with the source label "stream" and the drama's index, then
                                // refreshes; onError below takes this same path.
                                findViewById<CollectAndLikeView>(ViewIds.Id.collect_and_like_view).bind(
                                    info, "stream"
                                )
                                findViewById<CollectAndLikeView>(ViewIds.Id.collect_and_like_view).setSelectIndex(
                                    info.getIndex())
                                findViewById<CollectAndLikeView>(ViewIds.Id.collect_and_like_view).refresh()
                            }

                            override fun onError(msg: String?) {
                                // Without the server's marks, the view still moves to this drama.
                                onSuccess()
                            }
                        })
                    }
                }
            })
            findViewById<FrameLayout>(ViewIds.Id.fl_container_recommend).addView(recommendView)
        }
    }

    override fun onPause() {
        super.onPause()
        // Still kept on (not hiding): MainActivity's re-tap of the shown tab, which refreshes the feed.
        if (keepScreenOn) recommendView?.onRefresh()
    }

    override fun onStop() {
        super.onStop()
        recommendView?.onStop()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // The screen stays on exactly while this tab is visible, and onPause reads the same flag.
        setKeepScreenOn(visible)
        if (recommendView != null) {
            recommendView!!.onVisibilityChanged(visible)
        }
    }

    override fun onHide(toPause: Boolean) {
        // Cleared before super.onHide, so any onPause reached from here sees the flag off and
        // skips the feed refresh.
        setKeepScreenOn(false)
        super.onHide(toPause)
        if (recommendView != null) {
            recommendView!!.onHide(toPause)
        }

        // Cancels a showRecommend still pending from onResume, so it cannot run after the tab is
        // hidden.
        MainThreadExecutor.getHandler().removeCallbacks(showRecommendTask)
    }


    override fun onDestroy() {
        super.onDestroy()
        if (recommendView != null) {
            recommendView!!.onDestroy()
        }
        expandedIds.clear()
    }

    override fun onResume() {
        super.onResume()
        if (recommendView != null) {
            if (recommendView!!.isPlaying()) {
                // Only when the feed is playing on resume does showRecommend run, 100 ms later, on
                // the main thread's handler.
                MainThreadExecutor.getHandler().postDelayed(showRecommendTask, 100)
            }
        }
    }

    /**
     * 展示推荐剧
     */
    private fun showRecommend() {
        if (recommendView != null) {
            // Hides the feed with pause and at once makes it visible again.
            recommendView!!.onHide(true)
            recommendView!!.onVisibilityChanged(true)
        }
    }

    /**
     * Returns false before the first show; after that it returns the feed's own
     * hasShowRecommendDrama flag.
     */
    fun hasRecommendShown(): Boolean {
        if (recommendView != null) {
            return recommendView!!.hasShowRecommendDrama
        }
        return false
    }

    /** True once the recommend feed has been built, i.e. the tab was opened (first onShow ran). */
    fun isExpanded(): Boolean = recommendView != null
}
