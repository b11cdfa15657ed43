/*
 * RecyclerView holder for theater drama items that listens on LiveDataBus. bindDrama stores the
 * context and drama, then registers the holder as a forever observer, so unregisterObserver is
 * what stops delivery. bindItem only stores a DramaItem and registers nothing. Every event goes to
 * handleEvent. For code 20 it merges the broadcast DramaInfo into the bound one when the ids
 * match, then calls onDramaUpdated for subclasses.
 */
package com.melnodex.business.theater.view.holder

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.livedatabus.LiveDataBus
import com.melnodex.business.livedatabus.LiveEvent
import com.melnodex.business.livedatabus.LiveNotifyObserver
import com.melnodex.business.main.bean.DramaItem

abstract class BaseTheaterObserverHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
    LiveNotifyObserver {

    protected lateinit var mContext: Context
    protected lateinit var mDramaInfo: DramaInfo
    protected lateinit var dramaItem: DramaItem

    override fun onChanged(event: LiveEvent?) {
        handleEvent(event)
    }

    open fun bindDrama(context: Context, dramaInfo: DramaInfo) {
        this.mContext = context
        this.mDramaInfo = dramaInfo
        LiveDataBus.observeForever(this)
    }

    open fun bindItem(context: Context, dramaItem: DramaItem) {
        this.mContext = context
        this.dramaItem = dramaItem
    }

    open fun unregisterObserver() {
        LiveDataBus.removeObserver(this)
    }

    open fun handleEvent(event: LiveEvent?) {
        // 20：剧集信息更新
        if (event?.code == 20) {
            val targetInfo = event.content as? DramaInfo
            // mDramaInfo must already be set by bindDrama, since reading the lateinit field
            // earlier throws. Content of another type or another drama's id is ignored.
            if (targetInfo?.id == mDramaInfo.id) {
                mDramaInfo.updateInfoByObserver(targetInfo)
                onDramaUpdated(mDramaInfo)
            }
        }
    }

    /**
     * 剧集信息被其他地方更新了
     */
    protected open fun onDramaUpdated(newInfo: DramaInfo?) {
    }

    open fun onRecycled() {
    }
}
