/*
 * Builds one DramaInfo per episode from the series info, shows them in a vertical paging
 * RecyclerView, and plays whichever page gets selected. The control path runs from init through
 * initViews to scrollToEpisode. That scrolls and posts selectPage, whose onPageSelected sets
 * currentEpisode and itemView, attaches a PlaybackListener and starts playback, possibly gated by
 * the host callback. PlaybackListener forwards player events for currentEpisode to the
 * DramaViewCallback and advances to the next page on completion, while onPageRelease releases the
 * page being left. currentEpisode, itemView and hasStarted are shared by the pager listener,
 * PlaybackListener and the public DramaView methods.
 */
package com.melnodex.business.dramacontent.api.view

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.melnodex.business.dramacontent.api.view.adapter.DramaDetailRecycleAdapter
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.common.view.widget.customviewpager.CustomRecyclerView
import com.melnodex.common.view.widget.customviewpager.OnViewPagerListener
import com.melnodex.common.view.widget.customviewpager.ViewPagerLayoutManager
import com.melnodex.zhuiju.R
import unnamed.DebugLog
import unnamed.DramaPlayListener
import unnamed.DramaView
import unnamed.DramaViewCallback
import unnamed.DramaViewParams
import unnamed.ViewIds

/**
 * List positions are zero-based and episode indexes are one-based, so everywhere here position =
 * index - 1; for example, episode 3 lives at position 2.
 */
class ApiDramaDetailWidget(context: Context?, detailConfig: DramaViewParams) : RelativeLayout(context), DramaView {

    /**
     * Series-level info from the params; its index names the opening episode, init may rewrite it,
     * and it is given the built episode list.
     */
    private val seriesInfo: DramaInfo
    private var adapter: DramaDetailRecycleAdapter? = null
    private var layoutManager: ViewPagerLayoutManager? = null
    /**
     * Episode of the selected page, set in init for the opening episode and again in
     * onPageSelected; PlaybackListener reads it when each event arrives.
     */
    private var currentEpisode: DramaInfo? = null
    /**
     * Passed unchanged to seekTo on the first prepare of the opening episode; a value of 0 or less
     * means no seek.
     */
    private var startPosition: Int = 0
    /**
     * Page view of the selected page and the only one that play, pause, refresh and onDestroy act
     * on.
     */
    private var itemView: DramaEpisodeView? = null
    private var hasStarted: Boolean = false
    private val dramaInfoList = mutableListOf<DramaInfo>()
    private var playbackCallback: DramaViewCallback? = null

    /**
     * A new instance is attached on every page selection; each handler reads widget.currentEpisode
     * at event time rather than an episode captured when it was made.
     */
    class PlaybackListener(private val widget: ApiDramaDetailWidget) : DramaPlayListener {
        override fun onPrepared(duration: Long) {
            val episode = widget.currentEpisode
            if (episode != null) {
                // Seek to the start position only once, on the episode the series was opened at
                if (widget.startPosition > 0) {
                    if (episode.index == widget.seriesInfo.index) {
                        // The player reports onPrepared each time a video becomes ready. Without this
                        // flag, every replay or re-selection of the opening episode would jump
                        // back to the saved position.
                        if (!widget.hasStarted) {
                            widget.hasStarted = true
                            widget.itemView?.seekTo(widget.startPosition)
                        }
                    }
                }
                // Stores duration / 1000, truncated. For example, 95400 gives 95.
                episode.videoDuration = duration / 1000
                widget.playbackCallback?.onVideoPlay(episode)
            }
        }

        override fun onError() = Unit

        override fun onInfo(what: Int) = Unit

        /**
         * Advances only while index < total: with total 10, episode 9 scrolls to episode 10
         * (position 9), and episode 10 just reports completion.
         */
        override fun onCompletion() {
            val episode = widget.currentEpisode
            if (episode != null) {
                widget.playbackCallback?.onVideoCompletion(episode)
                if (episode.index < widget.seriesInfo.total) {
                    widget.scrollToEpisode(episode.index + 1)
                }
            }
        }

        override fun onSeekComplete() {
            widget.playbackCallback?.onSeekTo()
        }

        override fun onResume() {
            val episode = widget.currentEpisode
            if (episode != null) {
                widget.playbackCallback?.onVideoContinue(episode)
            }
        }

        override fun onPause() {
            val episode = widget.currentEpisode
            if (episode != null) {
                widget.playbackCallback?.onVideoPause(episode)
            }
        }
    }

    /**
     * With total 0 or less no episodes are built, currentEpisode stays null and the pager opens
     * empty with no initial scroll.
     */
    init {
        playbackCallback = detailConfig.callback
        seriesInfo = detailConfig.dramaInfo
        startPosition = detailConfig.startPosition
        val total = seriesInfo.total
        if (total > 0) {
            // An opening episode outside 1..total (e.g. 0 for a drama never watched) opens episode 1.
            if (seriesInfo.index !in 1..total) seriesInfo.index = 1
            // Only the opening episode receives lastPlayEpisodeUrl as its videoUrl, so it can
            // start without a URL request; every other episode fetches its URL when first played.
            for (index in 0 until total) {
                val episode = DramaInfo().apply {
                    sourceFrom = seriesInfo.sourceFrom
                    id = seriesInfo.id
                    this.index = index + 1
                    title = seriesInfo.title
                    type = seriesInfo.type
                    coverImage = seriesInfo.coverImage
                    desc = seriesInfo.desc
                    status = seriesInfo.status
                }
                dramaInfoList.add(episode)
                if (episode.index == seriesInfo.index) {
                    episode.videoUrl = seriesInfo.lastPlayEpisodeUrl
                    currentEpisode = episode
                }
            }
        }
        // The series info now holds this same mutable list instance, not a copy.
        seriesInfo.dramaInfoList = dramaInfoList
        initViews()
    }

