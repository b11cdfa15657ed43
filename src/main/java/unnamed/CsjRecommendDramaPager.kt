/*
 * Hosts an SDK short-drama draw feed as a home pager and turns its playback callbacks into app
 * state and watch logs. Construction picks a first drama id, then creates the widget right away or
 * after the SDK start listener reports success, and posts a fragment transaction that puts the
 * widget's fragment into the inflated layout. DramaDrawListener receives play, pause, continue and
 * end events; play events build a DramaInfo that becomes the current drama, and every event works
 * on one mutable watchBean. WatchTimerTask adds one to watchBean.watchDuration on a handler shared
 * by all instances, and the end events stop it and report.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.bytedance.sdk.dp.DPDramaDetailConfig
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPWidgetDrawParams
import com.bytedance.sdk.dp.IDPDrawListener
import com.bytedance.sdk.dp.IDPWidget
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.dramacontent.common.log.DramaLogWatchBean
import com.melnodex.business.dramacontent.common.log.DramaWatchLogger
import com.melnodex.business.dramacontent.common.manager.DramaDataManager
import com.melnodex.business.livedatabus.LiveDataBus
import com.melnodex.business.main.manager.FirstDefaultJumpManager
import com.melnodex.business.main.view.pager.BasePager
import com.melnodex.business.theater.view.activity.DramaDetailActivity
import com.melnodex.zhuiju.R
import unnamed.DramaCallbacks.DramaListener
import unnamed.DensityUtils.px2dp
import unnamed.ScreenUtils.getStatusBarHeight

/**
 * @desc: 首页-推荐（穿山甲-短剧）
 */
