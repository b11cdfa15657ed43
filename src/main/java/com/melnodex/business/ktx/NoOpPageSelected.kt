/*
 * Default page-selected callback that ignores the selected position.
 */
package com.melnodex.business.ktx

object NoOpPageSelected : (Int) -> Unit {
    override fun invoke(position: Int) {
    }
}
