/*
 * Renders one row of the collect tab: cover, title, a total-episode line whose wording depends on
 * whether the drama is finished, and the current episode index. bindDrama fills all of these after
 * the base bind and installs a click that logs an event with the tab title before opening
 * DramaDetailActivity. onDramaUpdated later refreshes only the episode index, using the base
 * class's mContext.
 */
package com.melnodex.business.mine.view.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.image.ImageLoader
import com.melnodex.business.theater.view.activity.DramaDetailActivity
import com.melnodex.business.theater.view.holder.BaseTheaterObserverHolder
import com.melnodex.zhuiju.R
import com.google.android.material.imageview.ShapeableImageView
import unnamed.Analytics
import unnamed.click

class TheaterCollectHolder(itemView: View, private val tabTitle: String) :
    BaseTheaterObserverHolder(itemView) {
    /**
     * Each !! makes construction fail at once if R.layout.c0 lacks the view id.
     */
    private val coverImage = itemView.findViewById<ShapeableImageView>(R.id.fg)!!
    private val titleText = itemView.findViewById<TextView>(R.id.a6t)!!
    private val progressText = itemView.findViewById<TextView>(R.id.a76)!!
    private val finishDesText = itemView.findViewById<TextView>(R.id.a5z)!!

    override fun bindDrama(context: Context, dramaInfo: DramaInfo) {
        super.bindDrama(context, dramaInfo)
        // 加载封面
        ImageLoader.load(context, coverImage, dramaInfo.coverImage, R.drawable.ar)

        titleText.text = dramaInfo.title

        // 追剧状态
        if (dramaInfo.status == DramaInfo.STATUS_DRAMA_FINISHED) {
            finishDesText.text = context.getString(R.string.di, dramaInfo.total.toString())
        } else {
            finishDesText.text = context.getString(R.string.dj, dramaInfo.total.toString())
        }
        progressText.text = context.getString(R.string.ql, dramaInfo.index.toString())
        itemView.click {
            Analytics.trackEvent("102004", tabTitle)
            DramaDetailActivity.startWithInfo(context, "4", dramaInfo)
        }
    }

    override fun onDramaUpdated(info: DramaInfo?) {
        // A null info formats the text "null", because info?.index.toString() calls toString on
        // null.
        progressText.text = mContext.getString(R.string.ql, info?.index.toString())
    }

    companion object{
        fun createHolder(layoutInflater: LayoutInflater, viewGroup: ViewGroup,tabTitle: String): BaseTheaterObserverHolder {
            return TheaterCollectHolder(
                layoutInflater.inflate(R.layout.c0, viewGroup, false),
                tabTitle
            )
        }
    }
}
