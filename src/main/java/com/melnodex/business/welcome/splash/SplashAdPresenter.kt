/*
 * A ViewModel that drives one splash screen: it loads the ad, animates a progress bar and reports
 * completion to its SplashCallback. loadAd runs in viewModelScope, waits up to 18 seconds for
 * AdFactory.loadAd and pads quick cold starts. It then calls notifyFinishedOnce. Cancelling the
 * scope stops this chain before the callback runs.
 */
package com.melnodex.business.welcome.splash

import android.animation.ValueAnimator
import android.app.Activity
import android.widget.FrameLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melnodex.business.ad.factory.AdFactory
import com.melnodex.business.nativeh5.view.widget.CustomProgressBar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class SplashAdPresenter(
    val isColdStart: Boolean,
    private val view: SplashContracts.SplashCallback
) : ViewModel() {

    private var paused = false
    /**
     * Set on the first completion, so onSplashFinished fires at most once per presenter.
     */
    private var navigated = false
    private var resumePending = false

    fun loadAd(activity: Activity, container: FrameLayout?) {
        viewModelScope.launch {
            val startTime = System.currentTimeMillis()
            // Give the ad at most 18 seconds to load
            withTimeoutOrNull<Unit>(18000L) {
                val scene = if (isColdStart) "open" else "openhot"
                AdFactory.loadAd(activity, container, scene)
            }
            // On cold start keep the splash visible a little longer when the ad returned quickly
            if (isColdStart && System.currentTimeMillis() - startTime < 1000L) {
                delay(1000L)
            }
            notifyFinishedOnce()
        }
    }

    fun startProgress(progressBar: CustomProgressBar) {
        // Counts from 0 to 100 over 3 seconds, with no link to when the ad actually finishes.
        val animator = ValueAnimator.ofInt(0, 100)
        animator.setDuration(3000)
        animator.addUpdateListener { animation ->
            progressBar.setProgress((animation.animatedValue as Int).toFloat())
        }
        animator.start()
    }

    fun resume() {
        paused = false
        if (resumePending) {
            resumePending = false
        }
    }

    fun pause() {
        paused = true
    }

    private fun notifyFinishedOnce() {
        if (!navigated) {
            navigated = true
            view.onSplashFinished()
        }
    }
}
