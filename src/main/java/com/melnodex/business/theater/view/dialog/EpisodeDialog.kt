/*
 * Builds a bottom sheet that lists a drama's episodes in a three-column RecyclerView. initView
 * sizes the sheet from the screen width. It fills in the title and a total line whose string
 * depends on whether the drama is finished. It computes a cell width that matches the gaps added
 * by itemDecoration. The adapter's toggle callback is wrapped so the dialog dismisses before the
 * outer listener runs, and the list is scrolled to the drama's current episode in a posted task.
 * When dramaInfo is null, only the exposure event is tracked.
 */
package com.melnodex.business.theater.view.dialog

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnodex.business.common.view.dialog.BaseDialog
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.theater.adpter.TheaterAllEpisodAdapter
import com.melnodex.zhuiju.R
import unnamed.Analytics
import unnamed.DensityUtils
import unnamed.DramaCallbacks
import unnamed.ScreenUtils
import unnamed.ViewIds.Id

/**
 * A bottom dialog listing all episodes in a three-column grid. Picking an episode closes the
 * dialog before position and directWatchAd are forwarded to listener.
 */
class EpisodeDialog(context: Context,private var dramaInfo: DramaInfo?,private val listener: DramaCallbacks.ToggleCallback?) : BaseDialog(context) {

    /**
     * Created in initView, and only when dramaInfo is present.
     */
    private var adapter:TheaterAllEpisodAdapter? =null

    override fun initView() {
        val rootView = findViewById<LinearLayout>(Id.root_layout)
        val layoutParams: ViewGroup.LayoutParams? = rootView?.layoutParams
        if (layoutParams != null) {
            // Height keeps a 500:375 ratio to screen width; a 1080 px wide screen gives 1080 * 500
            // / 375 = 1440 px.
            layoutParams.height = ScreenUtils.getScreenWidth(getContext()) *500/375
        }
        dramaInfo?.let {
            var title:String = it.getTitle() ?: ""
            // Titles of 8 or more characters keep the first 8 plus "...", so "ABCDEFGHIJ" becomes
            // "ABCDEFGH...", and a null title shows as empty.
            if (title.length >= 8){
                title = title.subSequence(0,8).toString() + "..."
            }
            
            findViewById<TextView>(Id.tv_drama_name)?.apply {
                this.setText(title)
            }
            // Finished dramas use string e2 and all others e3, both formatted with the total
            // count.
            if(it.status == DramaInfo.STATUS_DRAMA_FINISHED){
                findViewById<TextView>(Id.tv_drama_total_episod)?.apply {
                    this.setText(this@EpisodeDialog.context.getString(R.string.e2,it.getTotal().toString()))
                }
            }else{
                findViewById<TextView>(Id.tv_drama_total_episod)?.apply {
                    this.setText(this@EpisodeDialog.context.getString(R.string.e3,it.getTotal().toString()))
                }
            }

            // The cell width below subtracts 15 dp of padding on each side and two 9 dp column
            // gaps, then divides by 3. If dp2px(15) is 45 and dp2px(9) is 27 on a 1080 px screen,
            // (1080 - 90 - 54) / 3 = 312 px.
            val manager = GridLayoutManager(context,3)
            
            //每个条目的宽度，一行3个
            val width = (ScreenUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(15) * 2 - DensityUtils.dp2px(9) * 2)/3

            adapter = TheaterAllEpisodAdapter(context,it,width,object :DramaCallbacks.ToggleCallback {
                override fun onToggle(
                    position: Int,
                    directWatchAd: Boolean
                ) {
                    // Dismisses first, then forwards position and directWatchAd unchanged.
                    dismiss()
                    listener?.onToggle(position, directWatchAd)
                }
            })
            findViewById<RecyclerView>(Id.recyclerView)?.apply {
                this.addItemDecoration(itemDecoration)
            }

            findViewById<RecyclerView>(Id.recyclerView)?.layoutManager = manager
            findViewById<RecyclerView>(Id.recyclerView)?.adapter = adapter
            findViewById<RecyclerView>(Id.recyclerView)?.post {
                // getIndex is treated as 1-based: index 5 of 20 episodes scrolls to adapter
                // position 4, and out-of-range values skip the scroll.
                if (it.getIndex() in 1..it.getTotal()) {
                    findViewById<RecyclerView>(Id.recyclerView)?.scrollToPosition(it.getIndex() - 1)
                }
            }

            findViewById<ImageView>(Id.iv_arrow).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    dismiss()
                }
            })

        }

        Analytics.trackExpose("104010")
    }

    private var itemDecoration: RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            val childAdapterPosition = parent.getChildAdapterPosition(view)
            // Columns 0 and 1 of each row get a 9 dp right gap and column 2 none, which gives the
            // two gaps that the cell width already subtracts; every cell also gets a 9 dp bottom
            // gap.
            if (childAdapterPosition % 3 < 2) {
                outRect.right = DensityUtils.dp2px(9)
            }
            outRect.bottom = DensityUtils.dp2px(9)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.b9
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT

    }

    override fun isAnimationEnabled(): Boolean {
        return true
    }

    /**
     * Anchors the sheet to the bottom, and isAnimationEnabled turns on the base dialog's
     * animation.
     */
    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }
}
