/*
 * Default page-scrolled callback that ignores every scroll update.
 */
package com.melnodex.business.ktx

object NoOpPageScrolled : (Int, Float, Int) -> Unit {
    override fun invoke(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }
}
