/*
 * One pager page that shows an episode cover, a loading and failure view, a seek bar and a
 * DramaPlayVideoView. bindDramaInfo attaches an episode and loads its cover, and play registers a
 * listener that turns player events into UI changes and forwards them to the host's listener.
 * startPlayback either plays the cached videoUrl or asks DramaApi for one through
 * VideoUrlCallback, and release stops the player and restores the cover. Two flags gate playback:
 * playing records whether the host wants this page running, and userPaused records a pause made by
 * tapping the page.
 */
package com.melnodex.business.dramacontent.api.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.image.ImageLoader
import com.melnodex.business.nativeh5.view.widget.CommonLoadingView
import com.melnodex.zhuiju.R
import tv.danmaku.ijk.media.player.IMediaPlayer
import unnamed.AnimationHelper
import unnamed.DramaApi
import unnamed.DramaCallbacks
import unnamed.DramaPlayListener
import unnamed.NetworkUtils
import unnamed.ViewIds.Id

class DramaEpisodeView(context: Context) : LinearLayout(context), View.OnClickListener {
    /**
     * Set by a tap that pauses and cleared by a tap that resumes; while set, resume() from the
     * host does nothing.
     */
    private var userPaused: Boolean = false
    /**
     * onPrepared checks this flag, so a video that becomes ready after pause() or release() is
     * paused instead of reported as prepared.
     */
    private var playing: Boolean = false
    var dramaInfo: DramaInfo? = null
    /** The play URL request still wanted by this page; a release or a rebind drops it. */
    private var urlCallback: VideoUrlCallback? = null

    init {
        inflate(context, R.layout.eb, this)
        findViewById<RelativeLayout>(Id.root_layout)
            .setOnClickListener(this)

        findViewById<CommonLoadingView>(Id.view_loading)
            ?.clearBackground()

        findViewById<CommonLoadingView>(Id.view_loading)
            ?.setOnVideoFailClickListener {
                startPlayback()
            }

        // Negative progress is ignored; other values are narrowed from Long to Int before seeking.
        findViewById<VideoSeekView>(Id.video_seek_bar)
            ?.seekBarChanged = { progress ->
                if (progress >= 0L) {
                    findViewById<DramaPlayVideoView>(Id.videoPlayView)
                        ?.seekTo(progress.toInt())
                }
            }
    }

    /**
     * Skipped while the loading view shows, so the bar does not jump to a stale position during
     * buffering or a URL request.
     */
    fun syncSeekBar() {
        if (findViewById<CommonLoadingView>(Id.view_loading)?.isLoadingVisible != true) {
            findViewById<VideoSeekView>(Id.video_seek_bar)
                ?.setProgress(
                    findViewById<DramaPlayVideoView>(Id.videoPlayView)?.getCurrentPosition() ?: 0
                )
        }
    }

    /**
     * Clearing urlCallback makes a still pending URL answer for the previously bound episode no
     * longer play on this page. A null episode only clears both fields.
     */
    fun bindDramaInfo(dramaInfo: DramaInfo?) {
        this.dramaInfo = dramaInfo
        urlCallback = null
        val info = this.dramaInfo
        if (info != null) {
            val coverView = findViewById<View>(Id.iv_cover)
            if (coverView.visibility != View.VISIBLE) {
                coverView.visibility = View.VISIBLE
            }
            ImageLoader.loadImage(
                context,
                findViewById<ImageView>(Id.iv_cover),
                info.coverImage
            )
        }
    }

    /**
     * Records the URL actually handed to the player on the episode as lastPlayEpisodeUrl, even
     * when it is null.
     */
    private fun playEpisodeUrl(url: String?) {
        dramaInfo?.lastPlayEpisodeUrl = url
        findViewById<DramaPlayVideoView>(Id.videoPlayView)?.playUrl(url)
    }

    fun seekTo(position: Int) {
        findViewById<DramaPlayVideoView>(Id.videoPlayView)?.seekTo(position)
    }

