/*
 * Keeps a BaseQuickAdapter of DramaInfo rows in step with drama changes posted on LiveDataBus. It
 * subscribes only when it is built with a ComponentActivity, so other contexts receive no events.
 * onChanged passes each event to handleEvent, which reacts only to code 20 whose content is a
 * DramaInfo. updateDrama then merges that drama into the first row that shares its id.
 */
package com.melnodex.business.theater.adpter

import android.content.Context
import androidx.activity.ComponentActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.livedatabus.LiveDataBus
import com.melnodex.business.livedatabus.LiveEvent
import com.melnodex.business.livedatabus.LiveNotifyObserver

abstract class BaseQuickTheaterAdapter(mContext: Context, layoutResId: Int)
    : BaseQuickAdapter<DramaInfo, BaseViewHolder>(layoutResId), LiveNotifyObserver {

    init {
        if (mContext is ComponentActivity) {
            LiveDataBus.observe(mContext, this)
        }
    }

    fun setItems(list: List<DramaInfo>) = setList(list)

    override fun onChanged(event: LiveEvent?) {
        handleEvent(event)
    }

    open fun handleEvent(event: LiveEvent?) {
        if (event?.code == 20) {
            val drama = event.content as? DramaInfo
            updateDrama(drama)
        }
    }

    protected open fun updateDrama(drama: DramaInfo?) {
        if (drama != null) {
            var need = false
            for (item in data) {
                if (item.id == drama.id) {
                    need = true
                    if (item != drama) {
                        item.updateInfoByObserver(drama)
                    }
                    break
                }
            }
            // A matching id triggers a full refresh even when the row already equalled the event
            // and nothing was merged.
            if (need) {
                notifyDataSetChanged()
            }
        }

    }

}