class CsjRecommendDramaPager(
    context: FragmentActivity,
    private val callback: DramaListener?
) : BasePager(context) {
    /**
     * Null until createWidget runs; onRefresh and the page callbacks do nothing before then.
     */
    private var widget: IDPWidget? = null
    /**
     * Set by the listener: true on play and continue, false on pause, completion and over.
     */
    private var playing: Boolean = false
    /**
     * Latest drama built in onDPVideoPlay; it is the target of the detail entry and of every watch
     * report.
     */
    private var currentDrama: DramaInfo? = null
    /**
     * Stays -1 when neither the first-jump drama nor a last played drama supplies an id.
     */
    private var topDramaId = -1L // 进入时首个展示的剧集 id
    /**
     * Keyed by the drama_id value as text, so a later play of the same drama replaces its entry.
     */
    private val dramaInfos = HashMap<String, DramaInfo>()
    /**
     * Shared by reportPlay, reportPlayEnd and WatchTimerTask; after a finished episode it is
     * replaced rather than cleared, which also drops bigSource.
     */
    private var watchBean = DramaLogWatchBean()

    var hasShowRecommendDrama = false // 是否由首跳剧集指定了首剧

    fun isPlaying() = playing

    fun setPlaying(playing: Boolean) {
        this.playing = playing
    }

    /**
     * Inflating must come before createWidget, because showWidget replaces into a container of
     * this layout.
     */
    init {
        inflate(context, R.layout.e7, this)

        val drama = FirstDefaultJumpManager.getInstance().dramaInfo
        val id = drama?.id
        // The first-jump drama wins only when it comes from the csj source and has a non-empty id;
        // bigSource "1" then tags the watch logs until the bean is replaced.
        if (drama?.sourceFrom == "csj" && !id.isNullOrEmpty()) {
            topDramaId = StringUtils.parseLongOrDefault(id, -1)
            watchBean.bigSource = "1"
            hasShowRecommendDrama = true
            Analytics.reportEvent("100014")
        } else {
            // 没有首跳的剧记录时，取上次的历史播放剧
            val lastDrama = DramaDataManager.instance.lastPlayDrama
            lastDrama?.let {
                topDramaId = StringUtils.parseLongOrDefault(it.id, -1)
            }
        }

        // If the SDK later reports a failed start, onPlatformReady ignores it and no widget is
        // ever created.
        if (SdkInitializer.isSdkStarted()) {
            createWidget(context)
        } else {
            // 平台未准备好，等待就绪事件
            SdkInitializer.addStartListener { isStart, errorCode ->
                onPlatformReady(context, isStart, errorCode)
            }
        }
    }

    private fun onPlatformReady(
        context: FragmentActivity,
        isStart: Boolean,
        errorCode: String?,
    ) {
        if (isStart) {
            createWidget(context)
        }
    }

    private fun createWidget(context: FragmentActivity) {
        // The enter delegate copies the tapped episode index onto currentDrama and opens the
        // detail page with it; before any play event currentDrama is null, so null is passed.
        val dramaDetailConfig = DPDramaDetailConfig.obtain("specific")
            .hideMore(false)
            .hideLeftTopTips(false, null)
            .setEnterDelegate { context, drama, from ->
                drama?.let {
                    Analytics.reportEvent("106010")
                    // 点击剧集入口进入剧详情页
                    currentDrama?.index = drama.index
                    DramaDetailActivity.startWithInfo(getContext(), "12", currentDrama)
                }
            }

        // Inside run the receiver is the params object, so DramaDrawListener(this) holds the same
        // params it is registered on and can later clear topDramaId in them.
        val params = DPWidgetDrawParams.obtain().run {
            adOffset(0)
            drawContentType(4)
            drawChannelType(1)
            hideClose(true, null) // 是否隐藏关闭按钮与标签
            hideChannelName(true) // 是否隐藏频道名称
            hideDramaInfo(false) // 是否隐藏短剧信息
            hideDramaEnter(false) // 是否隐藏短剧入口
            titleTopMargin(px2dp(getStatusBarHeight(context))) // 标题距离顶部的距离
            bottomOffset(0)
            topDramaId(topDramaId) // 进入时指定的首个剧集 id
            dramaDetailConfig(dramaDetailConfig)
            listener(DramaDrawListener(this))
        }
        val drawWidget = DPSdk.factory()
            .createDraw(params)
            .also { this.widget = it }

        drawWidget?.let {
            // The transaction is deferred 100 ms through this view, so it runs on the main thread
            // after the constructor has returned.
            postDelayed({
                showWidget(context, it)
            }, 100L)
        }
    }

    private fun showWidget(context: FragmentActivity, widget: IDPWidget) {
        context.supportFragmentManager.run {
            // commitAllowingStateLoss lets the replace go through even after the activity saved
            // its state, at the cost of the change not being restored.
            beginTransaction()
                .replace(R.id.ee, widget.fragment)
                .commitAllowingStateLoss()
        }
    }

    inner class DramaDrawListener(val params: DPWidgetDrawParams) : IDPDrawListener() {
        override fun onDPRefreshFinish() {
            super.onDPRefreshFinish()
            DebugLog.debugUnchecked("CsjHomeRecommendPager", "onDPRefreshFinish")
            // 刷新完成后不再指定首剧
            params.topDramaId(-1)
        }

        override fun onDPSeekTo(index: Int, toTime: Long) {
            super.onDPSeekTo(index, toTime)
            DebugLog.debugUnchecked("CsjHomeRecommendPager", "onDPSeekTo: index = $index ; toTime = $toTime")
            Analytics.reportEvent("106007")
        }

        override fun onDPVideoPlay(map: Map<String, Any>?) {
            super.onDPVideoPlay(map)
            DebugLog.debugUnchecked("CsjHomeRecommendPager", "onDPVideoPlay:${map?.toString()}")
            setPlaying(true)

            if (map != null) {
                // Each value is read with toString, so a missing key becomes the text "null" and
                // the parse helpers receive that text.
                val key = map["drama_id"].toString()
                val info = DramaInfo().apply {
                    sourceFrom = "csj"
                    id = key
                    title = map["title"].toString()
                    type = map["type"].toString()
                    index = StringUtils.parseInt(map["index"].toString())
                    coverImage = map["cover_image"].toString()
                    status = StringUtils.parseInt(map["status"].toString())
                    desc = map["desc"].toString()
                    total = StringUtils.parseInt(map["total"].toString())
                }
                // Order matters: currentDrama must be set before reportPlay, which logs against it
                // and copies its index as the episode.
                dramaInfos[key] = info
                currentDrama = info
                DramaDataManager.instance.playingDrama = info
                DramaDataManager.instance.saveLastPlayDrama(info)
                LiveDataBus.postEvent(20, info)
                callback?.onDramaChanged(dramaInfos[key])
                DramaEventReporter.reportPlayEvent(info)
                reportPlay(map)
            }
        }

        override fun onDPVideoPause(map: Map<String, Any>?) {
            super.onDPVideoPause(map)
            DebugLog.debugUnchecked("CsjHomeRecommendPager", "onDPVideoPause:${map?.toString()}")
            setPlaying(false)
            Analytics.reportEvent("106004", "pause")
            reportPlayEnd(map, true)
        }

        override fun onDPVideoContinue(map: Map<String, Any>?) {
            super.onDPVideoContinue(map)
            DebugLog.debugUnchecked("CsjHomeRecommendPager", "onDPVideoContinue:${map?.toString()}")
            setPlaying(true)
            Analytics.reportEvent("106004", "paly")
            reportPlay(map, true)
        }

        override fun onDPVideoCompletion(map: Map<String, Any>?) {
            super.onDPVideoOver(map)
            DebugLog.debugUnchecked("CsjHomeRecommendPager", "onDPVideoCompletion:${map?.toString()}")
            setPlaying(false)
            reportPlayEnd(map, false)
        }

        override fun onDPVideoOver(map: Map<String, Any>?) {
            super.onDPVideoOver(map)
            DebugLog.debugUnchecked("CsjHomeRecommendPager", "onDPVideoOver:${map?.toString()}")
            setPlaying(false)
            reportPlayEnd(map, false)
        }

        // 播放计时
        private fun reportPlay(map: Map<String, Any>?, continuePlay: Boolean = false) {
            // A null map skips both the timer and the report, so a continue without a map leaves
            // the timer stopped after the preceding pause.
            map?.let {
                startWatchTimer()
                watchBean.operate = "3"
                watchBean.startTime = System.currentTimeMillis().toString()
                // A continue keeps the videoDuration and episode stored by the original play; only
                // operate and startTime are renewed.
                if (!continuePlay) {
                    // 没有传入来源时，设置为 11
                    if (watchBean.bigSource.isNullOrEmpty()) {
                        watchBean.bigSource = "11"
                    }
                    watchBean.videoDuration = map["video_duration"].toString()
                    watchBean.episode =  currentDrama?.index.toString()
                }
                DramaWatchLogger.reportWatch(currentDrama, watchBean)
            }
        }

        private fun reportPlayEnd(map: Map<String, Any>?, isPause: Boolean = true) {
            stopWatchTimer()
            if (map != null) {
                // 只有开始时间和总时长有效才可以上报播放结束
                if (!watchBean.startTime.isNullOrEmpty() && watchBean.watchDuration > 0) {
                    if (isPause) {
                        watchBean.operate = "5" // 暂停
                    } else {
                        watchBean.operate = "4"
                    }
                    watchBean.endTime = System.currentTimeMillis().toString()
                    // 如果观看时长大于视频时长，设置为视频时长
                    val duration = StringUtils.parseLong(watchBean.videoDuration)
                    if (watchBean.watchDuration > duration && duration > 0) {
                        watchBean.watchDuration = duration
                    }
                    DramaWatchLogger.reportWatch(currentDrama, watchBean)
                }
            }
            // A pause keeps bigSource, videoDuration and episode for the coming continue, while
            // completion and over try to start a fresh bean.
            if (isPause) {
                watchBean.startTime = null
                watchBean.endTime = null
                watchBean.watchDuration = 0
            } else {
                resetWatchBean()
            }
        }

        private fun startWatchTimer() {
            // Stopping first keeps a single timer chain; the first tick comes after 500 ms and
            // later ones every 1000 ms, so 3.6 s of play counts 4.
            stopWatchTimer()
            mainHandler.postDelayed(WatchTimerTask(this@CsjRecommendDramaPager), 500L)
        }

        private fun stopWatchTimer() {
            // Clears every pending runnable on the shared handler, not only this pager's timer.
            mainHandler.removeCallbacksAndMessages(null)
        }

        private fun resetWatchBean() {
            // If the last operate is still pause, for example when an end event follows a pause
            // with no new play time, the bean and its bigSource are kept.
            if (watchBean.operate == "5") {
                return
            }
            watchBean = DramaLogWatchBean()
        }
    }

    /**
     * 播放时长定时器
     */
    private class WatchTimerTask(private val pager: CsjRecommendDramaPager) : Runnable {
        override fun run() {
            // Reads the pager's current watchBean on each tick, so a bean swapped by
            // resetWatchBean keeps counting from its own value.
            pager.watchBean.let {
                it.watchDuration += 1
            }
            // Reposts itself until stopWatchTimer or onPagePause clears the handler.
            mainHandler.postDelayed(this, 1000)
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        widget?.refresh()
    }

    override fun onPageResume(state: Boolean) {
        super.onPageResume(state)
        widget?.fragment?.userVisibleHint = true
    }

    override fun onPagePause(state: Boolean) {
        super.onPagePause(state)
        widget?.fragment?.userVisibleHint = false
        // Stops the watch timer while the page is hidden; watchDuration keeps its count and no end
        // report is sent here.
        mainHandler.removeCallbacksAndMessages(null)
    }

    companion object {
        /**
         * Companion value, so every pager of this class posts to and clears the same main-looper
         * handler.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