    /**
     * Replaces any player listener set by an earlier call, so events go only to the newest host
     * listener.
     */
    fun play(listener: DramaPlayListener?) {
        playing = true
        val pauseIcon = findViewById<View>(Id.iv_pause)
        if (pauseIcon.visibility == View.VISIBLE) {
            pauseIcon.visibility = View.GONE
        }

        findViewById<DramaPlayVideoView>(Id.videoPlayView)
            ?.setPlayListener(object : DramaPlayListener {
                override fun onError() {
                    // Clearing the cached URL makes the next startPlayback, such as the failure
                    // view's retry, request a new one instead of reusing it.
                    dramaInfo?.videoUrl = null
                    showCoverAndError()
                }

                override fun onPrepared(duration: Long) {
                    findViewById<CommonLoadingView>(Id.view_loading)?.hideLoading()
                    val coverView = findViewById<View>(Id.iv_cover)
                    if (coverView.visibility == View.VISIBLE) {
                        coverView.visibility = View.GONE
                    }
                    // When the host paused or released the page before the video was ready, the
                    // outer listener never hears onPrepared, so no seek or onVideoPlay follows.
                    if (!playing) {
                        pauseVideo()
                    } else {
                        listener?.onPrepared(duration)
                    }
                    findViewById<VideoSeekView>(Id.video_seek_bar)?.setDuration(duration)
                }

                override fun onInfo(status: Int) {
                    // Buffering start and seek-render start both show loading, only buffering end
                    // hides it, and other codes are ignored.
                    when (status) {
                        IMediaPlayer.MEDIA_INFO_BUFFERING_START -> findViewById<CommonLoadingView>(Id.view_loading)?.showLoading()
                        IMediaPlayer.MEDIA_INFO_BUFFERING_END -> findViewById<CommonLoadingView>(Id.view_loading)?.hideLoading()
                        IMediaPlayer.MEDIA_INFO_VIDEO_SEEK_RENDERING_START -> findViewById<CommonLoadingView>(Id.view_loading)?.showLoading()
                    }
                }

                override fun onCompletion() {
                    listener?.onCompletion()
                    findViewById<VideoSeekView>(Id.video_seek_bar)?.reset()
                }

                override fun onSeekComplete() {
                    listener?.onSeekComplete()
                    // Passes true when the pause icon is showing, matching the true sent from
                    // pause() and onPause.
                    findViewById<VideoSeekView>(Id.video_seek_bar)
                        ?.setPlayStatus(
                            findViewById<View>(Id.iv_pause).visibility == View.VISIBLE
                        )
                }

                override fun onResume() {
                    val pauseView = findViewById<View>(Id.iv_pause)
                    if (pauseView.visibility == View.VISIBLE) {
                        pauseView.visibility = View.GONE
                    }
                    listener?.onResume()
                    findViewById<VideoSeekView>(Id.video_seek_bar)?.updateSeekBarUi()
                }

                override fun onPause() {
                    val pauseView = findViewById<View>(Id.iv_pause)
                    if (pauseView.visibility != View.VISIBLE) {
                        pauseView.visibility = View.VISIBLE
                    }
                    listener?.onPause()
                    AnimationHelper.playScalePulse(
                        findViewById<ImageView>(Id.iv_pause),
                        250L,
                        0,
                        1.5f,
                        1.0f
                    )
                    findViewById<VideoSeekView>(Id.video_seek_bar)?.setPlayStatus(true)
                }
            })
    }

    /**
     * playing is set even when the user paused, so a later onPrepared will not pause the video on
     * the host's behalf.
     */
    fun resume() {
        playing = true
        if (userPaused) {
            return
        }
        val playVideoView = findViewById<DramaPlayVideoView>(Id.videoPlayView)
        // Does nothing unless the player is paused.
        if (playVideoView != null && playVideoView.isPaused()) {
            playVideoView.resume()
            findViewById<VideoSeekView>(Id.video_seek_bar)?.updateSeekBarUi()
        }
    }

    /**
     * Pauses only a video that is actually playing; playing = false also stops onPrepared from
     * reporting a video still loading.
     */
    fun pause() {
        playing = false
        pauseVideo()
        findViewById<VideoSeekView>(Id.video_seek_bar)?.setPlayStatus(true)
    }

