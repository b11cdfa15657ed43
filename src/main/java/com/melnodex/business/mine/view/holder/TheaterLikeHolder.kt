/*
 * Renders one row of the like tab with cover, title and an episode index line, and no
 * finished-status line. bindDrama runs the base bind, fills the views, and sets a click that logs
 * the tab title and opens DramaDetailActivity with source "5". onDramaUpdated refreshes both title
 * and index from the updated info, using the base class's mContext.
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

class TheaterLikeHolder(itemView: View, private val tabTitle: String) :
    BaseTheaterObserverHolder(itemView) {
    /**
     * The !! calls fail construction if R.layout.c2 lacks these ids.
     */
    private val coverImage = itemView.findViewById<ShapeableImageView>(R.id.fg)!!

    private val titleText = itemView.findViewById<TextView>(R.id.a6t)!!

    private val watchNumText = itemView.findViewById<TextView>(R.id.a78)!!

    private val indexText = itemView.findViewById<TextView>(R.id.a63)!!

    override fun bindDrama(context: Context, dramaInfo: DramaInfo) {
        super.bindDrama(context, dramaInfo)
        ImageLoader.load(context, coverImage, dramaInfo.coverImage, R.drawable.ar)

        titleText.text = dramaInfo.title

        // For example, index 3 is formatted as "3" into R.string.qm.
        indexText.text = context.getString(R.string.qm, dramaInfo.index.toString())
        itemView.click {
            Analytics.trackEvent("102004", tabTitle)
            DramaDetailActivity.startWithInfo(context, "5", dramaInfo)
        }
    }

    override fun onDramaUpdated(info: DramaInfo?) {
        // A null info clears the title, since TextView shows null text as empty, while the index
        // line below gets the text "null".
        titleText.text = info?.title
        indexText.text = mContext.getString(R.string.qm, info?.index.toString())
    }

    companion object{
        fun createHolder(layoutInflater: LayoutInflater, viewGroup: ViewGroup, tabTitle: String): BaseTheaterObserverHolder {
            return TheaterLikeHolder(
                layoutInflater.inflate(R.layout.c2, viewGroup, false),
                tabTitle
            )
        }
    }
}
