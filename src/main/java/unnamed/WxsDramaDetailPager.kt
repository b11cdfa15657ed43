/*
 * Hosts a player view for one drama, gates episodes behind an unlock flow and records watch logs.
 * createPlayer builds the player with a callback. Its play, pause, continue and end events start
 * and stop a one-second WatchTimer and send logWatchBean through DramaWatchLogger. shouldBlockPlay
 * blocks episodes at or past lockStartIndex for non-VIP accounts, and onRewardCheck or selectDrama
 * then run tryPlayOrRequestUnlockAd through DramaLockManager. The layout must be inflated before
 * createPlayer looks up fl_container, and onDetach must stop the timer before destroying the view.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.dramacontent.common.bean.DramaSelectBean
import com.melnodex.business.dramacontent.common.log.DramaLogWatchBean
import com.melnodex.business.dramacontent.common.log.DramaWatchLogger
import com.melnodex.business.dramacontent.common.manager.DramaConfigManager
import com.melnodex.business.dramacontent.common.manager.DramaLockManager
import com.melnodex.zhuiju.R
import unnamed.DebugLog.debugUnchecked

class WxsDramaDetailPager(
    private val activity: FragmentActivity,
    private val dramaInfo: DramaInfo,
    private val bigSource: String?,
    private val smallSource: String?,
    private val initialPosition: Int,
    private val listener: DramaCallbacks.IndexListener
) : BaseDramaView(activity, dramaInfo, bigSource, smallSource, initialPosition, listener) {

    /**
     * Null until createPlayer assigns it, and stays null if the factory returns null, so every use
     * goes through a safe call.
     */
    private var dramaView: DramaView? = null
    /**
     * Kept from the latest onRewardCheck so a finished unlock can resume that episode; it is still
     * null if unlock is reached through selectDrama before any reward check.
     */
    private var rewardListener: DramaViewCallback.RewardListener? = null

    // 每秒累加一次观看时长
    private var watchTimer = WatchTimer(this)

    /**
     * Reposts itself every 1000 ms until stopWatchTimer or onDetach removes it, so watchDuration
     * counts ticks. Playback lasting 3.6 s, started with the 500 ms delay, ticks at 0.5, 1.5, 2.5
     * and 3.5 s, giving 4.
     */
    class WatchTimer(val pager: WxsDramaDetailPager) : Runnable {
        override fun run() {
            pager.logWatchBean.watchDuration++

            pager.dramaView?.refresh()

            mainHandler.postDelayed(this, 1000)
        }
    }

    init {
        // Inflated first because createPlayer, reached through initPlayer below, looks up
        // fl_container in this layout.
        inflate(activity, R.layout.ea, this)
        // 网络类型为 2 时给出提示
        if (NetworkUtils.getNetworkType(activity) == 2) {
            ToastHelper.showLongToast(activity.getString(R.string.fy))
        }
        logWatchBean.bigSource = bigSource
        logWatchBean.smallSource = smallSource

        // Until the first shouldBlockPlay call updates it, an unlock request uses this starting
        // index.
        selectDramaIndex = dramaInfo.index
        initPlayer()
    }

    override fun selectDrama(index: Int, reAlive: Boolean) {
        val drama = dramaInfo
        userClickSelectDramaBean.selectIndex = index
        userClickSelectDramaBean.directWatchAdToUnlock = reAlive

        logWatchBean.bigSource = "8"

        drama.let {
            // Re-selecting the episode already shown gets no new page event, so a locked one goes
            // straight to the unlock flow and an unlocked one is left alone. A different index
            // only moves the view, and shouldBlockPlay then decides.
            if (dramaView?.currentDramaIndex == index) {
                if (index >= it.lockStartIndex) {
                    tryPlayOrRequestUnlockAd()
                }
            } else {
                dramaView?.currentDramaIndex = index
            }
        }
    }

    private fun initPlayer() {
        createPlayer()
    }

    private fun createPlayer() {
        val drama = dramaInfo
        val params = DramaViewParams.newBuilder()
            .setDramaInfo(drama)
            .setStartPosition(initialPosition)
            .setCallback(object : DramaViewCallback() {

                override fun onSeekTo() {
                    super.onSeekTo()
                    debugUnchecked(TAG, "onDPSeekTo: ")
                    Analytics.trackEvent("104008")
                }

                override fun onPageChange(selectedInfo: DramaInfo) {
                    super.onPageChange(selectedInfo)
                    debugUnchecked(TAG, "onDPPageChange: $selectedInfo")
                    listener.onIndexChanged(selectedInfo.index)
                }

                override fun onVideoPlay(selectedInfo: DramaInfo) {
                    super.onVideoPlay(selectedInfo)
                    debugUnchecked(TAG, "onDPVideoPlay: $selectedInfo")
                    // Writes the playing index into the shared dramaInfo, which reportWatchStart
                    // reads for the episode and onFinish compares against the view.
                    drama.apply { index = selectedInfo.index }
                    DramaEventReporter.reportPlayEvent(drama)

                    reportWatchStart(selectedInfo, false)
                }

                override fun onVideoPause(selectedInfo: DramaInfo) {
                    super.onVideoPause(selectedInfo)
                    debugUnchecked(TAG, "onDPVideoPause: $selectedInfo")
                    Analytics.trackEvent("104004", "pause")

                    reportWatchEnd(selectedInfo, true)
                }

                override fun onVideoContinue(selectedInfo: DramaInfo) {
                    super.onVideoContinue(selectedInfo)
                    debugUnchecked(TAG, "onDPVideoContinue: $selectedInfo")
                    Analytics.trackEvent("104004", "paly")

                    reportWatchStart(selectedInfo, true)
                }

                override fun onVideoCompletion(selectedInfo: DramaInfo) {
                    super.onVideoCompletion(selectedInfo)
                    debugUnchecked(TAG, "onDPVideoCompletion: $selectedInfo")
                    reportWatchEnd(selectedInfo, false)
                }

                override fun onVideoOver(selectedInfo: DramaInfo) {
                    super.onVideoOver(selectedInfo)
                    debugUnchecked(TAG, "onDPVideoOver: $selectedInfo")
                    reportWatchEnd(selectedInfo, false)
                }

                override fun shouldBlockPlay(selectedInfo: DramaInfo): Boolean {
                    super.shouldBlockPlay(selectedInfo)
                    debugUnchecked(TAG, "isNeedBlock: $selectedInfo")
                    // A page reached by swiping drops the user's click choice, so
                    // directWatchAdToUnlock only applies to the episode that selectDrama asked
                    // for.
                    selectDramaIndex = selectedInfo.index

                    if (userClickSelectDramaBean.selectIndex != selectDramaIndex) {
                        resetSelectDrama()
                    }

                    // A bean replaced by resetLogBean has no bigSource, so it falls back to this
                    // value.
                    if (logWatchBean.bigSource.isNullOrEmpty()) {
                        logWatchBean.bigSource = "7"
                    }

                    if (AccountManager.getInstance(activity).isVip) {
                        return false
                    }
                    // With lockStartIndex 10, index 9 plays and index 12 is blocked for non-VIP
                    // accounts; VIP accounts never reach this line.
                    return selectDramaIndex >= drama.lockStartIndex
                }

                override fun onRewardCheck(rewardCallback: DramaViewCallback.RewardListener?, selectedInfo: DramaInfo) {
                    super.onRewardCheck(rewardCallback, selectedInfo)
                    debugUnchecked(TAG, "showAdIfNeeded: $selectedInfo")
                    rewardListener = rewardCallback
                    tryPlayOrRequestUnlockAd()
                }

                private fun reportWatchStart(
                    info: DramaInfo, fromResume: Boolean
                ) {
                    startWatchTimer()
                    logWatchBean.operate = "3"
                    logWatchBean.startTime = System.currentTimeMillis().toString()

                    // Continuing after a pause keeps the episode, video length and unlock value
                    // already in the bean; only a fresh play overwrites them.
                    if (!fromResume) {
                        logWatchBean.unlocked = null
                        logWatchBean.videoDuration = info.videoDuration.toString()
                        logWatchBean.episode = drama.index.toString()
                    }

                    DramaWatchLogger.reportWatch(drama, logWatchBean)
                }

                private fun reportWatchEnd(info: DramaInfo, isPause: Boolean) {
                    stopWatchTimer()

                    // A start time is needed and at least one timer tick must have happened;
                    // otherwise nothing is reported, e.g. an end arriving after a pause already
                    // cleared the timing.
                    if (!logWatchBean.startTime.isNullOrEmpty()) {
                        if (logWatchBean.watchDuration > 0) {
                            if (isPause) {
                                logWatchBean.operate = "5"
                            } else {
                                logWatchBean.operate = "4"
                            }
                            logWatchBean.endTime = System.currentTimeMillis().toString()
                            // 观看时长不超过视频时长
                            val parseLong = StringUtils.parseLong(logWatchBean.videoDuration)
                            // Caps the counted seconds at the video length. With videoDuration
                            // "60" and 75 ticks, 60 is reported. A parsed length of 0 or less
                            // leaves the count as is.
                            if (logWatchBean.watchDuration > parseLong && parseLong > 0) {
                                logWatchBean.watchDuration = parseLong
                            }

                            DramaWatchLogger.reportWatch(drama, logWatchBean)
                        }
                    }

                    // A pause clears only the timing so the next continue reports into the same
                    // bean; completion or over replaces the bean.
                    if (isPause) {
                        logWatchBean.startTime = null
                        logWatchBean.endTime = null
                        logWatchBean.watchDuration = 0
                    } else {
                        resetLogBean()
                    }
                }

                private fun resetLogBean() {
                    // The bean is kept when the last operate is still "5", which happens when the
                    // end arrives right after a pause without a continue.
                    if (logWatchBean.operate == "5") {
                        return
                    }
                    logWatchBean = DramaLogWatchBean()
                    logWatchBean.smallSource = smallSource
                }

                private fun resetSelectDrama() {
                    userClickSelectDramaBean = DramaSelectBean()
                }

                private fun startWatchTimer() {
                    // Removing any pending run first keeps a single chain of ticks even when
                    // starts repeat.
                    stopWatchTimer()
                    mainHandler.postDelayed(watchTimer, 500)
                }

                private fun stopWatchTimer() {
                    // mainHandler is shared by every instance, so only this pager's timer is
                    // removed.
                    mainHandler.removeCallbacks(watchTimer)
                }
            })
        dramaView = DramaViewFactory.getInstance().createView(activity, params)
        dramaView?.let {
            findViewById<FrameLayout>(R.id.fl_container).addView(it.view)
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Playback only starts here; pausing happens in onFocusChanged.
        if (visible) dramaView?.play()
    }

    override fun onFocusChanged(hasFocus: Boolean) {
        super.onFocusChanged(hasFocus)
        if (hasFocus) dramaView?.play() else dramaView?.pause()
    }

    override fun onDetach() {
        super.onDetach()
        // The timer is removed before the view is destroyed, so no later tick refreshes a
        // destroyed view.
        mainHandler.removeCallbacks(watchTimer)
        dramaView?.onDestroy()
    }

    private fun tryPlayOrRequestUnlockAd() {
        val drama = dramaInfo

        // The bean records the configured unlock count and the lock start index, not the playing
        // episode, for the reports made in onStart and onFinish.
        logWatchBean.unlocked = DramaConfigManager.instance.unlockNumConfig.toString()
        logWatchBean.episode = drama.lockStartIndex.toString()
        DramaLockManager.instance.handleUnlock(activity, drama, selectDramaIndex, userClickSelectDramaBean.directWatchAdToUnlock,
            object : DramaCallbacks.ProgressCallback {
                override fun onStart() {
                    logWatchBean.operate = "1"
                    DramaWatchLogger.reportWatch(drama, logWatchBean)

                    showUnlockDialog(this)
                }

                override fun onFinish() {
                    logWatchBean.operate = "2"
                    DramaWatchLogger.reportWatch(drama, logWatchBean)

                    // If the view already shows the unlocked episode, the stored reward listener
                    // resumes it; otherwise the view moves there and shouldBlockPlay runs again
                    // for that page.
                    if (dramaView?.currentDramaIndex == drama.index) {
                        rewardListener?.onDramaRewardArrived()
                    } else {
                        dramaView?.currentDramaIndex = drama.index
                    }
                }

                override fun onMessage(msg: String?) {
                    ToastHelper.showLongToast(msg)
                }
            })
    }

    companion object {
        private const val TAG = "WxsDramaDetailPager"
        /**
         * Bound to the main looper, so WatchTimer and its refresh run on the UI thread, and all
         * pagers post onto this one handler.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
    }
}
