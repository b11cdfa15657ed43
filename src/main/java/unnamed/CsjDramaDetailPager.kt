/*
 * Embeds a short-drama detail player from DPSdk in a view and places the player's fragment into
 * the activity once the SDK has started. The player's listener copies episode data into the shared
 * DramaInfo and decides whether each episode is blocked. It also runs a per-pager seconds counter
 * whose totals go to DramaWatchLogger as start, pause and end records. When the player asks for an
 * ad, or the user re-selects a locked episode already on screen, unlockDrama hands off to
 * DramaLockManager. On finish, it either signals the player's stored callback or moves the player
 * to the drama's index. Both the listener and selectDrama change the shared logWatchBean and
 * userClickSelectDramaBean.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import androidx.core.os.HandlerCompat
import androidx.fragment.app.FragmentActivity
import com.bytedance.sdk.dp.DPDrama
import com.bytedance.sdk.dp.DPDramaDetailConfig
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPWidgetDramaDetailParams
import com.bytedance.sdk.dp.IDPDramaListener
import com.bytedance.sdk.dp.IDPWidget
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.dramacontent.common.bean.DramaSelectBean
import com.melnodex.business.dramacontent.common.log.DramaLogWatchBean
import com.melnodex.business.dramacontent.common.log.DramaWatchLogger
import com.melnodex.business.dramacontent.common.manager.DramaConfigManager
import com.melnodex.business.dramacontent.common.manager.DramaLockManager
import com.melnodex.zhuiju.R
import unnamed.DramaCallbacks.IndexListener
import unnamed.DramaCallbacks.ProgressCallback
import unnamed.StringUtils.parseInt
import unnamed.StringUtils.parseLong

/**
 * The constructor arguments go straight on to BaseDramaView, and dramaInfo is also kept here and
 * changed in place by the player listener, so any other holder of the same DramaInfo object sees
 * the updated title, totals and index.
 */
