package com.melnodex.common.view.galleryrecyclerview

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Linear layout for a card gallery; the current card is the one nearest the centre.
 */
class GalleryLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    /** Adapter position of the child whose centre is nearest the list centre, or NO_POSITION. */
    fun getCurrentPosition(): Int {
        val horizontal = orientation == HORIZONTAL
        val center = if (horizontal) width / 2f else height / 2f
        var best = RecyclerView.NO_POSITION
        var bestDistance = Float.MAX_VALUE
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val childCenter = if (horizontal) (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
            else (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f
            if (abs(childCenter - center) < bestDistance) {
                bestDistance = abs(childCenter - center)
                best = getPosition(child)
            }
        }
        return best
    }
}
