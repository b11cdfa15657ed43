/*
 * Shows one large drama card in the theater list: cover, title, description, like count, episode
 * progress, a follow button and an inline preview player. bindDrama fills the views, wires the
 * click handlers and sends analytics. onAttached starts playback, using an SDK card for "csj"
 * dramas or a DramaPrePlayView for "wxs" dramas, then broadcasts event 22 so the other observing
 * holders release their players. cardDramaId, dramaElement and playerView hold the playback state.
 * The asynchronous card callback and releasePlayer both work on it, and recycling, unregistering
 * and event 22 all lead to releasePlayer.
 */
package com.melnodex.business.theater.view.holder

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPWidgetDramaCardParams
import com.bytedance.sdk.dp.IDPElement
import com.bytedance.sdk.dp.IDPWidgetFactory
import com.melnodex.business.dramacontent.api.view.DramaPlayVideoView
import com.melnodex.business.dramacontent.api.view.DramaPrePlayView
import com.melnodex.business.dramacontent.common.bean.DramaDetailParam
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.dramacontent.common.manager.DramaConfigManager
import com.melnodex.business.image.ImageLoader
import com.melnodex.business.livedatabus.LiveDataBus
import com.melnodex.business.livedatabus.LiveEvent
import com.melnodex.business.theater.view.activity.DramaDetailActivity
import com.melnodex.common.view.widget.RoundCornerRelativeLayout
import com.melnodex.zhuiju.R
import com.google.android.material.imageview.ShapeableImageView

import unnamed.Analytics
import unnamed.DensityUtils
import unnamed.DramaEventReporter
import unnamed.PageNavigator
import unnamed.ParamProvider
import unnamed.SdkInitializer
import unnamed.StringUtils
import unnamed.click
import unnamed.formatCount

