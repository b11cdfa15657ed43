package com.melnodex.business.sign

import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.Backend
import com.melnodex.business.login.view.dialog.ContinueUseDialog
import com.melnodex.business.login.view.dialog.LoginDialog
import com.melnodex.business.main.manager.FreeTimeManager
import com.melnodex.business.main.view.activity.MainActivity
import com.melnodex.business.redenvelopes.dialog.RedEnvelopeSplashDialog
import com.melnodex.business.redenvelopes.dialog.RedEnvelopeTimerDialog
import com.melnodex.business.sign.view.dialog.FreeWatchDialog
import com.melnodex.business.sign.view.dialog.SignDialog
import com.melnodex.zhuiju.AppRun
import com.melnodex.zhuiju.R
import com.melnodex.zhuiju.wxapi.WXEntryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AccountManager
import unnamed.EventBus
import unnamed.SpUtils
import java.time.LocalDate

/** Issue 13: daily sign-in, the new-user red envelope and the free-watch countdown, from the main screen. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private lateinit var backend: Backend
    private var main: MainActivity? = null

    @Before
    fun start() {
        backend = Backend.start()
        AppRun.newWxManager()
    }

    @After
    fun stop() {
        AppRun.logOutAndCloseMain()
        EventBus.getInstance().deleteObserver(main)
        // The countdown and its saved total are process-wide: stop it, let its thread end and its last value arrive.
        FreeTimeManager.getInstance().start(0)
        SpUtils.putInt("key_watch_free_time", 0)
        Thread.sleep(1100)
        AppRun.waitUntil(300) { false }
        Backend.stop()
    }

    private fun tapSign(main: MainActivity) {
        AppRun.idleFor(1000)
        main.findViewById<View>(R.id.iv_sign).performClick()
        AppRun.waitUntil(1500) { false }
    }

    /** The main screen, logged out (the app may have logged a visitor in at its first start). */
    private fun startLoggedOut(): MainActivity = AppRun.startToMain().also {
        main = it
        AppRun.waitUntil(2000) { AccountManager.getInstance(it).accountInfo != null }
        AccountManager.getInstance(it).logout()
        AppRun.waitUntil(300) { false }
    }

    /** Logged out, the sign icon asks to log in; logs in there with WeChat and returns the saved token. */
    private fun logIn(main: MainActivity): String {
        tapSign(main)
        val login = AppRun.dialog() as LoginDialog
        login.findViewById<View>(R.id.rl_weixin).performClick()
        AppRun.waitUntil(500) { false }
        (AppRun.dialog() as? ContinueUseDialog)?.findViewById<View>(R.id.ll_continue_use)?.performClick()
        var wx: Intent? = null
        assertTrue(AppRun.waitUntil { wx = shadowOf(AppRun.app).nextStartedActivity; wx?.component?.className == WXEntryActivity::class.java.name })
        Robolectric.buildActivity(WXEntryActivity::class.java, wx).setup()
        assertTrue(AppRun.waitUntil { AccountManager.getInstance(main).isLoggedIn })
        return AccountManager.getInstance(main).loginToken
    }

    /** A new user's red envelope follows the login (see the last test); put it away where the flow is the sign dialog. */
    private fun closeEnvelope() { if (AppRun.waitUntil { AppRun.dialog() is RedEnvelopeSplashDialog }) AppRun.dialog()!!.dismiss() }

    private fun floatText(main: MainActivity): String? = main.findViewById<View>(R.id.cash_float_view)
        .takeIf { it.visibility == View.VISIBLE }?.findViewById<TextView>(R.id.tv_bottom_desc)?.text?.toString()

    @Test
    fun signInAsksLoginThenClaimsTodayForFreeWatchTime() {
        val main = startLoggedOut()
        val token = logIn(main)
        closeEnvelope()
        tapSign(main)
        val sign = AppRun.dialog() as SignDialog
        val texts = AppRun.texts(sign.window!!.decorView)
        assertTrue(texts.toString(), (1..7).all { "第${it}天" in texts } && "10分钟" in texts && "立即签到" in texts)

        sign.findViewById<View>(R.id.tv_go_sign).performClick()
        assertTrue(AppRun.waitUntil { AppRun.dialog() is FreeWatchDialog })
        assertFalse(sign.isShowing)
        assertEquals(listOf(LocalDate.now().toString()), backend.userState(token)!!.getAsJsonArray("sign_days").map { it.asString })
        assertEquals("10分钟免费观看", AppRun.dialog()!!.findViewById<TextView>(R.id.tv_user_count).text.toString())
        assertTrue(FreeTimeManager.getInstance().isRunning)
        assertTrue(AppRun.waitUntil(3000) { floatText(main)?.startsWith("09:5") == true })

        AppRun.dialog()!!.findViewById<View>(R.id.iv_open).performClick()
        tapSign(main)
        val again = AppRun.dialog() as SignDialog
        val button = again.findViewById<TextView>(R.id.tv_go_sign)
        assertEquals("今日已签到", button.text.toString())
        assertFalse(button.isEnabled)
        assertTrue("已领取" in AppRun.texts(again.window!!.decorView))
        // A stop and a new start within a second leave one countdown: a second a second.
        FreeTimeManager.getInstance().run { start(0); start(600) }
        Thread.sleep(2500)
        assertTrue(FreeTimeManager.getInstance().remainingSeconds in 598..599)
    }

    @Test
    fun failedSignIndexLetsTheNextTapOpenTheDialog() {
        val main = startLoggedOut()
        logIn(main)
        closeEnvelope()
        Backend.stop()
        tapSign(main)
        assertFalse(AppRun.dialog() is SignDialog)

        // A new backend knows no one: log out (which drops the sign cache) and in again.
        backend = Backend.start()
        AccountManager.getInstance(main).logout()
        logIn(main)
        closeEnvelope()
        tapSign(main)
        assertTrue(AppRun.dialog() is SignDialog)
    }

    @Test
    fun newUserRedEnvelopeGrantsTheBackendsFreeTimeOnce() {
        val main = startLoggedOut()
        val shown = { ShadowDialog.getShownDialogs().count { it is RedEnvelopeSplashDialog } }
        val before = shown()
        val token = logIn(main)
        assertTrue(AppRun.waitUntil { AppRun.dialog() is RedEnvelopeSplashDialog })
        AppRun.dialog()!!.findViewById<View>(R.id.fl_open).performClick()
        assertTrue(AppRun.waitUntil { AppRun.dialog() is RedEnvelopeTimerDialog })
        assertEquals("30分钟内", AppRun.dialog()!!.findViewById<TextView>(R.id.tv_user_count).text.toString())
        assertTrue(backend.userState(token)!!.get("fresh_rewarded").asBoolean)
        assertTrue(FreeTimeManager.getInstance().remainingSeconds in 1790..1800)
        assertTrue(AppRun.waitUntil(3000) { floatText(main)?.startsWith("29:5") == true })
        AppRun.dialog()!!.findViewById<View>(R.id.iv_close).performClick()

        // The next main screen asks again; the backend says it is done, so no envelope.
        val next = Robolectric.buildActivity(MainActivity::class.java).setup()
        AppRun.waitUntil(1500) { false }
        assertEquals(before + 1, shown())
        next.destroy()
    }
}
