/*
 * Default scroll-state callback that ignores every state change.
 */
package com.melnodex.business.ktx

object NoOpPageStateChanged : (Int) -> Unit {
    override fun invoke(state: Int) {
    }
}
