/*
 * Binds each DramaInfo in the gallery to an item view. The cover image is loaded through
 * ImageLoader with a drawable resource passed along, then the title is set. The like count is
 * formatted by DramaConverter and placed into a string resource.
 */
package com.melnodex.common.view.dialog.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.image.ImageLoader
import com.melnodex.common.view.widget.RoundCornerRelativeLayout
import com.melnodex.zhuiju.R
import com.google.android.material.imageview.ShapeableImageView

import unnamed.DramaConverter

/**
 * @description 您可能喜欢 Adapter
 */
class YouLikeAdapter : BaseQuickAdapter<DramaInfo, BaseViewHolder>(R.layout.cj) {

    override fun convert(holder: BaseViewHolder, item: DramaInfo) {
        val ivCover = holder.getView<ShapeableImageView>(R.id.fg)
        val cover = holder.getView<RoundCornerRelativeLayout>(R.id.ld)
        val tvTitle = holder.getView<TextView>(R.id.a6t)
        val tvLikeNum = holder.getView<TextView>(R.id.a64)
        // 加载电视剧封面
        ImageLoader.loadImage(
            context, ivCover, item.coverImage, R.drawable.ar
        )
        // 更新标题和点赞数
        tvTitle.text = item.title
        // likeNum is formatted by DramaConverter.formatCount first, and that text is the argument
        // for the format string resource.
        tvLikeNum.text = context.getString(R.string.je, DramaConverter.formatCount(item.likeNum))
    }
}
