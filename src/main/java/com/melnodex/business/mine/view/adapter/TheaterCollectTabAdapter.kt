/*
 * Feeds the drama list held by BaseTheaterObserverAdapter into a RecyclerView, creating a
 * TheaterCollectHolder for every row whatever the view type. Creation, binding and recycling each
 * go through a small helper. onViewRecycled drops the holder's observer, so a recycled holder is
 * detached before bindHolder hands it another drama.
 */
package com.melnodex.business.mine.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melnodex.business.mine.view.holder.TheaterCollectHolder
import com.melnodex.business.theater.adpter.BaseTheaterObserverAdapter
import com.melnodex.business.theater.view.holder.BaseTheaterObserverHolder

class TheaterCollectTabAdapter(private val context: Context, private val titleName: String) :
    BaseTheaterObserverAdapter<RecyclerView.ViewHolder>(context) {
    override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createHolder(group, i)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // The cast holds because createHolder only ever returns BaseTheaterObserverHolder
        // instances.
        bindHolder(holder as BaseTheaterObserverHolder, i)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        recycleHolder(holder as BaseTheaterObserverHolder)
    }

    override fun getItemCount(): Int {
        // The row count follows the base class list, so positions passed to bindHolder stay
        // between 0 and size minus 1, and an empty list shows no rows.
        return dramaInfos.size
    }

    fun createHolder(viewGroup: ViewGroup, type: Int): BaseTheaterObserverHolder {
        return TheaterCollectHolder.createHolder(LayoutInflater.from(context), viewGroup, titleName)
    }

    fun bindHolder(viewHolder: BaseTheaterObserverHolder, position: Int) {
        viewHolder.bindDrama(context, dramaInfos[position])
    }

    fun recycleHolder(holder: BaseTheaterObserverHolder) {
        holder.unregisterObserver()
    }
}
