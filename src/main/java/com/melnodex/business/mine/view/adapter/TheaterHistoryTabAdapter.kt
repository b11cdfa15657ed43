/*
 * Feeds the base adapter's drama list into a RecyclerView, creating a TheaterHistoryHolder for
 * each row and ignoring the view type. The framework callbacks delegate to createHolder,
 * bindHolder and recycleHolder. The holder's observer is unregistered in onViewRecycled, before
 * the holder is rebound to another drama.
 */
package com.melnodex.business.mine.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melnodex.business.mine.view.holder.TheaterHistoryHolder
import com.melnodex.business.theater.adpter.BaseTheaterObserverAdapter
import com.melnodex.business.theater.view.holder.BaseTheaterObserverHolder

class TheaterHistoryTabAdapter(private val context: Context, private val titleName: String) :
    BaseTheaterObserverAdapter<RecyclerView.ViewHolder>(context) {
    override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createHolder(group, i)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // The downcast is sound because createHolder only ever returns BaseTheaterObserverHolder
        // instances.
        bindHolder(holder as BaseTheaterObserverHolder, i)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        recycleHolder(holder as BaseTheaterObserverHolder)
    }

    override fun getItemCount(): Int {
        // An empty dramaInfos gives zero rows. Otherwise every position bindHolder receives
        // indexes within that list.
        return dramaInfos.size
    }

    fun createHolder(viewGroup: ViewGroup, type: Int): BaseTheaterObserverHolder {
        return TheaterHistoryHolder.createHolder(LayoutInflater.from(context), viewGroup, titleName)
    }

    fun bindHolder(viewHolder: BaseTheaterObserverHolder, position: Int) {
        viewHolder.bindDrama(context, dramaInfos[position])
    }

    fun recycleHolder(holder: BaseTheaterObserverHolder) {
        holder.unregisterObserver()
    }
}
