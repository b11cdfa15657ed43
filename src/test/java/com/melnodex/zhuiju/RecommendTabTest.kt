/*
 * Drives the recommend tab and the short-video tab of the main screen against the local backend.
 * The catalogue.json resource's "csj" array gives the dramas the feed is expected to play, in
 * order. Before each test the backend starts, AppRun.newProcess runs, the last played drama is
 * cleared and both tab switches are set. After each test AppRun.logOutAndCloseMain runs and the
 * backend stops. The tests check several things: the drama shown, advancing to the next drama with
 * its play recorded locally and on the backend, the jump to the detail page, and the feed
 * fragment's visibility hint as tabs change.
 */
package com.melnodex.zhuiju

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.bytedance.sdk.dp.DPFragment
import com.melnodex.business.dramacontent.common.manager.DramaDataManager
import com.melnodex.business.main.view.activity.MainActivity
import com.melnodex.business.theater.view.activity.DramaDetailActivity
import com.melnodex.common.view.widget.ActorExpandTextView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AccountManager
import unnamed.PollingSettings
import unnamed.SpUtils

/** Issue 11: the recommend tab and the short-video tab on the drama SDK, from the main screen. */
@RunWith(RobolectricTestRunner::class)
class RecommendTabTest {
    private lateinit var backend: Backend
    /**
     * Read once per test instance. The tests use entries 0 and 1, so the array needs at least two
     * dramas.
     */
    private val csj = JSONObject(javaClass.getResource("/catalogue.json")!!.readText()).getJSONArray("csj")

    @Before
    fun start() {
        backend = Backend.start()
        AppRun.newProcess() // no last drama either
        DramaDataManager.instance.lastPlayDrama = null
        // Both switches are written before any test calls AppRun.startToMain, so the main screen
        // starts with both set.
        SpUtils.putBoolean(PollingSettings.SHARED_PREF_THEATRE_TAB_SWITCH, true)
        SpUtils.putBoolean(PollingSettings.SHARED_PREF_SHORT_VIDEO_TAB_SWITCH, true)
    }

    @After
    fun stop() {
        AppRun.logOutAndCloseMain()
        Backend.stop()
    }

    /** The recommend page's view (title, description and feed container). */
    private fun recommend(main: MainActivity) = main.findViewById<View>(R.id.fl_container_recommend).parent as View

    /** Opens the recommend tab (the first open already shows it) and waits for the first play. */
    private fun openRecommend(): MainActivity {
        val main = AppRun.startToMain()
        // An empty feed container means the recommend tab is not showing yet, so the lq view is
        // clicked to open it. Clicking it while the tab is showing refreshes the feed instead,
        // which the first test relies on.
        if (main.findViewById<ViewGroup>(R.id.fl_container_recommend).childCount == 0) main.findViewById<View>(R.id.lq).performClick()
        // Each check first calls AppRun.idleFor(200), then compares the shown title with the first
        // csj drama.
        AppRun.waitUntil { AppRun.idleFor(200); title(main) == csj.getJSONObject(0).getString("title") }
        return main
    }

    private fun title(main: MainActivity) = recommend(main).findViewById<TextView>(R.id.tv_title).text.toString()

    private fun feedFragment(main: MainActivity, container: Int) =
        main.supportFragmentManager.fragments.firstOrNull { it is DPFragment && it.id == container }

    @Test
    fun recommendFollowsTheDramaTheSdkPlays() {
        val main = openRecommend()
        val first = csj.getJSONObject(0)
        assertEquals(first.getString("title"), title(main))
        assertEquals(first.getString("desc"), recommend(main).findViewById<TextView>(R.id.tv_content).text.toString())
        // A description of short paragraphs folds to its first two lines, the expand label on the second.
        recommend(main).findViewById<ActorExpandTextView>(R.id.tv_desc).setContent("第一段\n第二段\n第三段\n第四段", false)
        val desc = recommend(main).findViewById<TextView>(R.id.tv_content)
        // The folded text depends on where lines break, so the view is measured at an exact 1000
        // px width, with height left open, before its text is read.
        desc.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        assertEquals("第一段\n第二段… 展开", desc.text.toString())
        assertTrue((recommend(main).parent as View).keepScreenOn)

        // The first drama plays to its end; the SDK feed goes on to the next one and reports its play.
        val second = csj.getJSONObject(1)
        // 125 seconds of idle time, which the test expects to reach past the end of the first
        // drama's play.
        AppRun.idleFor(125_000)
        assertTrue(AppRun.waitUntil { AppRun.idleFor(200); title(main) == second.getString("title") })
        assertEquals(second.getString("id"), DramaDataManager.instance.lastPlayDrama?.id)
        assertTrue(SpUtils.getString("key_last_play_drama_info", "").contains(second.getString("id")))
        // backend.logs returns a fresh copy of the operate entries on each call, so every round of
        // waitUntil sees requests that arrived since the last one.
        assertTrue(AppRun.waitUntil { backend.logs("operate").any { it["dramaid"].asString == second.getString("id") && it["operate"].asString == "3" } })
        val token = AccountManager.getInstance(main).loginToken
        // userState gives null for a token the backend does not know, and history is a map keyed
        // by drama id.
        assertTrue(AppRun.waitUntil { backend.userState(token)?.getAsJsonObject("history")?.has(second.getString("id")) == true })

        // Tapping the shown tab again refreshes the feed, which starts over at the first drama.
        main.findViewById<View>(R.id.lq).performClick()
        assertTrue(AppRun.waitUntil { AppRun.idleFor(200); title(main) == first.getString("title") })
    }

    @Test
    fun tappingTheDramaEntryOpensItsDetailPage() {
        val main = openRecommend()
        // The drama entry is the root view of the DPFragment in container ee. The !! fails the
        // test if that fragment is not present.
        feedFragment(main, R.id.ee)!!.requireView().performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(DramaDetailActivity::class.java.name, next.component?.className)
        assertEquals("12", next.getStringExtra("jumpFrom"))
        assertEquals(csj.getJSONObject(0).getString("id"), DramaDataManager.instance.playingDrama?.id)
    }

    @Test
    fun shortVideoTabShowsTheSdkFeedWhileVisible() {
        val main = AppRun.startToMain()
        main.findViewById<View>(R.id.lr).performClick()
        AppRun.idleFor(200)
        // The fragment's hint is only read once the DPFragment in container ed has resumed.
        assertTrue(AppRun.waitUntil { feedFragment(main, R.id.ed)?.isResumed == true })
        val feed = feedFragment(main, R.id.ed)!!
        assertTrue(feed.userVisibleHint)

        // The same fragment instance is checked across the switches, with the lm tab hiding it and
        // the lr tab showing it again.
        main.findViewById<View>(R.id.lm).performClick()
        assertFalse(feed.userVisibleHint)
        main.findViewById<View>(R.id.lr).performClick()
        assertTrue(feed.userVisibleHint)
    }
}
