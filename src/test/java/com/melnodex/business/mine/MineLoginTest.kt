/*
 * Drives the Mine tab of MainActivity through Robolectric against a Backend started before each
 * test. Each test opens main with intent_tag 4, which opens the Mine tab, then taps views and
 * waits on the main looper through AppRun. Login goes card tap, LoginDialog, optional agreement
 * tick, the rl_weixin button, and then a WXEntryActivity built from the intent the app started.
 * The checks compare the card, dialogs and lists with what the backend holds for the login token.
 * Setup makes a new WeChat manager before the backend starts. Teardown logs out and closes main
 * before the backend stops.
 */
package com.melnodex.business.mine

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.melnodex.business.login.view.dialog.ContinueUseDialog
import com.melnodex.business.login.view.dialog.LoginDialog
import com.melnodex.business.main.view.activity.MainActivity
import com.melnodex.business.mine.view.activity.PersonalCenterActivity
import com.melnodex.business.mine.view.activity.SettingActivity
import com.melnodex.business.mine.view.pager.CollectTabView
import com.melnodex.business.mine.view.pager.HistoryTabView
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
import unnamed.AccountManager
import unnamed.AppInitializer
import unnamed.WechatConfig
import java.io.File

/** Issue 12: the Mine tab's user card, WeChat login through the dialog, the follow / history lists and settings. */
@RunWith(RobolectricTestRunner::class)
class MineLoginTest {
    /**
     * A new instance is started for each test. The helpers read account state from it by login
     * token.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        AppRun.newWxManager()
        backend = Backend.start()
    }

    @After
    fun stop() {
        // Logs out and closes main first, while the backend is still running.
        AppRun.logOutAndCloseMain()
        Backend.stop()
    }

    /**
     * intent_tag 4 on the launcher intent opens main on the Mine tab, which is the pager's last
     * page.
     */
    private fun mine(): MainActivity = AppRun.startToMain(AppRun.launcherIntent().putExtra("intent_tag", 4))

    /**
     * Pairs the nickname text with the user-id text. When logged out, the second slot holds the
     * login prompt instead of an ID.
     */
    private fun card(main: MainActivity) = main.findViewById<TextView>(R.id.tv_nick_name).text.toString() to
        main.findViewById<TextView>(R.id.tv_ueer_id).text.toString()

    /**
     * Idles a second so the click does not land right after the previous one, then clicks.
     * waitUntil with a condition that never holds simply lets its whole 800 ms run.
     */
    private fun tap(v: View) { AppRun.idleFor(1000); v.performClick(); AppRun.waitUntil(800) { false } }

    /** WeChat (the stand-in) answers through WXEntryActivity, as it does on a phone. */
    private fun wechatAnswers() {
        var wx: Intent? = null
        // nextStartedActivity pops the queue, so each poll drops one intent until the WeChat entry
        // intent comes. wx keeps the last one read.
        assertTrue(AppRun.waitUntil { wx = shadowOf(AppRun.app).nextStartedActivity; wx?.component?.className == WXEntryActivity::class.java.name })
        Robolectric.buildActivity(WXEntryActivity::class.java, wx).setup()
    }

    /** The nickname the backend holds for that account's WeChat login. */
    private fun heldNickname(token: String) = backend.userState(token)!!.getAsJsonArray("infos").map { it.asJsonObject }
        .first { it.get("usertype").asString == "2" }.get("nickname").asString

    /** Taps the user card; the login dialog opens; WeChat answers through WXEntryActivity. */
    private fun logIn(main: MainActivity, tick: Boolean = true): String {
        // The order is fixed: tap the card, tick or skip the agreement, then tap WeChat. The
        // WeChat answer must come last, after any ContinueUseDialog has been passed.
        tap(main.findViewById(R.id.cl_user))
        val login = AppRun.dialog() as LoginDialog
        if (tick) login.findViewById<View>(R.id.ll_agree).performClick()
        tap(login.findViewById(R.id.rl_weixin))
        // Without the tick, the WeChat tap first raises a ContinueUseDialog. Its continue button
        // must be pressed before WeChat is started.
        if (!tick) {
            assertTrue(AppRun.dialog() is ContinueUseDialog)
            tap(AppRun.dialog()!!.findViewById(R.id.ll_continue_use))
        }
        wechatAnswers()
        assertTrue(AppRun.waitUntil { !login.isShowing }) // closed once the login is saved
        assertEquals(2, AccountManager.getInstance(main).getCurPlatform())
        // The token returned is the key that backend.userState and backend.follow/watched use.
        return AccountManager.getInstance(main).loginToken
    }

    /**
     * Depth-first list of v and all its descendants, with v first.
     */
    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * The first view of type T in that order, or null if there is none.
     */
    private inline fun <reified T : View> find(v: View): T? = views(v).filterIsInstance<T>().firstOrNull()

