/*
 * Shows like and collect buttons with counts for a DramaInfo and toggles them on tap. A caller
 * stores the drama and source with bind, may pick an entry with setSelectIndex, and then calls
 * refresh to paint icons and counts; nothing from the data is drawn before that. A tap first
 * checks login. It then flips the state on the DramaInfo, reports it and adjusts the local count.
 * Turning a state on plays a one-shot SVGA over the hidden icon. Last, an analytics event is
 * tracked, and its code depends on whether sourceFrom is "detail".
 */
package com.melnodex.business.theater.view.container

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.zhuiju.R
import com.svga.svgaplayer.SVGAImageView
import com.svga.svgaplayer.SVGACallback
import unnamed.Analytics
import unnamed.DramaConverter
import unnamed.DramaEventReporter
import unnamed.PageNavigator
import unnamed.ParamProvider
import unnamed.SvgaLoader
import unnamed.ToastHelper
import unnamed.ViewIds.Id

/**
 * Listens to its own two icons, and the single onClick dispatches on the view id.
 */
class CollectAndLikeView(context: Context,attr: AttributeSet?):LinearLayout(context,attr), View.OnClickListener {
    /**
     * Null until bind; every click handler and both update methods do nothing while it is null.
     */
    private var dramaInfo: DramaInfo? = null;
    private var sourceFrom :String ?= null;
    /**
     * Index passed to the per-index like calls, while collect state is not indexed. Stays 1 until
     * setSelectIndex is called.
     */
    private var selectIndex:Int = 1;

    init {
        initView(context);
    }

    private fun initView(context: Context){
        inflate(context, R.layout.ak,this)
        findViewById<ImageView>(Id.iv_like).setOnClickListener(this)
        findViewById<ImageView>(Id.iv_collect).setOnClickListener(this)
        // One loop per animation, so each tap plays the effect once before the callback restores
        // the static icon.
        findViewById<SVGAImageView>(Id.iv_like_svga).loops = 1
        findViewById<SVGAImageView>(Id.iv_collect_svga).loops = 1

    }

    /**
     * Only stores the values; call refresh afterwards to show them.
     */
    fun bind(info: DramaInfo,sourceFrom:String){
        this.dramaInfo = info
        this.sourceFrom = sourceFrom

    }

    /**
     * Does not redraw; a later refresh shows the like state and count for the new index.
     */
    fun setSelectIndex(selectIndex:Int) {
        this.selectIndex = selectIndex
    }

    fun refresh() {
        updateCollectState()
        updateLikeState()
    }


