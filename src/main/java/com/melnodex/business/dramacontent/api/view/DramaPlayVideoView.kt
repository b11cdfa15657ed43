/*
 * Hosts one IjkMediaPlayerWrapper inside a FrameLayout and forwards its callbacks to a
 * DramaPlayListener. playUrl tears down any previous player, builds a fresh wrapper, registers
 * this view for all five player callbacks, adds the wrapper as the only child and starts playback;
 * release undoes this and drops the listener. pause, resume and seekTo first check the wrapper's
 * state, so they do nothing from states that don't fit. playerConfig is read when the player is
 * prepared (mute) and when playback completes (looping). isInPlayErrorState is set on any error
 * and cleared by each playUrl, and it keeps a completion after a failure from being reported or
 * looped.
 */
package com.melnodex.business.dramacontent.api.view

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.FrameLayout
import com.melnodex.business.ijk.ijkplayer.IjkMediaPlayerWrapper
import tv.danmaku.ijk.media.player.IMediaPlayer
import java.io.Serializable
import unnamed.DramaPlayListener
import unnamed.DebugLog

class DramaPlayVideoView constructor(private val mContext: Context, attrs: AttributeSet? = null) : FrameLayout(mContext, attrs),
    IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener {

    /**
     * Passed unchanged to every wrapper that playUrl creates.
     */
    private val playerType = 1
    /**
     * Read lazily: mute is applied in onPrepared and looping is checked in onCompletion, so a
     * change takes effect at the next prepare or completion.
     */
    var playerConfig: VideoPlayerConfig? = null
    private var player: IjkMediaPlayerWrapper? = null
    private var listener: DramaPlayListener? = null
    /**
     * Kept so that a looping completion can replay the same URL.
     */
    private var currentUrl: String? = null
    private var isInPlayErrorState = false

    data class VideoPlayerConfig(var isMute: Boolean = false,var isLooping: Boolean = false) :Serializable


    fun setPlayListener( listener: DramaPlayListener) {
        this.listener = listener
    }

    fun playUrl(url: String?) {
        // A null or empty URL returns early and leaves the current player and URL untouched.
        if (TextUtils.isEmpty(url)) return
        currentUrl = url
        isInPlayErrorState = false
        // The old player is released and its view removed before the new one is added, so at most
        // one wrapper is ever a child.
        player?.release()
        removeAllViews()
        player = IjkMediaPlayerWrapper(mContext, playerType)
        player?.setOnPreparedListener(this)
        player?.setOnCompletionListener(this)
        player?.setOnErrorListener(this)
        player?.setOnSeekCompleteListener(this)
        player?.setOnInfoListener(this)
        // The wrapper itself is the rendering view; onPrepared later fires on this instance.
        addView(player)

        // A parse or start failure is reported to the listener as an error, like a player error.
        try {
            val uri = Uri.parse(url)
            player?.setVideoURI(uri)
            player?.start()
        } catch (e: Exception) {
            e.printStackTrace()
            isInPlayErrorState = true
            listener?.onError()
        }

    }

    fun setMute(isMute: Boolean) {
        if (isMute) player?.setVolume(0f, 0f)
        else player?.setVolume(100f, 100f)
    }


    fun isPlaying(): Boolean {
        // Gives false when there is no player.
        return player?.isPlaying == true
    }

    fun isPaused(): Boolean {
        // With no player the state falls back to STATE_IDLE, so this gives false.
        return getCurrentState() == IjkMediaPlayerWrapper.STATE_PAUSED
    }

    fun resume() {
        // onResume is reported only when a pause is really lifted; calls from any other state do
        // nothing and notify nothing.
        if (player != null && isPaused()) {
            player?.start()
            listener?.onResume()
        }
    }

    fun pause() {
        if (player != null && isPlaying()) {
            player?.pause()
            listener?.onPause()
        }
    }

    /**
     * The listener is dropped too, so after a release, setPlayListener must be called again before
     * callbacks arrive.
     */
    fun release() {
        // A second release does nothing, because player is already null.
        if (player != null) {
            player?.release()
            removeAllViews()
            player = null
            listener = null
        }
    }


    /**
     * Seeks are silently ignored unless the player is playing or paused.
     */
    fun seekTo(progress: Int) {
        val currentState = getCurrentState()
        if (currentState != IjkMediaPlayerWrapper.STATE_PLAYING && currentState != IjkMediaPlayerWrapper.STATE_PAUSED) return
        player?.seekTo(progress)
    }


    fun getDuration(): Long {
        // Gives 0 before any playUrl or after release.
        return player?.videoDuration ?: 0
    }

    fun getCurrentPosition(): Int {
        return player?.currentPosition ?: 0
    }

    private fun getCurrentState(): Int {
        return player?.currentState ?: IjkMediaPlayerWrapper.STATE_IDLE
    }

    override fun onSeekComplete(iMediaPlayer: IMediaPlayer) {
        DebugLog.debug("DramaPlayVideoView", "onSeekComplete")
        listener?.onSeekComplete()
    }

    override fun onCompletion(iMediaPlayer: IMediaPlayer) {
        DebugLog.debug("DramaPlayVideoView", "onCompletion isInPlayErrorState = $isInPlayErrorState")
        // After an error, completion is neither reported nor looped.
        if (!isInPlayErrorState) {
            listener?.onCompletion()
            if (playerConfig?.isLooping == true) {
                // Looping builds a whole new wrapper through playUrl rather than seeking to 0, so
                // onPrepared and the mute setting run again on every loop.
                playUrl(currentUrl)
            }
        }
    }

    override fun onError(iMediaPlayer: IMediaPlayer, what: Int, extra: Int): Boolean {
        DebugLog.debug("DramaPlayVideoView", "onError what = $what,extra = $extra")
        isInPlayErrorState = true
        listener?.onError()
        // Returns false, so the error counts as unhandled; a completion that may follow is
        // filtered by the flag set above.
        return false
    }

    override fun onPrepared(iMediaPlayer: IMediaPlayer) {
        DebugLog.debug("DramaPlayVideoView", "onPrepared")
        // Applied on every prepare, so each new wrapper, including loop restarts, gets the
        // configured mute state.
        playerConfig?.let { setMute(it.isMute) }
        listener?.onPrepared(getDuration())
    }

    override fun onInfo(iMediaPlayer: IMediaPlayer, what: Int, extra: Int): Boolean {
        // Only what is forwarded; extra is dropped.
        listener?.onInfo(what)
        return false
    }


}
