/*
 * Lets callers attach a ViewPager page-change listener by passing lambdas for only the events they
 * care about. The extension wraps the three callbacks in a private listener that forwards each
 * ViewPager event, with its arguments unchanged, to the matching lambda. Any callback left out
 * falls back to a shared no-op object.
 */
package com.melnodex.business.ktx

import androidx.viewpager.widget.ViewPager

typealias PageScrolled = (position: Int, positionOffset: Float, positionOffsetPixels: Int) -> Unit
typealias PageSelected = (position: Int) -> Unit
typealias PageStateChanged = (state: Int) -> Unit

/**
 * Each call adds a new listener, so calling it twice makes both listeners receive every event.
 */
fun ViewPager.addOnPageChangeListener(
    pageScrolled: PageScrolled = NoOpPageScrolled,
    pageSelected: PageSelected = NoOpPageSelected,
    pageStateChanged: PageStateChanged = NoOpPageStateChanged
) {
    addOnPageChangeListener(
        ViewPagerPageChangeListener(pageScrolled, pageSelected, pageStateChanged)
    )
}

private class ViewPagerPageChangeListener(
    private val scrolled: PageScrolled,
    private val selected: PageSelected,
    private val stateChanged: PageStateChanged
) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
        stateChanged.invoke(state)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        scrolled.invoke(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        selected.invoke(position)
    }
}
