/*
 * Binds each SignItemBean to one cell of the sign grid, choosing the cell's width and background
 * from its position and sign state. Position 6 is the seventh cell, which SignDialog's layout
 * manager spans over two columns, so it is wider and has its own backgrounds. The lower label
 * shows a claimed text for signed items and the day number otherwise.
 */
package com.melnodex.business.sign.view.adapter

import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnodex.business.sign.bean.SignItemBean
import com.melnodex.zhuiju.R
import unnamed.DensityUtils

class SignAdapter : BaseQuickAdapter<SignItemBean, BaseViewHolder>(R.layout.ch
  ) {
    protected override fun convert(helper:  BaseViewHolder, item: SignItemBean) {

        val rlDay = helper.getView<RelativeLayout>(R.id.l5)

        //根据签到状态设置样式
        if (helper.adapterPosition == 6) {
            // Reassigning layoutParams after the width change makes the view lay out again: 126dp
            // here, 62dp for ordinary cells.
            var params = rlDay.layoutParams
            if (params != null) {
                params.width = DensityUtils.dp2px(126)
            }
            rlDay.layoutParams = params
            // Signed cells get the claimed background and are dimmed to 0.6 alpha; unsigned cells
            // only change background.
            if (item.isSign()) {
                rlDay.setBackgroundResource(R.drawable.ji)
                rlDay.alpha=0.6f
            } else {
                rlDay.setBackgroundResource(R.drawable.jh)
            }

        } else {
            var params = rlDay.layoutParams
            if (params != null) {
                params.width = DensityUtils.dp2px(62)
            }

            rlDay.layoutParams = params

            if (item.isSign()) {
                rlDay.setBackgroundResource(R.drawable.jl)
                rlDay.alpha=0.6f
            } else {
                rlDay.setBackgroundResource(R.drawable.jk)
            }
        }


        //时长
        helper.getView<TextView>(R.id.a6r).text = item.fre_time_str +""
        //时间

        helper.getView<TextView>(R.id.a5d).text = if (item.isSign()) "已领取" else "第" + item.day + "天"
    }
}
