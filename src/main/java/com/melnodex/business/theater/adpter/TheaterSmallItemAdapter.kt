/*
 * Binds small drama cards from dramaInfos, each showing a cover, a title and a formatted watch
 * count, and sends analytics events. A tap opens the detail screen with the source "3" and the tab
 * title, then reports one event carrying the tab title and one click event. A display event is
 * sent when a card is bound, but only once per drama id for each adapter instance; the reportedIds
 * list tracks which ids were already reported.
 */
package com.melnodex.business.theater.adpter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnodex.business.image.ImageLoader
import com.melnodex.business.theater.view.activity.DramaDetailActivity
import com.melnodex.zhuiju.R
import com.google.android.material.imageview.ShapeableImageView
import unnamed.Analytics
import unnamed.ClickUtils
import unnamed.DramaConverter

class TheaterSmallItemAdapter(private val context: Context, private val jumpFrom: String, private val tabTitle: String) :
    BaseTheaterObserverAdapter<RecyclerView.ViewHolder>(context) {

    /**
     * 保存已经上报的ID
     */
    private val reportedIds = ArrayList<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createItemHolder is the only place holders are made.
        bindItem(holder as ItemHolder, position)
    }

    /**
     * 创建条目布局
     */
    fun createItemHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself; parent is
        // passed only so the layout params resolve.
        val itemView = LayoutInflater.from(context).inflate(R.layout.c_, parent, false)
        return ItemHolder(itemView)
    }

    /**
     * 数据绑定
     */
    fun bindItem(item: ItemHolder, position: Int) {
        val info = dramaInfos[position]
        ImageLoader.load(context, item.coverImage, info.coverImage, R.drawable.ar)
        item.titleView.text = info.title
        item.watchNumView.text = context.getString(R.string.jf, DramaConverter.formatCount(info.watchNum))
        // The listener is replaced on each bind, so it captures the info for the current position.
        ClickUtils.throttleClick(item.itemView) {
            DramaDetailActivity.startWithCategory(context, "3", tabTitle, info)
            Analytics.reportEvent("100002", tabTitle)
            //点击上报
            Analytics.reportEvent("100013")
        }
        //展示上报
        if(!TextUtils.isEmpty(info.id) && !reportedIds.contains(info.id)){
            // This runs only for a non-empty id that is not yet in reportedIds. Recording the id
            // afterwards means scrolling back to the same drama does not report it again. The list
            // grows by one entry for each distinct id and is searched linearly.
            Analytics.reportOnce("100002", tabTitle)
            // The !! cannot throw here, because TextUtils.isEmpty returned false, which rules out
            // null.
            reportedIds.add(info.id!!)
        }
    }

    override fun getItemCount(): Int {
        return dramaInfos.size
    }

    /**
     * Looks up the three views once per holder, so binding does not have to search the view tree.
     */
    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverImage: ShapeableImageView = itemView.findViewById(R.id.fg)
        val titleView: TextView = itemView.findViewById(R.id.a6t)
        val watchNumView: TextView = itemView.findViewById(R.id.a78)
    }
}
