/*
 * Shows a dialog with a horizontal, snapping gallery of DramaInfo items. The constructor copies
 * the given list into a companion list, and initView binds that list to YouLikeAdapter. When a
 * scroll settles on a snapped item, selectedDrama is updated; after binding, it starts as the
 * first item. The play row opens DramaDetailActivity for selectedDrama with the string "15" when
 * one is set. Both the play row and the close icon dismiss the dialog.
 */
package com.melnodex.common.view.dialog

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.melnodex.business.common.view.dialog.BaseDialog
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.theater.view.activity.DramaDetailActivity
import com.melnodex.common.view.dialog.adapter.YouLikeAdapter
import com.melnodex.common.view.galleryrecyclerview.GalleryLayoutManager
import com.melnodex.common.view.galleryrecyclerview.GalleryRecyclerView
import com.melnodex.zhuiju.R

import unnamed.ViewIds
import unnamed.clickWithTrigger

/**
 * @Summary: 您可能喜欢
 */
class YouLikeDialog(context: Context, dramas: List<DramaInfo>) : BaseDialog(context) {

    companion object {
        /**
         * Held in the companion, so every dialog instance shares this list; each new dialog
         * refills it, and initView shows whatever it holds at that moment.
         */
        private val likedDramas = arrayListOf<DramaInfo>()
    }

    private val adapter: YouLikeAdapter by lazy { YouLikeAdapter() }
    /**
     * The drama the play row opens; it is null until initView binds a non-empty list or a scroll
     * settles on an in-range position.
     */
    private var selectedDrama: DramaInfo? = null

    init {
        // Clearing first keeps items from an earlier dialog out of the shared list; an empty
        // dramas list leaves it empty.
        likedDramas.clear()
        likedDramas.addAll(dramas)
    }

    override fun initView() {
        // PagerSnapHelper makes each fling settle with a single item snapped into place.
        val snapHelper = PagerSnapHelper()
        val galleryLayoutManager = GalleryLayoutManager(context, RecyclerView.HORIZONTAL, false)
        snapHelper.attachToRecyclerView(findViewById<GalleryRecyclerView>(ViewIds.Id.recyclerView))
        findViewById<GalleryRecyclerView>(ViewIds.Id.recyclerView)?.apply {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // The selection is read only once scrolling stops, so positions passed during
                    // a fling never change selectedDrama.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (recyclerView.childCount > 0) {
                            val centerView = snapHelper.findSnapView(recyclerView.layoutManager)
                            if (centerView != null) {
                                // The position comes from the gallery layout manager; the snap
                                // view check only confirms that some item is snapped.
                                val position = galleryLayoutManager.getCurrentPosition()
                                // The range check stops an out-of-range lookup; with 5 items, only
                                // positions 0 to 4 are accepted.
                                if (position in 0..<this@YouLikeDialog.adapter.itemCount) {
                                    selectedDrama = this@YouLikeDialog.adapter.getItem(position)
                                }
                            }
                        }
                    }
                }
            })
        }


        findViewById<GalleryRecyclerView>(ViewIds.Id.recyclerView)?.layoutManager = galleryLayoutManager
        findViewById<GalleryRecyclerView>(ViewIds.Id.recyclerView)?.adapter = adapter

        findViewById<ImageView>(ViewIds.Id.iv_close)?.clickWithTrigger {
            dismiss()
        }

        findViewById<LinearLayout>(ViewIds.Id.ll_can_video)?.clickWithTrigger {
            // With no selection, the click opens nothing but still dismisses the dialog.
            if (selectedDrama != null) {
                DramaDetailActivity.startWithInfo(
                    context, "15", selectedDrama // 您可能喜欢
                )
            }
            dismiss()
        }

        // With an empty shared list, nothing is bound here and selectedDrama keeps whatever value
        // it already had.
        if (likedDramas.size > 0) { // 更新数据
            adapter.setList(likedDramas)
            if (adapter.itemCount > 0) {
                // The first item is preselected so that tapping play without scrolling opens it.
                selectedDrama = adapter.getItem(0)
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun getLayoutId(): Int {
        return R.layout.bn
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * Both this and isCancelable report false, so the dialog is not reported as closing on outside
     * touches or cancel.
     */
    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun isCancelable(): Boolean {
        return false
    }

    /**
     * Dim amount of 0.7 for the content behind the dialog.
     */
    override fun getDimAmount(): Float {
        return 0.7f
    }
}
