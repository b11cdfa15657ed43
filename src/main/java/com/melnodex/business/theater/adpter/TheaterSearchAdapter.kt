/*
 * Shows search results from the inherited dramaInfos list, with one TheaterSearchHolder per entry.
 * Each RecyclerView callback passes its work to a public helper. Creation builds a holder tagged
 * with the source "10", binding hands the drama at the position to that holder, and recycling
 * unregisters the holder's observer when the view leaves use. The casts assume every holder came
 * from createSearchHolder.
 */
package com.melnodex.business.theater.adpter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melnodex.business.theater.view.holder.TheaterSearchHolder

class TheaterSearchAdapter(private val context: Context) : BaseTheaterObserverAdapter<RecyclerView.ViewHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is ignored, so every row uses the same holder type.
        return createSearchHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The position must be within dramaInfos, whose size getItemCount reports.
        bindSearchHolder(holder as TheaterSearchHolder, position)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        recycleSearchHolder(holder as TheaterSearchHolder)
    }

    /**
     * 创建Holder
     */
    fun createSearchHolder(parent: ViewGroup, viewType: Int): TheaterSearchHolder {
        val inflater = LayoutInflater.from(context)
        return TheaterSearchHolder.create(inflater, parent, "10")
    }

    /**
     * 绑定数据
     */
    fun bindSearchHolder(viewHolder: TheaterSearchHolder, position: Int) {
        val item = dramaInfos[position]
        viewHolder.bindDrama(context, item)
    }

    /**
     * 回收资源
     */
    fun recycleSearchHolder(holder: TheaterSearchHolder) {
        // Unregistering here keeps an off-screen holder from reacting to updates meant for the
        // drama it showed before.
        holder.unregisterObserver()
    }

    override fun getItemCount(): Int {
        return dramaInfos.size
    }
}
