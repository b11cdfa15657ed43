/*
 * Shows the base adapter's drama list in a RecyclerView, creating a TheaterLikeHolder for every
 * row regardless of view type and passing it the tab title. Binding hands the holder the drama at
 * its position. Recycling unregisters the holder's observer, so a reused holder is detached before
 * it receives its next drama.
 */
package com.melnodex.business.mine.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melnodex.business.mine.view.holder.TheaterLikeHolder
import com.melnodex.business.theater.adpter.BaseTheaterObserverAdapter
import com.melnodex.business.theater.view.holder.BaseTheaterObserverHolder

class TheaterLikeTabAdapter(private val context: Context, private val titleName: String) : BaseTheaterObserverAdapter<RecyclerView.ViewHolder>(context) {

    override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createHolder(group, i)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // Every holder here comes from createHolder, so this cast does not fail.
        bindHolder(holder as BaseTheaterObserverHolder, i)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        recycleHolder(holder as BaseTheaterObserverHolder)
    }

    override fun getItemCount(): Int {
        // The row count comes straight from the base class list. Zero items means no rows, and the
        // positions passed to bindHolder index that same list.
        return dramaInfos.size
    }

    fun createHolder(viewGroup: ViewGroup, type: Int): BaseTheaterObserverHolder {
        return TheaterLikeHolder.createHolder(LayoutInflater.from(context), viewGroup, titleName)
    }

    fun bindHolder(viewHolder: BaseTheaterObserverHolder, position: Int) {
        viewHolder.bindDrama(context, dramaInfos[position])
    }

    fun recycleHolder(holder: BaseTheaterObserverHolder) {
        holder.unregisterObserver()
    }
}