    private fun openSettings(main: MainActivity): SettingActivity {
        tap(main.findViewById(R.id.img_setting))
        // The settings icon must have started SettingActivity. That intent is then built into a
        // live activity.
        val next = shadowOf(AppRun.app).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, next.component?.className)
        return Robolectric.buildActivity(SettingActivity::class.java, next).setup().get()
    }

    private fun confirm() {
        // Clicks the first TextView with the confirm label in the showing dialog's window. Throws
        // if no dialog is showing or no such label is found.
        tap(views(AppRun.dialog()!!.window!!.decorView).first { it is TextView && it.text.toString() == "确定" })
    }

    @Test
    fun loggedOutCardPromptsLoginThenDialogLoginShowsNicknameAndId() {
        val main = mine()
        // While logged out, the ID slot holds the login prompt.
        assertEquals("点击登录", card(main).second)

        val token = logIn(main)
        val (nick, id) = card(main)
        assertEquals(heldNickname(token), nick)
        // The ID line needs the ID: prefix and at least one character after it. The actual text is
        // the failure message.
        assertTrue(id, id.startsWith("ID:") && id.length > 3)
    }

    @Test
    fun untickedAgreementAsksToContinueFirst() {
        val main = mine()
        logIn(main, tick = false)
        assertTrue(card(main).second.startsWith("ID:"))
    }

    @Test
    fun loginFetchesTheAccountsFollowedAndWatchedDramas() {
        val main = mine()
        val token = logIn(main)
        // Follow and watch are recorded on the backend while logged out. The lists can then only
        // come from a fetch on the next login.
        AccountManager.getInstance(main).logout()
        backend.follow(token, "900001")
        backend.watched(token, "900002", 3)
        assertEquals(token, logIn(main)) // the same WeChat user is the same account
        val pager = main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager)
        // Page 1 holds the watch history (drama 900002) and page 0 holds the follows (drama
        // 900001).
        pager.currentItem = 1
        assertTrue(AppRun.waitUntil { "婆婆来了" in AppRun.texts(find<HistoryTabView>(main.window.decorView)!!) })
        pager.currentItem = 0
        assertTrue(AppRun.waitUntil { "雨夜追凶" in AppRun.texts(find<CollectTabView>(main.window.decorView)!!) })
    }

    @Test
    fun bindingAWechatUserAnotherAccountHoldsShowsTheCheckDialogAndBindsNothing() {
        // WeChat user 1 is tied to a separate account on the backend before the app starts.
        backend.login(backend.wechatUser(WechatConfig.appId, 1).get("unionid").asString, 2) // another account holds WeChat user 1
        // A new install: no stored account, and the consent-gated start (with its visitor sign-in) runs again.
        AppRun.newProcess()
        // The reset process must be initialised again before main opens; that start includes the
        // visitor sign-in.
        AppInitializer.initOnce(AppRun.app)
        val main = mine()
        // The bind is tried from this visitor account, so WeChat user 1 is new to it but already
        // held by the other account.
        assertTrue(AppRun.waitUntil { AccountManager.getInstance(main).isVisitorLogin })
        PersonalCenterActivity.launch(main)
        val center = Robolectric.buildActivity(PersonalCenterActivity::class.java, shadowOf(AppRun.app).nextStartedActivity).setup().get()
        tap(center.findViewById(R.id.lp))
        wechatAnswers()
        assertTrue(AppRun.waitUntil { AppRun.dialog()?.let { "该微信号已被其他账号绑定，无法重复绑定" in AppRun.texts(it.window!!.decorView) } == true })
        // The visitor still has only its own info entry, so no WeChat entry was added to it.
        assertEquals(1, backend.userState(AccountManager.getInstance(main).loginToken)!!.getAsJsonArray("infos").size()) // the visitor's own only
    }

    @Test
    fun settingsLogoutReturnsTheCardToLoggedOut() {
        val main = mine()
        logIn(main)
        val settings = openSettings(main)
        tap(settings.findViewById(R.id.tv_exit_login))
        confirm()
        // Confirming logout finishes the settings screen and clears the account. The card then
        // goes back to the login prompt.
        assertTrue(settings.isFinishing)
        assertFalse(AccountManager.getInstance(main).isLoggedIn)
        assertEquals("点击登录", card(main).second)
    }

    @Test
    fun clearCacheEmptiesTheCacheFolder() {
        val main = mine()
        // Writes 4096 bytes under cacheDir/img so the size label starts above 0M.
        File(AppRun.app.cacheDir, "img/a.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(4096)) }
        val settings = openSettings(main)
        assertTrue(settings.findViewById<TextView>(R.id.tv_cache_size).text.toString() != "0M")
        tap(settings.findViewById(R.id.rl_clear_cache))
        confirm()
        // The img folder itself must be gone, not only its file.
        assertEquals(0, AppRun.app.cacheDir.listFiles()!!.size)
        assertEquals("0M", settings.findViewById<TextView>(R.id.tv_cache_size).text.toString())
    }
}
