/*
 * Mid-roll dialog ad template with a fixed size of 315dp by 558dp and no horizontal margin.
 */
package com.melnodex.business.ad.view.renderview

import android.content.Context
import android.util.AttributeSet
import com.melnodex.zhuiju.R
import unnamed.DensityUtils

/**
 * 中插弹窗
 */
class InterstitialDialogAdMaterialView : BaseAdMaterialView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun getFixedHeight(): Int = DensityUtils.dp2px(558)

    /**
     * Nonzero, so the screen-width fallback never applies and wide media takes its height from
     * this width.
     */
    override fun getFixedWidth(): Int = DensityUtils.dp2px(315)

    override fun getHorizontalMargin(): Int = 0

    override fun getLayoutId(): Int = R.layout.bw
}