open class TheaterBigCoverHolder(
    itemView: View,
    private val jumpFrom: String = "",
    private val tabTitle: String = ""
) : BaseTheaterObserverHolder(itemView) {

    /**
     * These lists hold the drama ids already reported as exposures, one list per holder instance.
     * The same drama bound again to this holder is not reported twice, but a drama bound to
     * another holder is. The second list serves the recommend-tab exposure.
     */
    private val reportedIds = arrayListOf<String?>()
    private val recommendReportedIds = arrayListOf<String?>()

    private val coverImage: ShapeableImageView = itemView.findViewById(R.id.fg)
    private val likeNumText: TextView = itemView.findViewById(R.id.a64)
    private val descText: TextView = itemView.findViewById(R.id.a5f)
    private val titleText: TextView = itemView.findViewById(R.id.a6t)
    private val progressText: TextView = itemView.findViewById(R.id.a79)
    private val coverLayout: ConstraintLayout = itemView.findViewById(R.id.ci)
    private val followLayout: LinearLayout = itemView.findViewById(R.id.i2)
    val followIcon: ImageView = itemView.findViewById(R.id.gl)
    val collectText: TextView = itemView.findViewById(R.id.a57)
    val playerContainer: RoundCornerRelativeLayout = itemView.findViewById(R.id.ld)
    val volumeIcon: ImageView = itemView.findViewById(R.id.fq)
    private val continueLayout: LinearLayout = itemView.findViewById(R.id.hy)
    private var playerView: DramaPrePlayView? = null
    private var dramaElement: IDPElement? = null
    private var cardParams: DPWidgetDramaCardParams? = null
    /** The csj drama whose card this holder wants; 0 once the player is released. */
    private var cardDramaId = 0

    override fun bindDrama(context: Context, dramaInfo: DramaInfo) {
        super.bindDrama(context, dramaInfo)

        ImageLoader.load(context, coverImage, dramaInfo.coverImage, R.drawable.ar)
        titleText.text = dramaInfo.title
        descText.text = dramaInfo.desc
        likeNumText.text = context.getString(R.string.je, dramaInfo.likeNum.formatCount())
        updateProgressText()
        updateFollowState(dramaInfo.isCollect)

        // Material id sent with analytics: "1" when jumpFrom is "2", otherwise "2". For example,
        // jumpFrom "3" gives "2".
        var materialId = "2"
        if (jumpFrom == "2") {
            materialId = "1"
        }
        followLayout.click {
            // A logged-out user only gets the default dialog, and the follow state does not
            // change. In the recommend tab the click is still reported.
            if (!ParamProvider.isLoggedIn()) {
                if ("推荐" == tabTitle) {
                    Analytics.reportClick("100009", materialId)
                }
                PageNavigator.showDefaultDialog(context)
                return@click
            }

            // The report id is chosen from the state before the toggle, pairing id and state the
            // same way as the exposure reports below.
            if (dramaInfo.isCollect) {
                Analytics.reportClick("100010", materialId)
            } else {
                Analytics.reportClick("100009", materialId)
            }
            // Flips the shared DramaInfo in place, refreshes the button, then passes the new state
            // to the reporter.
            dramaInfo.isCollect = !dramaInfo.isCollect
            updateFollowState(dramaInfo.isCollect)
            DramaEventReporter.reportCollectEvent(dramaInfo)
        }
        volumeIcon.click {
            if ("推荐" == tabTitle) {
                // As with follow, the reported id reflects the mute state before the toggle.
                if (DramaConfigManager.instance.coverPlayMute) {
                    Analytics.reportClick("100011", materialId)
                } else {
                    Analytics.reportClick("100012", materialId)
                }
            }
            // Mute is one global setting in DramaConfigManager, so the toggle reaches both player
            // kinds now and every player created later. Icon lb means muted and la means unmuted.
            val mute = !DramaConfigManager.instance.coverPlayMute
            volumeIcon.setImageResource(if (mute) R.drawable.lb else R.drawable.la)
            DramaConfigManager.instance.coverPlayMute = mute
            playerView?.setMute(mute)
            dramaElement?.setMute(mute)
        }
        // 继续追剧
        continueLayout.click {
            if ("推荐" == tabTitle) {
                Analytics.reportClick("100008", materialId)
            }
            openDetailPage()
        }
        // 条目点击
        itemView.click {
            openDetailPage()
        }

        // Only for jumpFrom "3". Sends one exposure per drama id per holder, tagged with the tab
        // title.
        if (jumpFrom == "3" && !TextUtils.isEmpty(dramaInfo.id) && !reportedIds.contains(
                dramaInfo.id
            )
        ) {
            Analytics.reportExpose("100002", tabTitle)
            reportedIds.add(dramaInfo.id)
        }

        if ("推荐" == tabTitle) {
            if (!TextUtils.isEmpty(dramaInfo.id) && !recommendReportedIds.contains(
                    dramaInfo.id
                )
            ) {
                Analytics.reportExpose("100007", materialId)
                recommendReportedIds.add(dramaInfo.id)
            }

            // Unlike the deduplicated exposure above, the follow and mute exposures are sent on
            // every bind in the recommend tab.
            if (dramaInfo.isCollect) {
                Analytics.reportExpose("100010", materialId)
            } else {
                Analytics.reportExpose("100009", materialId)
            }

            if (DramaConfigManager.instance.coverPlayMute) {
                Analytics.reportExpose("100011", materialId)
            } else {
                Analytics.reportExpose("100012", materialId)
            }
        }
    }

    /**
     * Opens the detail page for the most recently bound drama. The item, the continue button and
     * both players' click listeners use it. For jumpFrom "3" it sends the tab-titled click, plus a
     * recommend click in that tab. For jumpFrom "2" it sends only material "1".
     */
    private fun openDetailPage() {
        val detailParam = DramaDetailParam()
        detailParam.jumpFrom = jumpFrom
        detailParam.category = tabTitle
        detailParam.dramaInfo = mDramaInfo
        DramaDetailActivity.start(mContext, detailParam)

        if (jumpFrom == "3") {
            Analytics.reportClick("100002", tabTitle)
            if ("推荐" == tabTitle) {
                Analytics.reportClick("100007", "2")
            }
        } else if (jumpFrom == "2") {
            Analytics.reportClick("100007", "1")
        }
    }

    /**
     * Reached through event 20 in the base class. Only the follow button is refreshed, and the
     * other views keep the values from the last bind.
     */
    override fun onDramaUpdated(newInfo: DramaInfo?) {
        if (newInfo != null) {
            updateFollowState(newInfo.isCollect)
        }
    }

    override fun onChanged(event: LiveEvent?) {
        handleEvent(event)
    }

    /**
     * Event 22 comes from any holder's onAttached. It releases this player unless it names the
     * drama shown here. Example: holder A shows drama 5, and holder B attaches with drama 7 and
     * posts 22. A releases its player, while B also receives the event, sees its own id and keeps
     * playing.
     */
    override fun handleEvent(event: LiveEvent?) {
        super.handleEvent(event)
        // 22：有剧集开始播放
        if (event?.code == 22) {
            val targetInfo = event.content as? DramaInfo
            if (targetInfo != null && TextUtils.equals(targetInfo.id, mDramaInfo.id)) {
                // 当前正在播放的和要的播放的一样，什么都不用处理，否则就释放播放器
                return
            }
            releasePlayer()
        }
    }

    /**
     * Recycling and unregistering both tear the player down.
     */
    override fun onRecycled() {
        super.onRecycled()
        releasePlayer()
    }

    override fun unregisterObserver() {
        super.unregisterObserver()
        releasePlayer()
    }

    /**
     * Shows the total episode count, with a different string for finished dramas. showPlayer
     * replaces this text with the current episode, and releasePlayer restores it.
     */
    fun updateProgressText() {
        if (mDramaInfo.status == DramaInfo.STATUS_DRAMA_FINISHED) {
            progressText.text = mContext.getString(R.string.di, "${mDramaInfo.total}")
        } else {
            progressText.text = mContext.getString(R.string.dj, "${mDramaInfo.total}")
        }
    }

    /**
     * The followed state dims the button to 60% opacity and hides the icon.
     */
    open fun updateFollowState(isCollect: Boolean) {
        if (isCollect) {
            followLayout.alpha = 0.6f
            collectText.text = "已追"
            followIcon.visibility = View.GONE
        } else {
            followLayout.alpha = 1f
            collectText.text = "追"
            followIcon.visibility = View.VISIBLE
        }
    }

    /**
     * 绑定播放器，根据不同来源选择自定义的播放器还是 SDK 的播放器
     */
    fun bindPlayer() {
        // Sources other than "csj" and "wxs" get no player and keep the cover.
        if (TextUtils.equals("csj", mDramaInfo.sourceFrom)) {
            // csj 的剧集走 SDK 的播放器
            playDrama(StringUtils.parseInt(mDramaInfo.id), playerContainer)
        } else if (TextUtils.equals("wxs", mDramaInfo.sourceFrom)) {
            // wxs 的剧集走自定义的播放器
            attachPlayerView(playerContainer)
        }
    }


    /**
     * 使用自定义的播放器播放 wxs 的剧集
     */
    private fun attachPlayerView(playerContainer: ViewGroup) {
        // The view is created once per holder and kept until releasePlayer. It starts with the
        // global mute state and opens the detail page on click.
        if (playerView == null) {
            playerView = DramaPrePlayView(mContext).apply {
                setPlayerConfig(DramaPlayVideoView.VideoPlayerConfig(
                    DramaConfigManager.instance.coverPlayMute,
                    true
                ))
                setOnClickListener {
                    openDetailPage()
                }
            }
        } else if (TextUtils.equals(playerView?.dramaInfo?.id, mDramaInfo.id)) {
            // 同一个视频，恢复播放即可
            playerView?.resume()
            // The same drama is already loaded, so it resumes without reloading.
            return
        }
        // A new view, or a reused one holding another drama, is released, bound to the current
        // drama, started and placed in the container.
        playerView?.run {
            release()
            bindDramaInfo(mDramaInfo)
            play()
            showPlayer(playerContainer, this)
        }
    }

    /**
     * 使用 SDK 的播放器播放 csj 的剧集
     */
    private fun playDrama(dramaId: Int, container: ViewGroup) {
        if (!SdkInitializer.isSdkStarted()) {
            return
        }
        // The current element already holds this drama, so it is only restarted when it is not
        // playing, and no card is loaded.
        if ((dramaElement?.drama)?.id?.toInt() == dramaId) {
            if (dramaElement?.isPlaying == true) {
                return
            }
            dramaElement?.start()
            return
        }
        // Set before the async load, so a later releasePlayer (which sets 0) or a request for
        // another drama makes the arriving card stale.
        cardDramaId = dramaId
        // Deferred with post, so the container's measured width is read later rather than during
        // binding. The width is passed to the card in dp.
        playerContainer.post {
            val params = DPWidgetDramaCardParams.obtain()
            params.width(DensityUtils.px2dp(playerContainer.measuredWidth))
            params.muteDefault(DramaConfigManager.instance.coverPlayMute)
            params.looping(true)
            params.autoPlay(true)
            params.clickListener {
                openDetailPage()
            }
            this.cardParams = params
            DPSdk.factory().loadDramaCard(params, dramaId, object : IDPWidgetFactory.Callback {
                // The new card is shown first. Only then is the previous element stopped and
                // destroyed and replaced. A null element keeps the old one. A card that arrives
                // after the holder was released or bound to another drama is destroyed unshown.
                override fun onSuccess(element: IDPElement?) {
                    // Example: a load for drama 7 is pending when the holder is rebound and
                    // requests drama 9. cardDramaId is now 9, so the card for 7 is destroyed on
                    // arrival.
                    if (cardDramaId != dramaId || StringUtils.parseInt(mDramaInfo.id) != dramaId) {
                        element?.destroy()
                    } else if (element != null) {
                        element.view?.let {
                            showPlayer(container, it)
                        }
                        dramaElement?.run {
                            stop()
                            destroy()
                        }
                        dramaElement = element
                    }
                }

                override fun onError(code: Int, msg: String?) {
                }
            })
        }
    }

    /**
     * Starts this holder's player, then posts event 22 with its drama. Other observing holders
     * release their players, and this one ignores its own event.
     */
    open fun onAttached() {
        bindPlayer()
        LiveDataBus.postEvent(22, mDramaInfo)
    }

    /**
     * Pauses without releasing, so a later bindPlayer for the same drama resumes the existing
     * player.
     */
    open fun onPaused() {
        if (dramaElement?.isPlaying == true) {
            dramaElement?.pause()
        }
        playerView?.pause()
    }

    open fun releasePlayer() {
        // Cleared first, so a card still loading is destroyed when it arrives. Then both players
        // are freed and the cover state is restored.
        cardDramaId = 0
        playerView?.run {
            release()
            playerView = null
        }
        dramaElement?.run {
            stop()
            destroy()
            dramaElement = null
        }
        volumeIcon.visibility = View.GONE
        updateProgressText()
        playerContainer.removeAllViews()
    }

    /**
     * Empties the container first so that it holds only one player view. The progress text
     * switches to the current episode index.
     */
    fun showPlayer(container: ViewGroup, view: View?) {
        container.removeAllViews()
        container.addView(view)
        volumeIcon.visibility = View.VISIBLE
        progressText.text = mContext.getString(R.string.qn, "${mDramaInfo.index}")
        volumeIcon.setImageResource(if (DramaConfigManager.instance.coverPlayMute) R.drawable.lb else R.drawable.la)
    }

    companion object {

        fun create(
            layoutInflater: LayoutInflater,
            viewGroup: ViewGroup,
            jumpFrom: String,
            tabTitle: String
        ): BaseTheaterObserverHolder {

            // Inflates layout bp without attaching it to the parent, since RecyclerView adds item
            // views itself.
            return TheaterBigCoverHolder(
                layoutInflater.inflate(R.layout.bp, viewGroup, false),
                jumpFrom,
                tabTitle
            )
        }
    }
}
