/*
 * A list-row holder that lays out one item's dramas as a nested three-column grid. The create
 * factory inflates the row, and the init block wires a 3-span GridLayoutManager, a
 * TheaterSmallItemAdapter carrying jumpFrom and tabTitle, and the spacing decoration onto the
 * inner RecyclerView. Each bindItem runs the base binding and then hands the item's dramaList to
 * that same adapter.
 */
package com.melnodex.business.theater.view.holder

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnodex.business.main.bean.DramaItem
import com.melnodex.business.theater.adpter.TheaterSmallItemAdapter
import com.melnodex.zhuiju.R
import unnamed.DensityUtils

/**
 * 描述：剧场：多部剧集一排三个样式
 */
class TheaterMultipleItemHolder(itemView: View, private val jumpFrom: String, private val tabTitle: String) :
    BaseTheaterObserverHolder(itemView) {
    // Fixed spacing to the right of and below every cell
    private val itemDecoration: RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // The offsets apply to every cell, including the last column and the last row, so the
            // grid always ends with 9dp of space on the right and 14dp below.
            outRect.right = DensityUtils.dp2px(9)
            outRect.bottom = DensityUtils.dp2px(14)
        }
    }
    private val rv: RecyclerView
    private val adapter: TheaterSmallItemAdapter
    override fun bindItem(context: Context, dramaItem: DramaItem) {
        super.bindItem(context, dramaItem)
        // The adapter is built once per holder, so each bind replaces its list rather than
        // creating a new adapter.
        adapter.setDramaInfos(dramaItem.dramaList)
    }

    companion object {
        fun create(layoutInflater: LayoutInflater, viewGroup: ViewGroup, jumpFrom: String, tabTitle: String): BaseTheaterObserverHolder {
            val itemView = layoutInflater.inflate(R.layout.br, viewGroup, false)
            return TheaterMultipleItemHolder(itemView, jumpFrom, tabTitle)
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so itemDecoration is already set when this
     * block runs; placing the block above that property would pass null to addItemDecoration.
     */
    init {
        rv = itemView.findViewById(R.id.kw)
        val manager: RecyclerView.LayoutManager = GridLayoutManager(itemView.context, 3)
        adapter = TheaterSmallItemAdapter(itemView.context, jumpFrom, tabTitle)
        rv.layoutManager = manager
        rv.adapter = adapter
        rv.addItemDecoration(itemDecoration)
    }
}