    fun release() {
        stopPlayback()
    }

    /**
     * Loading and cover are shown before the URL is known; a null or empty videoUrl triggers a
     * request, otherwise the cached URL plays directly.
     */
    fun startPlayback() {
        findViewById<CommonLoadingView>(Id.view_loading)?.showLoading()
        val coverView = findViewById<View>(Id.iv_cover)
        if (coverView.visibility != View.VISIBLE) {
            coverView.visibility = View.VISIBLE
        }

        val info = dramaInfo ?: return
        val playUrl = info.videoUrl
        if (playUrl == null || playUrl.isEmpty()) {
            fetchPlayUrl()
        } else {
            playEpisodeUrl(playUrl)
        }
    }

    /**
     * The callback is stored before the request, so its answer can later be matched by identity;
     * without network the failure view shows at once and nothing is requested.
     */
    private fun fetchPlayUrl() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            val info = dramaInfo ?: return
            urlCallback = VideoUrlCallback(info, this)
            DramaApi.fetchPlayUrl(info, urlCallback)
        } else {
            showCoverAndError()
        }
    }

    private fun showCoverAndError() {
        // Hiding the cover uncovers the failure view for the retry tap.
        val coverView = findViewById<View>(Id.iv_cover)
        if (coverView.visibility == View.VISIBLE) {
            coverView.visibility = View.GONE
        }
        findViewById<CommonLoadingView>(Id.view_loading)?.showVideoFailView()
    }

    private fun pauseVideo() {
        val playVideoView = findViewById<DramaPlayVideoView>(Id.videoPlayView)
        // Checking isPlaying avoids pausing a player that is still preparing or already paused.
        if (playVideoView != null && playVideoView.isPlaying()) {
            playVideoView.pause()
        }
    }

    /**
     * Dropping urlCallback makes a late URL answer for this page be ignored; the cover is restored
     * so the page shows it when it next comes on screen.
     */
    private fun stopPlayback() {
        playing = false
        urlCallback = null
        val coverView = findViewById<View>(Id.iv_cover)
        if (coverView.visibility != View.VISIBLE) {
            coverView.visibility = View.VISIBLE
        }
        findViewById<CommonLoadingView>(Id.view_loading)?.hideLoading()
        findViewById<DramaPlayVideoView>(Id.videoPlayView)?.release()
    }

    /**
     * Putting the listener on the root layout too replaces this view's own tap handler there,
     * which turns off tap-to-pause.
     */
    override fun setOnClickListener(listener: View.OnClickListener?) {
        super.setOnClickListener(listener)
        findViewById<RelativeLayout>(Id.root_layout)
            .setOnClickListener(listener)
    }

    /**
     * A tap while the player is neither playing nor paused, for example during loading, changes
     * nothing.
     */
    override fun onClick(v: View) {
        if (v.id == Id.root_layout) {
            val playVideoView = findViewById<DramaPlayVideoView>(Id.videoPlayView)
            if (playVideoView != null) {
                if (playVideoView.isPlaying()) {
                    userPaused = true
                    playVideoView.pause()
                } else if (playVideoView.isPaused()) {
                    userPaused = false
                    playVideoView.resume()
                }
            }
        }
    }

    /**
     * Each instance serves one request; comparing itself against episodeView.urlCallback by
     * identity is what tells a current answer from a stale one.
     */
    class VideoUrlCallback(
        private val info: DramaInfo,
        private val episodeView: DramaEpisodeView
    ) : DramaCallbacks.DataCallback {
        /**
         * Caches the result on info so the next startPlayback reuses it. A null result is still
         * passed to the player. An answer for a page released or rebound meanwhile is not played.
         */
        override fun onSuccess(result: String?) {
            info.videoUrl = result
            if (episodeView.urlCallback === this) episodeView.playEpisodeUrl(result)
        }

        override fun onError(error: String?) {
            // A stale error is dropped, and the cached videoUrl is left unchanged in either case.
            if (episodeView.urlCallback === this) episodeView.findViewById<CommonLoadingView>(Id.view_loading)?.showVideoFailView()
        }
    }
}
