package com.melnodex.common.view.widget.customviewpager

/**
 * Page events of [ViewPagerLayoutManager]; positions are adapter positions.
 */
interface OnViewPagerListener {
    /** The page left the screen. */
    fun onPageRelease(pos: Int)

    /** The page settled as the current one, or was selected with selectPage. */
    fun onPageSelected(pos: Int)

    /** The list scrolled while the page was the first visible one. */
    fun onPageScrolled(pos: Int)
}
