/*
 * Wraps an inflated layout that holds a DramaPlayVideoView and drives it from a DramaInfo.
 * bindDramaInfo stores the info and installs a listener whose only active callback, onPrepared,
 * fires prePlayLoadCallback. play then asks the video view to play the info's last played episode
 * URL. All other methods find the video view by id on each call and forward to it, doing nothing
 * or giving 0 when it isn't found. Since the video view's release drops its listener,
 * bindDramaInfo must be called again after release before the load callback can fire.
 */
package com.melnodex.business.dramacontent.api.view

import android.content.Context
import android.widget.LinearLayout
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.zhuiju.R
import unnamed.DramaPlayListener
import unnamed.ResIds

/**
 *  预播放视图
 *
 */
class DramaPrePlayView (context: Context) :
    LinearLayout(context) {
    /**
     * Fired on each prepare of the inner player, which includes every loop restart when looping is
     * on.
     */
    interface PrePlayLoadCallback {
        fun onPrePlayLoad()
    }
    var dramaInfo : DramaInfo ?= null
    var prePlayLoadCallback: PrePlayLoadCallback ?= null
    init {
        // The forwarding methods below work only if this layout contains a DramaPlayVideoView with
        // the videoPlayView id.
        inflate(context, R.layout.k6,this)
    }


    fun bindDramaInfo(dramaInfo: DramaInfo?){
        this.dramaInfo = dramaInfo
        findViewById<DramaPlayVideoView>(ResIds.id.videoPlayView)?.setPlayListener( object :
            DramaPlayListener{
            override fun onError() {
            }

            override fun onPrepared(duration :Long) {
                prePlayLoadCallback?.onPrePlayLoad()
            }

            override fun onCompletion() {
            }

            override fun onSeekComplete() {
            }

            override fun onResume() {
            }

            override fun onPause() {
            }

            override fun onInfo(what : Int) {
            }

        })
    }


    fun setMute(isMute : Boolean){
        findViewById<DramaPlayVideoView>(ResIds.id.videoPlayView)?.setMute(isMute)
    }

    /**
     * The config is read at the next prepare and completion, so set it before play for it to apply
     * to the first run.
     */
    fun setPlayerConfig(playerConfig : DramaPlayVideoView.VideoPlayerConfig){
        findViewById<DramaPlayVideoView>(ResIds.id.videoPlayView)?.playerConfig = playerConfig
    }

    fun getCurrentPosition(): Int {
        return findViewById<DramaPlayVideoView>(ResIds.id.videoPlayView)?.getCurrentPosition() ?: 0
    }

    fun getDuration(): Long {
        return findViewById<DramaPlayVideoView>(ResIds.id.videoPlayView)?.getDuration() ?: 0
    }

    open fun play(){
        // Without a bound DramaInfo, play does nothing.
        dramaInfo?.let {
            findViewById<DramaPlayVideoView>(ResIds.id.videoPlayView)?.playUrl(it.getLastPlayEpisodeUrl())
        }
    }

    open fun pause(){
        findViewById<DramaPlayVideoView>(ResIds.id.videoPlayView)?.let {
            if (it.isPlaying()){
                it.pause()
            }
        }
    }


    open fun resume(){
        findViewById<DramaPlayVideoView>(ResIds.id.videoPlayView)?.let {
            if (it.isPaused()){
                it.resume()
            }
        }
    }


    open fun release(){
        findViewById<DramaPlayVideoView>(ResIds.id.videoPlayView)?.release()
    }
}
