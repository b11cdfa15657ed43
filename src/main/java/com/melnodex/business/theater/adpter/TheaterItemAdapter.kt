/*
 * Concrete theater adapter that maps each DramaItem's itemType to a holder: 1 to
 * TheaterHotCoverHolder, 2 to TheaterMultipleItemHolder, and anything else to
 * TheaterBigCoverHolder. Binding gives type 2 the whole item and every other type the row's first
 * drama; rows without a drama stay unbound. Holder cleanup is split in two. Detaching from the
 * window calls onRecycled, while actual recycling unregisters the holder's observer.
 */
package com.melnodex.business.theater.adpter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.melnodex.business.theater.view.holder.BaseTheaterObserverHolder
import com.melnodex.business.theater.view.holder.TheaterBigCoverHolder
import com.melnodex.business.theater.view.holder.TheaterHotCoverHolder
import com.melnodex.business.theater.view.holder.TheaterMultipleItemHolder

class TheaterItemAdapter(private val context: Context, private val jumpFrom : String, private val tabTitle : String)
    : BaseTheaterObserverAdapter<BaseTheaterObserverHolder>(context ){

    val layoutInflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    override fun onBindViewHolder(holder: BaseTheaterObserverHolder, position: Int) = bindHolder(holder, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseTheaterObserverHolder = createHolder(parent, viewType)

    override fun onViewDetachedFromWindow(holder: BaseTheaterObserverHolder) {
        detachHolder(holder)
    }

    override fun onViewRecycled(holder: BaseTheaterObserverHolder) = recycleHolder(holder)

    fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseTheaterObserverHolder {
        return when (viewType) {
            // Type 1 holders always get the fixed string "2" in place of jumpFrom.
            1 -> TheaterHotCoverHolder.create(layoutInflater, viewGroup, "2", tabTitle)
            2 -> TheaterMultipleItemHolder.create(layoutInflater, viewGroup, jumpFrom, tabTitle)
            else -> TheaterBigCoverHolder.create(layoutInflater, viewGroup, jumpFrom, tabTitle)
        }
    }

    fun bindHolder(holder: BaseTheaterObserverHolder, position: Int) {
        val dramaItem = items[position]
        when (dramaItem.itemType) {
            // Type 2 needs only a non-null list, not a non-empty one. Types 1 and others bind
            // nothing when the list is null or empty.
            1 -> if (dramaItem.dramaList != null) {
                dramaItem.dramaList?.getOrNull(0)?.let { holder.bindDrama(context, it) }
            }

            2 -> if (dramaItem.dramaList != null) {
                holder.bindItem(context, dramaItem)
            }

            else -> dramaItem.dramaList?.getOrNull(0)?.let { holder.bindDrama(context, it) }
        }
    }

    fun  recycleHolder (holder: BaseTheaterObserverHolder){
        holder.unregisterObserver()
    }

    fun  detachHolder (holder: BaseTheaterObserverHolder){
        holder.onRecycled()
    }

    /**
     * Item types come straight from the data, so createHolder and bindHolder switch on the same
     * value.
     */
    override fun getItemViewType(position: Int) = items[position].itemType

    override fun getItemCount(): Int = items.size
}
