/*
 * Shows the detail and playback page for one drama. The drama comes from DramaDataManager and the
 * launch settings come from the intent extras. Control runs from readIntentExtras to fetchDetail,
 * then renderContent, then createPlayer. Rendering waits if a second jump was started, and resumes
 * when onActivityResult sees request code 99. Episode changes from the player callback or the
 * episode dialog all update the selected index, collect view and titles, and request details
 * again. The flags isFetching, dataLoaded and isContentRendered are cleared on every intent, so a
 * reused instance loads afresh.
 */
package com.melnodex.business.theater.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.melnodex.business.app.base.BaseActivity
import com.melnodex.business.dramacontent.common.bean.DramaDetailParam
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.dramacontent.common.manager.DramaDataManager
import com.melnodex.business.dramacontent.common.manager.DramaLockManager
import com.melnodex.business.livedatabus.LiveDataBus
import com.melnodex.business.login.manager.VipMemberManager
import com.melnodex.business.main.manager.FirstDefaultJumpManager
import com.melnodex.business.nativeh5.view.widget.CommonLoadingView
import com.melnodex.business.theater.view.container.CollectAndLikeView
import com.melnodex.business.theater.view.dialog.EpisodeDialog
import com.melnodex.zhuiju.R
import unnamed.AccountEvent
import unnamed.AccountManager
import unnamed.Analytics
import unnamed.BaseDramaView
import unnamed.CsjDramaDetailPager
import unnamed.DensityUtils
import unnamed.DramaApi
import unnamed.DramaCallbacks
import unnamed.EventBus
import unnamed.ViewIds
import unnamed.WxsDramaDetailPager
import java.util.Observable
import java.util.Observer

/**
 * As an Observer it receives EventBus account events; it registers in onCreate and unregisters in
 * onDestroy.
 */
