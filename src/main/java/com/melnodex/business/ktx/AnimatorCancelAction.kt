/*
 * Cancels the held animator whenever invoked, whatever cause is passed in.
 */
package com.melnodex.business.ktx

import android.animation.Animator

private class AnimatorCancelAction(private val  animator: Animator) :
    (Throwable) -> Unit {
    override fun invoke(cause: Throwable) {
        animator.cancel()
    }
}
