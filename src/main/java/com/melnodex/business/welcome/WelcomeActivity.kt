/*
 * Launch screen that shows a splash ad on cold start and then opens MainActivity. If MainActivity
 * is already alive, the screen finishes at once. Otherwise it waits for StartupManager.whenReady
 * and builds the splash. When ads are switched off it moves on after one second; otherwise
 * SplashAdPresenter loads the ad and calls onSplashFinished. That callback calls
 * LoginSessionHelper.reloginWithToken, forwards the launch tag and extra to MainActivity, and
 * closes this screen.
 */
package com.melnodex.business.welcome

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.lifecycle.viewModelScope
import com.melnodex.business.app.base.BaseActivity
import com.melnodex.business.main.manager.StartupManager
import com.melnodex.business.main.view.activity.MainActivity
import com.melnodex.business.nativeh5.view.widget.CustomProgressBar
import com.melnodex.business.welcome.splash.SplashAdPresenter
import com.melnodex.business.welcome.splash.SplashContracts
import com.melnodex.business.welcome.splash.SplashInitializer
import com.melnodex.zhuiju.R
import kotlinx.coroutines.cancel
import unnamed.AppGlobals
import unnamed.AppRouter
import unnamed.AppSwitches
import unnamed.LoginSessionHelper
import unnamed.MainThreadExecutor
import unnamed.ViewIds

class WelcomeActivity : BaseActivity(), SplashContracts.SplashCallback {

    /**
     * Cleared on the first initSplashOnce call, so the layout, presenter and ad load are set up at
     * most once per instance.
     */
    private var splashPending = true
    private var presenter: SplashAdPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A live main screen means no splash is needed, so no content is set and no ad is
        // requested.
        if (AppRouter.isMainActivityAlive()) {
            finish()
            return
        }
        StartupManager.whenReady(this) {
            initSplashOnce()
        }
    }

    override fun isStatusBarTransparent(): Boolean = false

    override fun isSwipeBackEnabled(): Boolean = false

    private fun initSplashOnce() {
        if (splashPending) {
            splashPending = false
            setContentView(R.layout.aa)
            presenter = SplashAdPresenter(isColdStart = true, view = this@WelcomeActivity)
            findViewById<CustomProgressBar>(ViewIds.Id.loading_progress)?.post {
                presenter?.startProgress(findViewById(ViewIds.Id.loading_progress))
            }
            loadSplashAd()
        }
    }

    private fun loadSplashAd() {
        // Runs before the ad switch is read, so managers are initialised whether or not an ad is
        // shown.
        SplashInitializer.initManagers()
        if (!AppSwitches.instance.isAdEnabled()) {
            // No ad: go on to the main screen after a short pause
            MainThreadExecutor.getHandler().postDelayed({
                onSplashFinished()
            }, 1000)
            return
        }
        // The presenter calls onSplashFinished itself once loading ends or times out.
        presenter?.loadAd(this, findViewById(ViewIds.Id.ad_container))
    }

    override fun onSplashFinished() {
        LoginSessionHelper.reloginWithToken(AppGlobals.getContext())
        val mainIntent = Intent().apply {
            setClass(this@WelcomeActivity, MainActivity::class.java)
            copyLaunchExtras(this)
        }
        // The extras are copied before startActivity, because the target intent is sent as it
        // stands at this point.
        startActivity(mainIntent)
        finish()
        overridePendingTransition(R.anim.m, R.anim.n)
    }

    /**
     * Forwards intent_tag and intent_extra only when the tag is positive. For example, a tag of 3
     * sends both values, while a missing tag reads as 0 and sends nothing. The extra is never sent
     * without a tag.
     */
    private fun copyLaunchExtras(target: Intent) {
        intent?.let { source ->
            val tag = source.getIntExtra("intent_tag", 0)
            val extra = source.getStringExtra("intent_extra")
            if (tag > 0) {
                target.putExtra("intent_tag", tag)
                target.putExtra("intent_extra", extra)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The splash ad's wait ends with this screen, so a destroyed splash starts no main screen.
        presenter?.viewModelScope?.cancel()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed so the user cannot leave the launch screen during the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyUp(keyCode, event)
    }
}