    override fun onClick(v: View?) {
        when(v?.id){
            Id.iv_like -> {

                // Without a login, only the dialog is shown. Nothing is toggled, counted
                // or reported.
                if (!ParamProvider.isLoggedIn()) {
                    PageNavigator.showDefaultDialog(context)
                    return
                }

                dramaInfo?.let {
                    // The new state is computed and written before the report, so reportLikeEvent
                    // is given the already toggled DramaInfo.
                    var like = !it.isLike(selectIndex)
                    it.setLike(selectIndex,like)
                    DramaEventReporter.reportLikeEvent(it, selectIndex)
                    if (like) {
                        it.likeNumAddOne(selectIndex)
                        // Hides the static icon while the animation plays in its place; onFinished
                        // makes it visible again with the liked image.
                        findViewById<ImageView>(Id.iv_like)?.apply {
                            if (visibility == VISIBLE){
                                visibility = GONE
                            }
                        }
                        SvgaLoader.load(findViewById<SVGAImageView>(Id.iv_like_svga),"svga/theater_like.svga",object:SVGACallback{
                            override fun onFinished() {
                                findViewById<ImageView>(Id.iv_like)?.apply {
                                    if (visibility != VISIBLE){
                                        visibility = VISIBLE
                                    }
                                }

                                if (like) {
                                    findViewById<ImageView>(Id.iv_like)?.setImageResource(R.drawable.l1)
                                }else{
                                    findViewById<ImageView>(Id.iv_like)?.setImageResource(R.drawable.l2)
                                }
                            }

                            override fun onStep(step: Int, progress: Double) {

                            }

                            override fun onRepeat() {

                            }

                        })


                    }else{
                        // Unliking skips the animation and sets the unliked image at once.
                        it.likeNumReduceOne(selectIndex)
                        findViewById<ImageView>(Id.iv_like)?.setImageResource(R.drawable.l2)
                    }
                    // For example, sourceFrom "detail" gives 104006, and any other value,
                    // including null, gives 106005.
                    val eventCode = if (sourceFrom == "detail") "104006" else "106005"
                    Analytics.trackEvent(eventCode, if (like) "like" else "cancel")

                    // The count is written here directly rather than through updateLikeState, so
                    // the icon image is left to the animation callback or the unlike branch.
                    findViewById<TextView>(Id.tv_like_num)?.apply {
                        this.setText(DramaConverter.formatCount(it.getLikeNum(selectIndex)))
                    }

                }
            }
            Id.iv_collect -> {
                if (!ParamProvider.isLoggedIn()) {
                    PageNavigator.showDefaultDialog(context)
                    return
                }
                dramaInfo?.let {
                    // Collect state is one flag per drama, unlike like, which is kept per
                    // selectIndex.
                    it.isCollect = !it.isCollect
                    DramaEventReporter.reportCollectEvent(it)
                    if (it.isCollect){
                        // As with like, the static icon is hidden during the animation and shown
                        // again in onFinished, which reads isCollect at that moment to pick the
                        // image.
                        findViewById<ImageView>(Id.iv_collect)?.apply {
                            if (visibility == VISIBLE){
                                visibility = GONE
                            }
                        }
                        SvgaLoader.load(findViewById<SVGAImageView>(Id.iv_collect_svga),"svga/theater_coll.svga",object:SVGACallback{
                            override fun onFinished() {
                                findViewById<ImageView>(Id.iv_collect)?.apply {
                                    if (visibility != VISIBLE){
                                        visibility = VISIBLE
                                    }
                                }

                                if (it.isCollect) {
                                    findViewById<ImageView>(Id.iv_collect)?.setImageResource(R.drawable.ke)
                                }else{
                                    findViewById<ImageView>(Id.iv_collect)?.setImageResource(R.drawable.kf)
                                }
                            }

                            override fun onStep(step: Int, progress: Double) {

                            }

                            override fun onRepeat() {

                            }

                        })

                        // The count must change before updateCollectState below, which redraws
                        // both the icon and the number from the DramaInfo.
                        ToastHelper.showLongToastRes(R.string.e0)
                        it.collectNumAddOne()
                    }else{
                        ToastHelper.showLongToastRes(R.string.dz)
                        it.collectNumReduceOne()
                    }
                    // Sets the icon even while it is hidden for the animation, so the matching
                    // image is already in place when it reappears.
                    updateCollectState()
                    // Same source split as like: "detail" gives 104007 and anything else 106006,
                    // with the label "follow" or "cancel".
                    var eventCode = if (sourceFrom == "detail") "104007" else "106006"
                    Analytics.trackEvent(eventCode, if (it.isCollect) "follow" else "cancel")

                }
            }
        }
    }

    /**
     * Paints the like icon (l1 when liked at selectIndex, l2 otherwise) and the formatted like
     * count for that index.
     */
    private fun updateLikeState() {
        dramaInfo?.let {
            if (it.isLike(selectIndex)){
                findViewById<ImageView>(Id.iv_like)?.setImageResource(R.drawable.l1)
            }else{
                findViewById<ImageView>(Id.iv_like)?.setImageResource(R.drawable.l2)
            }

            findViewById<TextView>(Id.tv_like_num)?.apply {
                this.setText(DramaConverter.formatCount(it.getLikeNum(selectIndex)))
            }
        }
    }

    /**
     * Same as updateLikeState, but for the drama-wide collect flag (ke or kf) and collect count.
     */
    private fun updateCollectState() {
        dramaInfo?.let {
            if (it.isCollect){
                findViewById<ImageView>(Id.iv_collect)?.setImageResource(R.drawable.ke)
            }else{
                findViewById<ImageView>(Id.iv_collect)?.setImageResource(R.drawable.kf)
            }
            findViewById<TextView>(Id.tv_collect_num)?.apply {
                this.setText(DramaConverter.formatCount(it.getCollectNum()))
            }
        }
    }


}