@SuppressLint("ViewConstructor")
class CsjDramaDetailPager(
    context: FragmentActivity,
    private val dramaInfo: DramaInfo,
    private val bigSource: String?,
    private val smallSource: String?,
    private val index: Int,
    private val listener: IndexListener
) : BaseDramaView(context, dramaInfo, bigSource, smallSource, index, listener) {

    companion object {
        /**
         * One handler is shared by every pager; each pager posts its ticks with itself as the
         * token, so stopTimer and onDestroy clear only its own.
         */
        private val timerHandler = Handler(Looper.getMainLooper())
        /**
         * Only read in this class, when the detail config is built; -1 is passed to the config
         * unchanged.
         */
        private var scriptTipsTopMargin = -1
    }

    private val activity: FragmentActivity = context
    /**
     * Stays null until the SDK has started, and every use is a safe call, so selectDrama or
     * onDestroy before then do nothing to the player.
     */
    private var widget: IDPWidget? = null
    /**
     * Holds the callback from the most recent showAdIfNeeded; unlockDrama's onFinish uses it to
     * tell the player that the reward arrived.
     */
    private var callback: IDPDramaListener.Callback? = null

    init {
        // The layout is inflated before initWidget can run below, because the widget may be built
        // at once when the SDK is already started.
        inflate(activity, R.layout.e6, this)
        logWatchBean.bigSource = bigSource
        logWatchBean.smallSource = smallSource
        // Starts at the drama's current index until isNeedBlock overwrites it with the index the
        // player reports.
        selectDramaIndex = dramaInfo.index

        // If the SDK is not started yet, creation is deferred to the start listener, and a failed
        // start leaves this pager with no widget.
        if (SdkInitializer.isSdkStarted()) {
            initWidget()
        } else {
            SdkInitializer.addStartListener { sdkStart, msg -> onPlatformReady(sdkStart, msg) }
        }
    }

    /**
     * The message is ignored; only a successful start builds the widget.
     */
    private fun onPlatformReady(isSuccess: Boolean, msg: String?) {
        if (isSuccess) {
            initWidget()
        }
    }

    /**
     * Moving the player to another episode lets its own isNeedBlock check decide locking, but
     * re-selecting the episode already shown triggers nothing in the player, so locked ones are
     * unlocked directly. For example, with lockStartIndex 10 and the player on 12, selecting 12
     * calls unlockDrama while selecting 5 only moves the player.
     */
    override fun selectDrama(dramaIndex: Int, directWatchAd: Boolean) {
        val drama = dramaInfo
        userClickSelectDramaBean.selectIndex = dramaIndex
        userClickSelectDramaBean.directWatchAdToUnlock = directWatchAd

        // Set before the jump so that isNeedBlock, which fills a default only when bigSource is
        // empty, keeps this value.
        logWatchBean.bigSource = "8"
        if (widget?.currentDramaIndex != dramaIndex) {
            widget?.currentDramaIndex = dramaIndex
        } else {
            if (dramaIndex >= drama.lockStartIndex) {
                unlockDrama()
            }
        }
    }

    private fun initWidget() {
        createDramaWidget()
    }

    private fun createDramaWidget() {
        val drama = dramaInfo
        // The player opens the drama whose id is parsed from drama.id at episode drama.index, with
        // infinite scroll turned off.
        val params = DPWidgetDramaDetailParams.obtain()
            .detailConfig(
                DPDramaDetailConfig.obtain("specific")
                    .bottomOffset(0)
                    .infiniteScrollEnabled(false)
                    .scriptTipsTopMargin(scriptTipsTopMargin)
                    .hideLeftTopTips(true, null)
                    .showCellularToast(true)
                    .hideMore(true)
                    .listener(object : IDPDramaListener() {
                        override fun onDPSeekTo(index: Int, toTime: Long) {
                            super.onDPSeekTo(index, toTime)
                            DebugLog.debugUnchecked("CsjDramaDetailPager", "onDPSeekTo: index = $index ; toTime = $toTime")
                            Analytics.onEvent("104008")
                        }

                        // Each value goes through toString, so a missing key turns the text fields
                        // into the string "null"; the listener is then told the new index.
                        override fun onDPPageChange(index: Int, map: Map<String, Any>?) {
                            super.onDPPageChange(index, map)
                            DebugLog.debugUnchecked("CsjDramaDetailPager", "onDPPageChange:${map?.toString()}")
                            map?.let {
                                dramaInfo.title = it["title"].toString()
                                dramaInfo.type = it["type"].toString()
                                dramaInfo.coverImage = it["cover_image"].toString()
                                dramaInfo.status = parseInt(it["status"].toString())
                                dramaInfo.desc = it["desc"].toString()
                                dramaInfo.total = parseInt(it["total"].toString())
                                listener.onIndexChanged(parseInt(it["index"].toString()))
                            }
                        }

                        // A new episode started playing: its index is recorded, a play event is
                        // reported and a fresh watch record begins.
                        override fun onDPVideoPlay(map: Map<String, Any>?) {
                            super.onDPVideoPlay(map)
                            DebugLog.debugUnchecked("CsjDramaDetailPager", "onDPVideoPlay:${map?.toString()}")
                            map?.let {
                                dramaInfo.index = parseInt(it["index"].toString())
                                DramaEventReporter.reportPlayEvent(dramaInfo)
                                logWatchEvent(map, false)
                            }
                        }

                        // A pause ends the current segment but keeps the bean, so a later continue
                        // reports under the same episode data.
                        override fun onDPVideoPause(map: Map<String, Any>?) {
                            super.onDPVideoPause(map)
                            DebugLog.debugUnchecked("CsjDramaDetailPager", "onDPVideoPause:${map?.toString()}")
                            Analytics.onEvent("104004", "pause")
                            logWatchEnd(map, true)
                        }

                        override fun onDPVideoContinue(map: Map<String, Any>?) {
                            super.onDPVideoContinue(map)
                            DebugLog.debugUnchecked("CsjDramaDetailPager", "onDPVideoContinue:${map?.toString()}")
                            Analytics.onEvent("104004", "paly")
                            logWatchEvent(map, true)
                        }

                        // Completion ends the segment as a non-pause, which resets the log bean
                        // afterwards.
                        override fun onDPVideoCompletion(map: Map<String, Any>?) {
                            super.onDPVideoOver(map)
                            DebugLog.debugUnchecked("CsjDramaDetailPager", "onDPVideoCompletion:${map?.toString()}")
                            logWatchEnd(map, false)
                        }

                        override fun onDPVideoOver(map: Map<String, Any>?) {
                            super.onDPVideoOver(map)
                            DebugLog.debugUnchecked("CsjDramaDetailPager", "onDPVideoOver:${map?.toString()}")
                            logWatchEnd(map, false)
                        }

                        // Episodes from the lock start index on are blocked unless the user is a member
                        override fun isNeedBlock(dpDrama: DPDrama?, index: Int, map: Map<String, Any>?): Boolean {
                            DebugLog.debugUnchecked("CsjDramaDetailPager", "isNeedBlock:${map?.toString()}")
                            map?.let {
                                logWatchBean.videoDuration = it["video_duration"].toString()
                                selectDramaIndex = parseInt(it["index"].toString())
                            }
                            if (selectDramaIndex != userClickSelectDramaBean.selectIndex) {
                                clearUserSelect()
                            }
                            if (logWatchBean.bigSource.isNullOrEmpty()) {
                                logWatchBean.bigSource = "7"
                            }
                            if (AccountManager.getInstance(activity).isVip()) {
                                return false
                            }
                            if (index < dramaInfo.lockStartIndex) {
                                return false
                            }
                            return true
                        }

                        // The callback is kept so unlockDrama's onFinish can report the reward
                        // back to the player.
                        override fun showAdIfNeeded(dpDrama: DPDrama?, callback: IDPDramaListener.Callback?, map: MutableMap<String, Any>?) {
                            super.showAdIfNeeded(dpDrama, callback, map)
                            DebugLog.debugUnchecked("CsjDramaDetailPager", "showAdIfNeeded:${map?.toString()}")
                            this@CsjDramaDetailPager.callback = callback
                            unlockDrama()
                        }

                        // With a null map nothing happens and the timer is not started. On a
                        // continue the episode, duration and unlocked fields from the first play
                        // are kept, and only the start time and operate are refreshed.
                        private fun logWatchEvent(map: Map<String, Any>?, isContinue: Boolean) {
                            map?.let {
                                startTimer()
                                logWatchBean.operate = "3"
                                logWatchBean.startTime = System.currentTimeMillis().toString()
                                if (!isContinue) {
                                    logWatchBean.unlocked = null
                                    logWatchBean.videoDuration = map["video_duration"].toString()
                                    logWatchBean.episode = dramaInfo.index.toString()
                                }
                                DramaWatchLogger.reportWatch(dramaInfo, logWatchBean)
                            }
                        }

                        // The timer is stopped even when map is null, and nothing is reported if
                        // no start time was stamped or no whole second was counted.
                        private fun logWatchEnd(map: Map<String, Any>?, isPause: Boolean) {
                            stopTimer()
                            map?.let {
                                if (logWatchBean.startTime.isNullOrEmpty() || (logWatchBean.watchDuration <= 0L)) {
                                    return@let
                                }
                                if (isPause) {
                                    logWatchBean.operate = "5"
                                } else {
                                    logWatchBean.operate = "4"
                                }
                                logWatchBean.endTime = System.currentTimeMillis().toString()

                                // The counted watch time never exceeds the video's own duration
                                val duration = parseLong(logWatchBean.videoDuration)
                                // For example, videoDuration "30" and a count of 42 report 30; a
                                // parsed duration of zero or less leaves the count as it is.
                                if ((logWatchBean.watchDuration > duration) && (duration > 0)) {
                                    logWatchBean.watchDuration = duration
                                }
                                DramaWatchLogger.reportWatch(dramaInfo, logWatchBean)
                            }
                            // A pause clears only the timing, so a continue counts again from zero
                            // on the same bean; other endings go through resetLogBean.
                            if (isPause) {
                                logWatchBean.startTime = null
                                logWatchBean.endTime = null
                                logWatchBean.watchDuration = 0L
                            } else {
                                resetLogBean()
                            }
                        }

                        // When operate is still "5", for example because the end record was
                        // skipped after a pause, the bean is kept. Otherwise a new bean carries
                        // over only smallSource, and bigSource is not copied.
                        private fun resetLogBean() {
                            if (logWatchBean.operate == "5") {
                                return
                            }
                            logWatchBean = DramaLogWatchBean()
                            logWatchBean.smallSource = smallSource
                        }

                        private fun clearUserSelect() {
                            userClickSelectDramaBean = DramaSelectBean()
                        }

                        // Counts watched seconds: first tick after 500 ms, then once per second
                        private fun startTimer() {
                            // Stopping first keeps two tick chains from running at once and double
                            // counting. With ticks at 0.5 s, 1.5 s, 2.5 s and 3.5 s, a 3.6 s
                            // segment counts 4.
                            stopTimer()
                            HandlerCompat.postDelayed(timerHandler, object : Runnable {
                                override fun run() {
                                    logWatchBean.watchDuration += 1
                                    HandlerCompat.postDelayed(timerHandler, this, this@CsjDramaDetailPager, 1000)
                                }
                            }, this@CsjDramaDetailPager, 500)
                        }

                        private fun stopTimer() {
                            // Only runnables posted with this pager as the token are removed, so
                            // other pagers' counters keep running.
                            timerHandler.removeCallbacksAndMessages(this@CsjDramaDetailPager)
                        }
                    })
            )
            .id(parseLong(drama.id))
            .index(drama.index)

        // The fragment replaces whatever is in R.id.ed, and commitAllowingStateLoss keeps the
        // commit from throwing if the activity's state was already saved.
        widget = DPSdk.factory().createDramaDetail(params)
        widget?.run {
            activity.supportFragmentManager.beginTransaction().replace(R.id.ed, fragment).commitAllowingStateLoss()
        }
    }

    /**
     * Clearing this pager's ticks stops the shared main-thread handler from updating the bean of a
     * destroyed pager.
     */
    override fun onDestroy() {
        super.onDestroy()
        timerHandler.removeCallbacksAndMessages(this)
        widget?.destroy()
    }

    /**
     * 解锁当前剧集
     */
    private fun unlockDrama() {
        val drama = dramaInfo
        // The unlock record carries the configured unlock count and the lock start index as its
        // episode.
        logWatchBean.unlocked = DramaConfigManager.instance.unlockNumConfig.toString()
        logWatchBean.episode = drama.lockStartIndex.toString()
        // The unlock works on the episode last reported by isNeedBlock, and the direct-ad flag
        // comes from the user's last selectDrama call, if it was not cleared.
        DramaLockManager.instance.handleUnlock(activity, drama, selectDramaIndex, userClickSelectDramaBean.directWatchAdToUnlock, object : ProgressCallback {
            override fun onStart() {
                logWatchBean.operate = "1"
                DramaWatchLogger.reportWatch(drama, logWatchBean)
                // The ProgressCallback itself is passed to the dialog.
                showUnlockDialog(this)
            }

            override fun onFinish() {
                logWatchBean.operate = "2"
                DramaWatchLogger.reportWatch(drama, logWatchBean)
                // drama.index is updated by onDPVideoPlay. If the player is already on that
                // episode, the stored callback lets it continue past the block; otherwise the
                // player is moved there. With no stored callback nothing is signalled.
                if (widget?.currentDramaIndex == drama.index) {
                    callback?.onDramaRewardArrived()
                } else {
                    widget?.currentDramaIndex = drama.index
                }
            }

            override fun onMessage(msg: String?) {
                // Messages from the unlock flow are shown as a long toast.
                ToastHelper.showLongToast(msg)
            }
        })
    }

}
