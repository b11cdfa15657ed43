/*
 * Shows a splash ad when the app comes back to the foreground, using a SplashAdPresenter built for
 * a hot start. The screen inflates its layout, starts the progress bar once that view has been
 * laid out, and asks the presenter to load the ad into the container. The presenter then calls
 * onSplashFinished, which only closes this screen.
 */
package com.melnodex.business.welcome

import android.os.Bundle
import android.view.KeyEvent
import com.melnodex.business.app.base.BaseActivity
import com.melnodex.business.nativeh5.view.widget.CustomProgressBar
import com.melnodex.business.welcome.splash.SplashAdPresenter
import com.melnodex.business.welcome.splash.SplashContracts
import com.melnodex.zhuiju.R
import unnamed.ViewIds

class HotSplashActivity : BaseActivity(), SplashContracts.SplashCallback {

    private var presenter: SplashAdPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initSplash()
    }

    private fun initSplash() {
        setContentView(R.layout.aa)
        // isColdStart false picks the "openhot" ad scene and skips the presenter's minimum display
        // delay.
        presenter = SplashAdPresenter(isColdStart = false, view = this)
        // post waits until the progress bar is attached before its animation starts.
        findViewById<CustomProgressBar>(ViewIds.Id.loading_progress)?.post {
            presenter?.startProgress(findViewById(ViewIds.Id.loading_progress))
        }
        presenter?.loadAd(this, findViewById(ViewIds.Id.ad_container))
    }

    override fun onResume() {
        super.onResume()
        presenter?.resume()
    }

    override fun onPause() {
        super.onPause()
        presenter?.pause()
    }

    override fun isSwipeBackEnabled(): Boolean = false

    override fun onSplashFinished() {
        finish()
        overridePendingTransition(R.anim.m, R.anim.n)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true swallows Back so the splash cannot be left early.
            return true
        }
        return super.onKeyUp(keyCode, event)
    }
}
