/*
 * Binds one drama to a cover card showing its cover image, title and formatted watch count. Each
 * bind registers a throttled click that opens the detail screen with category "3" and reports a
 * click. The first bind of each non-empty id in a holder also reports an exposure.
 */
package com.melnodex.business.theater.view.holder

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.image.ImageLoader
import com.melnodex.business.theater.view.activity.DramaDetailActivity
import com.melnodex.zhuiju.R
import com.google.android.material.imageview.ShapeableImageView
import unnamed.Analytics
import unnamed.ClickUtils
import unnamed.DramaConverter

class TheaterNormalCoverHolder(itemView: View) : BaseTheaterObserverHolder(itemView) {
    private val coverView: ShapeableImageView = itemView.findViewById(R.id.fg)
    private val titleView: TextView = itemView.findViewById(R.id.a6t)
    private val watchCountView: TextView = itemView.findViewById(R.id.a78)
    /**
     * Ids already exposed by this holder instance; the list lives as long as the holder, so the
     * once-only rule holds per holder, not across holders.
     */
    private val watchedIds = ArrayList<String?>()
    override fun bindDrama(context: Context, dramaInfo: DramaInfo) {
        super.bindDrama(context, dramaInfo)
        ImageLoader.load(context, coverView, dramaInfo.coverImage, R.drawable.ar)
        titleView.text = dramaInfo.title
        watchCountView.text = context.getString(R.string.jf, DramaConverter.formatCount(dramaInfo.watchNum))
        // The listener is re-registered on every bind so the lambda captures the drama currently
        // shown, not one from an earlier bind.
        ClickUtils.throttleClick(itemView) {
            DramaDetailActivity.startWithCategory(context, "3", dramaInfo.title, dramaInfo)
            Analytics.reportClick("100002", dramaInfo.title)
        }
        // Exposure is reported only once per drama id
        if (!TextUtils.isEmpty(dramaInfo.id)) {
            // A null or empty id skips this block, so such dramas never report an exposure.
            if (!watchedIds.contains(dramaInfo.id)) {
                Analytics.reportExpose("100002", dramaInfo.title)
                watchedIds.add(dramaInfo.id)
            }
        }
    }
}
