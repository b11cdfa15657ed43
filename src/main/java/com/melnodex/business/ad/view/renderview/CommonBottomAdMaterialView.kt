/*
 * Bottom ad template with no fixed width and no margin, so media is sized against the full screen
 * width, with a fixed height of 210dp.
 */
package com.melnodex.business.ad.view.renderview

import android.content.Context
import android.util.AttributeSet
import com.melnodex.zhuiju.R
import unnamed.DensityUtils

class CommonBottomAdMaterialView : BaseAdMaterialView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    )
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Media that is not wider than tall fills this height and takes its width from its aspect
     * ratio.
     */
    override fun getFixedHeight(): Int = DensityUtils.dp2px(210)

    override fun getHorizontalMargin(): Int = 0

    override fun getFixedWidth(): Int = 0

    override fun getLayoutId(): Int = R.layout.ag
}
