/*
 * Base RecyclerView adapter that holds DramaItem rows and a separate flat DramaInfo list, and
 * patches both from drama events on LiveDataBus. Construction calls register, which subscribes
 * only for a ComponentActivity owner. unregister removes the subscription, and register can
 * subscribe again afterwards. handleEvent reacts to code 20 with DramaInfo content, and
 * updateDrama merges it into the first matching drama of each list. setItems and setDramaInfos
 * replace their list completely, treat null as empty, and then refresh every row.
 */
package com.melnodex.business.theater.adpter

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.livedatabus.LiveDataBus
import com.melnodex.business.livedatabus.LiveEvent
import com.melnodex.business.livedatabus.LiveNotifyObserver
import com.melnodex.business.main.bean.DramaItem

abstract class BaseTheaterObserverAdapter<VH: RecyclerView.ViewHolder>(private val ownerContext: Context) : RecyclerView.Adapter<VH>(), LiveNotifyObserver {

    protected val items: MutableList<DramaItem> = mutableListOf()
    protected val dramaInfos: MutableList<DramaInfo> = mutableListOf()

    init {
        register()
    }

    override fun onChanged(event: LiveEvent?) {
        handleEvent(event)
    }

    /** Subscribes (again, after unregister) for the life of the owning activity. */
    fun register() {
        if (ownerContext is ComponentActivity) LiveDataBus.observe(ownerContext, this)
    }

    /**
     * Removes the subscription made by register.
     */
    fun unregister() {
        LiveDataBus.removeObserver(this)
    }

    open fun handleEvent(event: LiveEvent?) {
        if (event?.code == 20) {
            val drama = event.content as? DramaInfo
            updateDrama(drama)
        }
    }

    protected open fun updateDrama(drama: DramaInfo?) {
        if (drama != null) {
            for (item in items) {
                // Rows of type 2 are skipped. For every other row only the first drama is
                // compared, and the search stops after the first merge.
                if (item.itemType == 2) {
                    continue
                }
                val first = item.dramaList?.getOrNull(0)
                if (first != null && first.id == drama.id && first != drama) {
                    first.updateInfoByObserver(drama)
                    break
                }
            }

            // The flat list is searched even when a row already merged, because the first loop
            // only breaks.
            for (info in dramaInfos) {
                if (info.id == drama.id && info != drama) {
                    info.updateInfoByObserver(drama)
                    return
                }
            }
        }

    }

    fun setItems(newData: List<DramaItem>?) {
        items.clear()
        newData?.let {
            items.addAll(it)
        }
        notifyDataSetChanged()
    }

    fun setDramaInfos(newData: List<DramaInfo>?) {
        dramaInfos.clear()
        newData?.let {
            dramaInfos.addAll(it)
        }
        notifyDataSetChanged()
    }

}
