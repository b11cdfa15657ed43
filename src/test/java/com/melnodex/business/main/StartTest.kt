package com.melnodex.business.main

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import backend.Backend
import com.melnodex.business.login.view.dialog.ContinueUseDialog
import com.melnodex.business.main.view.activity.MainActivity
import com.melnodex.business.theater.view.activity.DramaDetailActivity
import com.melnodex.business.welcome.WelcomeActivity
import com.melnodex.zhuiju.AppRun
import com.melnodex.zhuiju.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import unnamed.ParamProvider
import unnamed.PollingSettings
import unnamed.SpUtils

/**
 * J1-J4 in one app lifetime (the app's statics live as long as the process): first start with privacy consent, the
 * splash's polling answer switching the tabs on, double back, then a second start with intent_tag 4 -> Mine tab, and a
 * third with intent_tag 5 while 推荐 is the default tab -> the launch's drama on the detail page.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After
    fun stop() = Backend.stop()

    private fun tabVisible(main: MainActivity, id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun coldStartConsentPollingTabsBackAndRelaunchToMineAndDrama() {
        // The polling answer fetched at this splash turns on the tabs an earlier one had off, and makes 推荐 the default tab.
        Backend.start().polling().getAsJsonArray("cold_open_jump_tab")[0].asJsonObject.addProperty("jump_tab", "2")
        SpUtils.putBoolean(PollingSettings.SHARED_PREF_THEATRE_TAB_SWITCH, false)
        Robolectric.buildActivity(WelcomeActivity::class.java, AppRun.launcherIntent()).setup()
        val consent = AppRun.dialog()
        assertNotNull(consent)
        assertFalse(ParamProvider.isAppPrivacyPolicyAgreed())
        consent!!.findViewById<View>(R.id.ll_continue_use).performClick()
        assertTrue(ParamProvider.isAppPrivacyPolicyAgreed())
        var next: android.content.Intent? = null
        assertTrue(AppRun.waitUntil { AppRun.idleFor(200); next = shadowOf(AppRun.app).nextStartedActivity; next?.component?.className == MainActivity::class.java.name })
        val controller = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        val main = controller.get()
        assertTrue(AppRun.waitUntil { tabVisible(main, R.id.lv) && tabVisible(main, R.id.lq) })
        assertTrue(AppRun.texts(main).contains("剧场"))

        val back = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back)
        assertFalse(shadowOf(main).isTaskMovedToBack)
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back)
        assertTrue(shadowOf(main).isTaskMovedToBack)

        controller.pause().stop().destroy()
        ShadowDialog.reset()
        val again = AppRun.startToMain(AppRun.launcherIntent().putExtra("intent_tag", 4))
        assertTrue(ShadowDialog.getShownDialogs().none { it is ContinueUseDialog })
        val pager = again.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(pager.adapter!!.count - 1, pager.currentItem)

        // A push tap's launch opens its drama while the recommend feed, the default tab, comes on screen. Robolectric moves
        // its clock with each animation frame while it sets a screen up; here only the waits move it, as on a device the
        // detail page comes up at once.
        AppRun.mainController!!.pause().stop().destroy()
        ShadowChoreographer.setPaused(true)
        val third = AppRun.startToMain(AppRun.launcherIntent().putExtra("intent_tag", 5)
            .putExtra("intent_extra", """{"drama_id":"900006","drama_source":"wxs"}"""))
        assertEquals(1, third.findViewById<ViewPager>(R.id.view_pager).currentItem)
        val detail = shadowOf(AppRun.app).nextStartedActivity
        assertTrue(AppRun.waitUntil { AppRun.idleFor(50); (third.findViewById<ViewGroup?>(R.id.ee)?.childCount ?: 0) > 0 })
        val page = Robolectric.buildActivity(DramaDetailActivity::class.java, detail).setup().get()
        assertTrue(AppRun.waitUntil { AppRun.idleFor(200); "外卖小哥的春天" in AppRun.texts(page) })
    }
}