    private fun initViews() {
        // Inflation must come first, because the adapter and every later findViewById look up
        // views from this layout.
        inflate(context, R.layout.ec, this)
        adapter = DramaDetailRecycleAdapter(
            context,
            dramaInfoList,
            findViewById(ViewIds.Id.custom_recycler_view)
        )
        layoutManager = ViewPagerLayoutManager(context, RecyclerView.VERTICAL, false).apply {
            setOnViewPagerListener(object : OnViewPagerListener {
                override fun onPageRelease(pos: Int) {
                    DebugLog.debugUnchecked("ApiDramaDetailWidget", "onPageRelease = $pos")
                    stopEpisode(pos)
                }

                override fun onPageSelected(pos: Int) {
                    DebugLog.debugUnchecked("ApiDramaDetailWidget", "onPageSelected = $pos")
                    // Assumes the pager only selects positions inside dramaInfoList, which has
                    // exactly total entries.
                    currentEpisode = dramaInfoList[pos]
                    itemView = findItemView(pos)
                    // play only marks the page as wanted and attaches the listener; loading the
                    // video happens in startPlayback.
                    itemView?.play(PlaybackListener(this@ApiDramaDetailWidget))
                    val callback = playbackCallback
                    if (callback != null) {
                        // When play is blocked, playback starts only if onRewardCheck runs the
                        // lambda. In both branches onPageChange is reported, but in the
                        // unblocked branch it comes before the start.
                        if (callback.shouldBlockPlay(currentEpisode)) {
                            callback.onRewardCheck({ startPlayback() }, currentEpisode)
                            callback.onPageChange(currentEpisode)
                        } else {
                            callback.onPageChange(currentEpisode)
                            startPlayback()
                        }
                    } else {
                        startPlayback()
                    }
                }

                override fun onPageScrolled(pos: Int) {
                }

                // Uses itemView as it is when called, so a deferred call from onRewardCheck starts
                // whatever page is selected at that moment.
                private fun startPlayback() {
                    itemView?.startPlayback()
                }
            })
        }

        val recyclerView = findViewById<CustomRecyclerView>(ViewIds.Id.custom_recycler_view)
        recyclerView?.layoutManager = layoutManager

        recyclerView?.setAdapter(adapter)

        // Brings the opening episode chosen in init on screen and, through the posted selectPage,
        // starts it.
        val episode = currentEpisode
        if (episode != null) {
            scrollToEpisode(episode.index)
        }
    }

    /**
     * onVideoOver is sent only when a page view exists at that position, and it reports
     * currentEpisode, not the episode stored at that position.
     */
    private fun stopEpisode(position: Int) {
        val episodeView = findItemView(position)
        if (episodeView != null) {
            episodeView.release()
            val episode = currentEpisode
            if (episode != null) {
                playbackCallback?.onVideoOver(episode)
            }
        }
    }

    /**
     * Releases the current page first and then moves; selectPage is posted so it runs after the
     * scroll has laid out the target page. An index below 1 only stops the current page.
     */
    private fun scrollToEpisode(index: Int) {
        val episode = currentEpisode
        if (episode != null) {
            stopEpisode(episode.index - 1)
        }
        if (index >= 1) {
            val position = index - 1
            findViewById<CustomRecyclerView>(ViewIds.Id.custom_recycler_view)?.scrollToPosition(position)
            findViewById<CustomRecyclerView>(ViewIds.Id.custom_recycler_view)?.post {
                layoutManager?.selectPage(position)
            }
        }
    }

    /**
     * Returns null when the adapter has no view bound at that position or the view is not a
     * DramaEpisodeView.
     */
    private fun findItemView(position: Int): DramaEpisodeView? {
        val view = adapter?.getItemViewAt(position)
        return view as? DramaEpisodeView
    }

    override fun getView(): View = this

    override fun play() {
        itemView?.resume()
    }

    override fun pause() {
        itemView?.pause()
    }

    /**
     * Clearing playbackCallback makes any later player events report nothing to the host.
     */
    override fun onDestroy() {
        itemView?.release()
        currentEpisode?.let {
            playbackCallback?.onVideoOver(it)
        }
        itemView = null
        playbackCallback = null
    }

    override fun refresh() {
        itemView?.syncSeekBar()
    }

    override fun getCurrentDramaIndex(): Int {
        // Reports 1 when no episode is current, for example when total was 0.
        return currentEpisode?.index ?: 1
    }

    override fun setCurrentDramaIndex(index: Int) {
        // Re-selecting the episode already shown is a no-op, so its playback is not stopped and
        // restarted.
        if (currentEpisode?.index == index) {
            return
        }
        scrollToEpisode(index)
    }
}