class DramaDetailActivity : BaseActivity(), View.OnClickListener,
    Observer {

    /**
     * Index shown in the current-episode text and passed back to the player on account changes;
     * renderContent overwrites it with info.index.
     */
    private var currentEpisode = 1

    /**
     * The pager view placed into fl_container; it stays null until createPlayer runs, so every
     * lifecycle call on it uses a safe call.
     */
    private var player: BaseDramaView? = null

    private var dramaInfo: DramaInfo? = null

    private var episodeDialog: EpisodeDialog? = null
    /**
     * isFetching blocks overlapping requests, and dataLoaded stops any further request once one
     * has succeeded.
     */
    private var isFetching = false
    private var dataLoaded = false//剧集数据是否加载完成

    private var jumpFrom: String? = null
    private var category: String? = null
    /**
     * Playback position handed unchanged to the pager; it is 0 when the extra is absent.
     */
    private var currentDuration = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_drama_detail)
        findViewById<ImageView>(ViewIds.Id.iv_back).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.Id.rl_bottom_layout).setOnClickListener(this)
        readIntentExtras(intent)
        EventBus.getInstance().addObserver(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The old pager is released before the new extras are read, so a second drama does not
        // stack a second pager into the same container.
        releasePlayer()
        readIntentExtras(intent)
    }

    override fun isStatusBarTransparent(): Boolean {
        return false
    }

    /**
     * Makes renderContent run at most once per intent, since both the fetch success and the jump
     * result call it.
     */
    private var isContentRendered = false

    /**
     * True while a valid second jump page is open; renderContent returns early until the result
     * for code 99 clears it.
     */
    private var awaitingSecondJump = false

    /**
     * 读取传参
     */
    private fun readIntentExtras(intent: Intent?) {
        jumpFrom = intent?.getStringExtra("jumpFrom")
        category = intent?.getStringExtra("category")
        currentDuration = intent?.getIntExtra("currentDuration", 0) ?: 0
        val secondJumpType = intent?.getStringExtra("secondJumpType")
        val secondJumpUrl = intent?.getStringExtra("secondJumpUrl")


        // Clearing these flags lets a reused activity fetch and render again for the new drama.
        isContentRendered = false
        dataLoaded = false
        isFetching = false

        if (jumpFrom == "1") Analytics.reportEvent("100015")

        // The drama is read from the shared manager that Launcher.start fills, not from the
        // intent; when it is null, nothing is fetched or rendered.
        dramaInfo = DramaDataManager.instance.playingDrama

        val info = dramaInfo ?: return

        // The jump is started with request code 99, which onActivityResult matches to resume
        // rendering.
        awaitingSecondJump = FirstDefaultJumpManager.getInstance()
            .isValidJump(secondJumpType, secondJumpUrl)
        if (awaitingSecondJump) {
            FirstDefaultJumpManager.getInstance()
                .jump(this, secondJumpType, secondJumpUrl, 99)
        }

        VipMemberManager.getInstance().refreshVipMember()

        fetchDetail(object : DramaCallbacks.ResultCallback {
            override fun onSuccess() {
                renderContent()
            }

            override fun onError(message: String?) {
                // Fallback on fetch failure: a non-empty source other than "wxs" renders anyway,
                // and "wxs" renders only with a non-empty title and total > 0. For example, "wxs"
                // with title "A" and total 0 shows the fail view, as does a null or empty source.
                val sourceFrom = info.sourceFrom
                if (!sourceFrom.isNullOrEmpty()) {
                    if (info.sourceFrom != "wxs") {
                        renderContent()
                        return
                    } else {
                        val title = info.title
                        if (!title.isNullOrEmpty() && info.total > 0) {
                            renderContent()
                            return
                        }
                    }
                }
                findViewById<CommonLoadingView>(ViewIds.Id.view_loading)?.apply {
                    clearBackground()
                    showVideoFailView()
                }
                // The retry passes this same anonymous callback, so a later success still renders
                // or falls back; it only fires while dataLoaded and isFetching are both false.
                findViewById<CommonLoadingView>(ViewIds.Id.view_loading)
                    ?.setOnVideoFailClickListener {
                        fetchDetail(this)
                    }
            }
        })
    }

    /**
     * 加载相关页面
     */
    private fun renderContent() {
        // 等待跳转页面返回后再加载内容
        if (awaitingSecondJump) return

        if (isContentRendered) return
        val info = dramaInfo ?: return
        // Set before the views are touched, so any re-entry returns at the check above.
        isContentRendered = true
        findViewById<CommonLoadingView>(ViewIds.Id.view_loading)?.hideLoading()
        findViewById<CollectAndLikeView>(ViewIds.Id.collect_and_like_view).bind(info, "detail")
        setCurrentEpisode(info.index)
        val playBarParams = findViewById<RelativeLayout>(ViewIds.Id.rl_bottom_layout).layoutParams
        // The bottom bar height is set to 71 dp, converted to pixels through DensityUtils.
        playBarParams.height = DensityUtils.dp2px(71)
        updateTitles()
        resetCollectView()
        createPlayer()
    }

    private fun createPlayer() {
        val info = dramaInfo ?: return

        // "wxs" sources get WxsDramaDetailPager and all others get CsjDramaDetailPager. The same split
        // decides the error fallback above.
        player = if (info.sourceFrom == "wxs") {
            WxsDramaDetailPager(
                this,
                info,
                jumpFrom,
                category,
                currentDuration,
                playerCallback
            )
        } else {
            CsjDramaDetailPager(
                this,
                info,
                jumpFrom,
                category,
                currentDuration,
                playerCallback
            )
        }
        // The cast requires both pager types to be Views.
        findViewById<FrameLayout>(ViewIds.Id.fl_container).addView(player as View)
    }

    private fun setCurrentEpisode(index: Int) {
        currentEpisode = index
        findViewById<CollectAndLikeView>(ViewIds.Id.collect_and_like_view)
            .setSelectIndex(currentEpisode)
    }

    /**
     * A null callback is used for background refreshes that only need the data and the collect
     * view updated.
     */
    private fun fetchDetail(callback: DramaCallbacks.ResultCallback?) {
        if (dataLoaded) return
        if (isFetching) return
        isFetching = true

        val info = dramaInfo ?: return
        DramaApi.fetchDramaDetail(info, object : DramaCallbacks.ResultCallback {
            override fun onSuccess() {
                // dataLoaded is set only on success, so after an error later episode changes or
                // dialog opens try again.
                dataLoaded = true
                isFetching = false
                resetCollectView()
                callback?.onSuccess()
            }

            override fun onError(message: String?) {
                isFetching = false
                callback?.onError(message)
            }
        })

    }

    /**
     * 更新数据
     */
    private val playerCallback = object : DramaCallbacks.IndexListener() {
        // Called by the pager when playback moves to another episode; it mirrors what the dialog
        // toggle does, minus the player call.
        override fun onIndexChanged(index: Int) {
            setCurrentEpisode(index)
            resetCollectView()
            updateTitles()
            fetchDetail(null)
            Analytics.reportEvent("104001")
        }
    }


    private fun updateTitles() {
        val info = dramaInfo ?: return
        info.title?.let {
            findViewById<TextView>(ViewIds.Id.tv_drama_name)?.text = it
        }

        // A finished drama uses a different string resource; both receive the total as text.
        if (info.status == DramaInfo.STATUS_DRAMA_FINISHED) {
            findViewById<TextView>(ViewIds.Id.tv_drama_total_episod)?.text =
                getString(R.string.drama_total_episodes_status_zero, info.total.toString())
        } else {
            findViewById<TextView>(ViewIds.Id.tv_drama_total_episod)?.text =
                getString(R.string.drama_total_episodes_status_other, info.total.toString())
        }
        findViewById<TextView>(ViewIds.Id.tv_drama_current_episod)?.text =
            getString(R.string.drama_current_episode, currentEpisode.toString())
    }

    private fun resetCollectView() {
        findViewById<CollectAndLikeView>(ViewIds.Id.collect_and_like_view)?.refresh()
    }

    /**
     * 停止播放，释放资源
     */
    private fun releasePlayer() {
        // The event is posted with the current drama before the views are removed and the pager is
        // destroyed.
        LiveDataBus.postEvent(20, dramaInfo)
        findViewById<FrameLayout>(ViewIds.Id.fl_container)?.removeAllViews()
        player?.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        player?.onVisibilityChanged(true)
    }

    override fun onPause() {
        super.onPause()
        player?.onFocusChanged(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().deleteObserver(this)
        releasePlayer()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Matches the request code given to the second jump in readIntentExtras; other results are
        // ignored.
        if (requestCode == 99) {
            awaitingSecondJump = false
            renderContent()
        }
    }

    override fun update(observable: Observable, data: Any) {
        // Only AccountEvent data with platform 2 or 24 is handled, and the player is reloaded only
        // if the user is VIP or the ad limit has been reached.
        if (data is AccountEvent && (data.platform == 2 || data.platform == 24)) {
            if (AccountManager.getInstance(this).isVip() || DramaLockManager.instance
                    .hasReachedAdLimit(this)
            ) {
                player?.refresh()
                // Reloads the current episode with directWatchAd false, so it is not treated as locked.
                player?.selectDrama(currentEpisode, false)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }

            R.id.rl_bottom_layout -> {
                val info = dramaInfo
                if (info != null) {
                    fetchDetail(null)
                    // Any dialog already showing is dismissed before a new one is built, so at
                    // most one stays on screen.
                    if (episodeDialog != null && episodeDialog?.isShowing == true) {
                        episodeDialog?.dismiss()
                    }
                    episodeDialog = EpisodeDialog(this, info, object : DramaCallbacks.ToggleCallback {
                        override fun onToggle(index: Int, directWatchAd: Boolean) {
                            setCurrentEpisode(index)
                            resetCollectView()
                            updateTitles()
                            fetchDetail(null)
                            // directWatchAd from the dialog goes straight to the player; the
                            // account observer always passes false.
                            player?.selectDrama(index, directWatchAd)
                        }
                    })
                    episodeDialog?.show()
                }
                // The click is reported even when dramaInfo is null and no dialog opens.
                Analytics.reportClick("104009")
            }

        }
    }

    companion object Launcher {
        fun start(context: Context, param: DramaDetailParam?) {
            // A null param or a param without dramaInfo returns without launching anything.
            if (param == null) return
            val info = param.dramaInfo ?: return
            // Stores the drama before starting, because readIntentExtras reads it from the manager
            // rather than from the extras.
            DramaDataManager.instance.playingDrama = info
            DramaDataManager.instance.saveLastPlayDrama(info)
            val intent = Intent(context, DramaDetailActivity::class.java)
            intent.putExtra("jumpFrom", param.jumpFrom)
            intent.putExtra("category", param.category)
            intent.putExtra("currentDuration", param.currentDuration)
            intent.putExtra("secondJumpType", param.secondJumpType)
            intent.putExtra("secondJumpUrl", param.secondJumpUrl)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        fun startWithInfo(
            context: Context,
            jumpFrom: String?,
            dramaInfo: DramaInfo?
        ) {
            // Delegates with an empty category, so the category extra is "" rather than absent.
            startWithCategory(context, jumpFrom, "", dramaInfo)
        }

        fun startWithCategory(
            context: Context,
            jumpFrom: String?,
            category: String?,
            dramaInfo: DramaInfo?
        ) {
            val param = DramaDetailParam()
            param.apply {
                this.jumpFrom = jumpFrom
                this.category = category
                this.dramaInfo = dramaInfo
            }
            start(context, param)
        }
    }
}
