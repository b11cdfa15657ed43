/*
 * Binds rows for a top-rank list in the same way as the plain rank row, except that the rank is
 * drawn as a background badge rather than as text and no description is shown. Tapping a row opens
 * the drama detail screen with the source "9".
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

class TheaterTopRankAdapter(context: Context) : BaseQuickTheaterAdapter(context, R.layout.ci) {

    override fun convert(holder: BaseViewHolder, item: DramaInfo) {
        ImageLoader.load(context, holder.getView<ImageView>(R.id.fg), item.coverImage, R.drawable.ar)

        // Rank 2 maps to mp and rank 3 maps to mo; rank 1 and every other value, including ranks
        // above 3, fall back to mn.
        val bgRes = when (item.rank) {
            2 -> R.drawable.mp
            3 -> R.drawable.mo
            else -> R.drawable.mn
        }
        // The text is cleared so that only the badge drawable shows the rank.
        holder.getView<TextView>(R.id.a6l).text = ""
        holder.getView<TextView>(R.id.a6l).setBackgroundResource(bgRes)
        holder.getView<TextView>(R.id.a6t).text = item.title
        holder.getView<TextView>(R.id.a64).text = context.getString(R.string.je, DramaConverter.formatCount(item.likeNum))
        // Finished dramas use string e2 and all others use e3, each formatted with the total.
        val totalStr =
            if (item.status == DramaInfo.STATUS_DRAMA_FINISHED) context.getString(R.string.e2, item.total.toString()) else context.getString(R.string.e3, item.total.toString())
        holder.getView<TextView>(R.id.a5c).text = totalStr

        // This is rebound every time so that a recycled row captures its current item.
        ClickUtils.throttleClick(holder.itemView) {
            DramaDetailActivity.startWithInfo(context, "9", item)
        }
    }
}
