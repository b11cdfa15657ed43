/*
 * Binds one ranked drama row per DramaInfo item inside the library's convert callback: a cover
 * image with a placeholder drawable, the rank number, the title, the description, a formatted like
 * count and an episode-count label whose wording depends on whether the drama is finished. Tapping
 * the row opens the drama detail screen with the source code "9".
 */
package com.melnodex.business.theater.adpter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.image.ImageLoader
import com.melnodex.business.theater.view.activity.DramaDetailActivity
import com.melnodex.zhuiju.R
import unnamed.ClickUtils
import unnamed.DramaConverter

class TheaterRankAdapter(context: Context) : BaseQuickTheaterAdapter(context, R.layout.c8) {

    override fun convert(holder: BaseViewHolder, item: DramaInfo) {
        ImageLoader.load(context, holder.getView<ImageView>(R.id.fg), item.coverImage, R.drawable.ar)
        holder.getView<TextView>(R.id.a6l).text = item.rank.toString()
        holder.getView<TextView>(R.id.a6t).text = item.title
        holder.getView<TextView>(R.id.a5f).text = item.desc
        holder.getView<TextView>(R.id.a64).text = context.getString(R.string.je, DramaConverter.formatCount(item.likeNum))
        // A finished drama (status equal to STATUS_DRAMA_FINISHED) uses string e2, and any other
        // status uses e3; both get the total count as text.
        val totalStr =
            if (item.status == DramaInfo.STATUS_DRAMA_FINISHED) context.getString(R.string.e2, item.total.toString()) else context.getString(R.string.e3, item.total.toString())
        holder.getView<TextView>(R.id.a5c).text = totalStr

        // The click handler is set again on every bind, so a recycled row opens the drama it
        // currently shows and not the one it showed earlier.
        ClickUtils.throttleClick(holder.itemView) {
            DramaDetailActivity.startWithInfo(context, "9", item)
        }
    }
}
