/*
 * Binds one grid cell per episode of a single DramaInfo, so getItemCount is its total. Each
 * ItemHolder fixes its cover and cell height from coverWidth. bindItemHolder turns the position
 * into a 1-based episode number and works out whether the episode is locked (at or past
 * lockStartIndex) or playing (equal to index). It also checks VIP status and whether the ad-unlock
 * text applies, then toggles the cell's badges and backgrounds. A throttled click reports an
 * episode to the ToggleCallback with the ad-unlock flag and then logs an analytics event. For a
 * non-VIP past the lock, the episode is moved back to lockStartIndex.
 */
package com.melnodex.business.theater.adpter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.dramacontent.common.manager.DramaLockManager
import com.melnodex.business.image.ImageLoader
import com.melnodex.business.main.manager.FreeTimeManager
import com.melnodex.zhuiju.R
import com.google.android.material.imageview.ShapeableImageView
import unnamed.Analytics
import unnamed.AccountManager
import unnamed.ClickUtils
import unnamed.DramaCallbacks
import unnamed.ParamProvider
import unnamed.ResUtils
import unnamed.ToastHelper

class TheaterAllEpisodAdapter(private val context: Context, val dramaInfo: DramaInfo,
                              private val coverWidth: Int , private val listener: DramaCallbacks.ToggleCallback?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Caches each cell's child views once, and init also sets the cover and whole-cell heights
     * from coverWidth.
     */
    inner class ItemHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover: ShapeableImageView = itemView.findViewById(R.id.img_cover)
        val indexText: TextView = itemView.findViewById(R.id.tv_index)
        val watchingLayout: LinearLayout = itemView.findViewById(R.id.rl_watching_layout)
        val watchingIcon: ImageView = itemView.findViewById(R.id.iv_watching)
        val shadowView: View = itemView.findViewById(R.id.view_shadow)
        val middleLayout: RelativeLayout = itemView.findViewById(R.id.rl_middle_layout)
        val lockIcon: ImageView = itemView.findViewById(R.id.iv_lock)
        val freeTypeIcon: ImageView = itemView.findViewById(R.id.iv_free_type)
        val vipTypeIcon: ImageView = itemView.findViewById(R.id.iv_vip_type)
        val watchLockText: TextView = itemView.findViewById(R.id.tv_watch_lock)
        init {
            // 封面高度按 109:155 的比例计算
            val layoutParams = cover.layoutParams
            // This uses integer math: coverWidth 218 gives 33790 / 109 = 310, and coverWidth 100
            // gives 15500 / 109 = 142 after truncation.
            layoutParams.height = coverWidth * 155 / 109
            val params = itemView.layoutParams
            params.height = layoutParams.height
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        bindItemHolder(holder as ItemHolder, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = createItemHolder(parent, viewType)

    fun createItemHolder(viewGroup: ViewGroup, viewType: Int) =
        ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_theater_all_episod, viewGroup, false))

    fun bindItemHolder(viewHolder: ItemHolder, position: Int) {
        ImageLoader.loadImage(context, viewHolder.cover,
            dramaInfo.coverImage, R.drawable.bg_cover_placeholder)
        viewHolder.indexText.text = context.getString(R.string.episode_index, (position + 1).toString())

        // Example: with lockStartIndex 5, position 4 (episode 5) and every later one count as
        // locked, while episodes 1 to 4 do not.
        val isLockEpisod: Boolean = position + 1 >= dramaInfo.lockStartIndex
        // index is 1-based too, so index 3 marks position 2 as the playing cell.
        val playingEpisod: Boolean = dramaInfo.index == (position + 1)
        // VIP status is read once per bind; the click handler reads it again when the cell is
        // tapped.
        val isVip : Boolean = AccountManager.getInstance(context).isVip

        //解锁视频按钮  锁定剧集才显示 非VIP才显示 隐私协议同意后才显示  并且当前没有限免
        val watchAdToUnlockBtnShowing = (isLockEpisod && ParamProvider.isLoggedIn()
                && !isVip && !FreeTimeManager.getInstance().isRunning
                && !DramaLockManager.instance.hasReachedAdLimit(context))

        // An unlocked cell that isn't playing only hides the middle layout and shows the shadow.
        // The badge and background checks below run only for playing or locked cells.
        if (!playingEpisod && !isLockEpisod) {
            if (viewHolder.middleLayout.visibility == VISIBLE) {
                viewHolder.middleLayout.visibility = GONE
            }
            if (viewHolder.shadowView.visibility != View.VISIBLE) {
                viewHolder.shadowView.visibility = View.VISIBLE
            }
            ImageLoader.loadImageUrl(viewHolder.watchingIcon, "")
        } else {//playingEpisode   isLockEpisode
            // Each toggle reads the current visibility first, so a recycled holder is changed only
            // where its state differs. The VIP badge shows only for a VIP on a locked episode.
            if (isVip && isLockEpisod && !viewHolder.vipTypeIcon.isVisible) {
                viewHolder.vipTypeIcon.visibility = View.VISIBLE
            } else if (!(isVip && isLockEpisod) && viewHolder.vipTypeIcon.isVisible) {
                viewHolder.vipTypeIcon.visibility =  GONE
            }
            //middleLayout
            if (viewHolder.middleLayout.visibility != VISIBLE) {
                viewHolder.middleLayout.visibility = VISIBLE
            }
            //shadowView
            if ((isVip && !playingEpisod) && !viewHolder.shadowView.isVisible) {
                // The shadow shows only for a VIP on a locked cell that isn't playing; non-VIPs
                // and the playing cell have none.
                viewHolder.shadowView.visibility = VISIBLE
            } else if ((!isVip  || playingEpisod) && viewHolder.shadowView.isVisible) {
                viewHolder.shadowView.visibility = GONE
            }
            //非VIP 显示锁图标
            if (isLockEpisod && !isVip && !viewHolder.lockIcon.isVisible) {
                viewHolder.lockIcon.visibility = View.VISIBLE
            } else if ((!isLockEpisod || isVip) && viewHolder.lockIcon.isVisible) {
                viewHolder.lockIcon.visibility = GONE
            }

            // Beyond the lock, this also needs a login, no VIP, no running free time and
            // the ad limit not reached.
            if (watchAdToUnlockBtnShowing && !viewHolder.watchLockText.isVisible) {
                viewHolder.watchLockText.visibility = VISIBLE

            } else if (!watchAdToUnlockBtnShowing && viewHolder.watchLockText.isVisible) {
                viewHolder.watchLockText.visibility = GONE
            }

            // 锁定才能显示限免背景
            if (isLockEpisod && FreeTimeManager.getInstance().isRunning && !isVip && !viewHolder.freeTypeIcon.isVisible) {
                viewHolder.freeTypeIcon.visibility = VISIBLE
            } else if ((!isLockEpisod || isVip || !FreeTimeManager.getInstance().isRunning) && viewHolder.freeTypeIcon.isVisible) {
                viewHolder.freeTypeIcon.visibility = GONE
            }
            //正在播放且未锁定，或正在播放且为VIP时显示正在观看
            if ((playingEpisod && !isLockEpisod || playingEpisod && isVip) && !viewHolder.watchingLayout.isVisible) {
                viewHolder.watchingLayout.visibility = VISIBLE
            } else if ((!playingEpisod || isLockEpisod) && (!playingEpisod || !isVip) && viewHolder.watchingLayout.isVisible) {
                viewHolder.watchingLayout.visibility = GONE
            }


            //middleLayout
            if (playingEpisod) {
                // The playing cell gets the playing background and the watching icon. Any other
                // cell here is locked, and it has no background for a VIP and the normal one
                // otherwise.
                viewHolder.middleLayout.background = ResUtils.getDrawable(R.drawable.bg_episode_playing)
                ImageLoader.loadImageRes(viewHolder.watchingIcon, R.drawable.ic_watching)
            } else {
                if (isVip) {
                    viewHolder.middleLayout.background = null
                } else {
                    viewHolder.middleLayout.background = ResUtils.getDrawable(R.drawable.bg_episode_normal)
                }
                ImageLoader.loadImageUrl(viewHolder.watchingIcon, "")
            }
        }

        ClickUtils.throttleClick(viewHolder.itemView) {
            // Shadows the bound position with the 1-based episode number, which the checks below
            // may rewrite before it is reported.
            var position = position + 1

            // The check is a strict >, so when lockStartIndex is 5, a non-VIP tapping episode 5
            // passes unchanged. For a non-VIP, episode 8 shows a toast and stops during free time,
            // and otherwise becomes 5.
            if (position > dramaInfo.lockStartIndex && !AccountManager.getInstance(context).isVip) {
                if (FreeTimeManager.getInstance().isRunning) {//限免状态
                    ToastHelper.showLongToast(context.getString(R.string.free_time_lock_tip))
                    return@throttleClick
                } else {//非限免状态
                    position = dramaInfo.lockStartIndex
                }
            }

            // watchAdToUnlockBtnShowing is the value captured when the cell was bound. With a null
            // listener nothing is reported, but the event below still fires.
            listener?.onToggle(position, watchAdToUnlockBtnShowing)

            // A tap redirected to lockStartIndex always meets >= here, so it is logged as lock.
            Analytics.onEvent("104010", if(position >= dramaInfo.lockStartIndex) "lock" else "unlock")
        }
    }

    override fun getItemCount(): Int = dramaInfo.total
}
