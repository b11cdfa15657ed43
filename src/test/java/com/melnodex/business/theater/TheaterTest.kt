/*
 * Exercises the main screen's theater tab and the search page against a local Backend, which each
 * test starts itself. theater() starts the app, moves the main pager to page 0 when needed and
 * returns the first HomePagerView in the window. pages() waits until the category strip lists the
 * backend's eight tabs, then returns the adapter's page views. The tests index those views by tab
 * position, so pages[4] is the fifth tab's page. Row counts read only the second adapter of each
 * list's ConcatAdapter. Before each test the WxManager singleton is cleared, and after it the test
 * logs out, closes the main screen and stops the backend.
 */
package com.melnodex.business.theater

import android.content.Intent
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.Backend
import com.melnodex.business.login.view.dialog.LoginDialog
import com.melnodex.business.main.view.pager.HomePagerView
import com.melnodex.business.nativeh5.view.activity.CommonH5Activity
import com.melnodex.business.nativeh5.view.widget.CommonLoadingView
import com.melnodex.business.theater.view.activity.DramaDetailActivity
import com.melnodex.business.theater.view.activity.SearchTheaterActivity
import com.melnodex.business.theater.view.holder.TheaterBigCoverHolder
import com.melnodex.common.adapter.HomePagerAdapter
import com.melnodex.common.view.xrecycleview.XRecyclerViewForTheater
import com.melnodex.zhuiju.AppRun
import com.melnodex.zhuiju.R
import com.melnodex.zhuiju.wxapi.WXEntryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AccountManager
import unnamed.ApiUrls

/** Issue 10: the main screen's theater tab (feeds, feed cards, VIP banner) and the search page. */
@RunWith(RobolectricTestRunner::class)
class TheaterTest {
    @Before
    fun reset() = AppRun.newWxManager()

    @After
    fun stop() {
        AppRun.logOutAndCloseMain()
        Backend.stop()
    }

    /**
     * Lists the view itself and then all descendants in pre-order, so a view's first match is the
     * outermost one in child order.
     */
    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * first() throws NoSuchElementException when no view of that type exists under v.
     */
    private inline fun <reified T : View> find(v: View): T = views(v).filterIsInstance<T>().first()

    /**
     * Idles a second of looper time first, so delayed work queued before the tap runs. It then
     * spends 800 ms of real time letting background answers arrive.
     */
    private fun tap(v: View) { AppRun.idleFor(1000); v.performClick(); AppRun.waitUntil(800) { false } }

    private fun theater(): HomePagerView {
        val main = AppRun.startToMain()
        // Only when the main pager is not already on page 0 is the extra tap made.
        if (main.findViewById<ViewPager>(R.id.view_pager).currentItem != 0) tap(main.findViewById(R.id.lv))
        return find(main.window.decorView)
    }

    /**
     * Counts items of the second adapter only. A list showing 5 dramas reads 5, whatever other
     * rows the outer adapter wraps around them.
     */
    private fun rows(list: RecyclerView) = (list.adapter as ConcatAdapter).adapters[1].itemCount

    /**
     * Synthetic down, move and up events at x=50, all with time 0. The default runs from y=100 to
     * 700, a downward drag of 600 px; passing 700 and 100 drags upward instead.
     */
    private fun pull(list: View, from: Float = 100f, to: Float = 700f) = listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to)
        .forEach { (action, y) -> list.onTouchEvent(MotionEvent.obtain(0, 0, action, 50f, y, 0)) }

    /** The theater's category pages, once the strip lists the backend's tabs. */
    private fun pages(home: HomePagerView): List<View> {
        // The tabs must match in this exact order, since the tests index pages by tab position.
        assertTrue(AppRun.waitUntil(8000) { AppRun.texts(strip(home)) == listOf("推荐", "新剧", "悬疑", "家庭", "都市", "甜宠", "逆袭", "古装") })
        return (home.findViewById<ViewPager>(R.id.viewPager).adapter as HomePagerAdapter).pageViews
    }

    private fun strip(home: HomePagerView) = home.findViewById<View>(R.id.hot_theater_MagicIndicator)

    /**
     * Clicks the first TextView in the strip whose text equals the label; first() throws if the
     * strip has no such tab.
     */
    private fun category(home: HomePagerView, label: String) = tap(views(strip(home)).first { it is TextView && it.text.toString() == label })

    @Test
    fun feedsPageRefreshAndRetryAfterAFailedLoad() {
        Backend.start()
        val home = theater()
        val pages = pages(home)
        // Re-found on each call, so the check always reads the list currently inside that page.
        fun list(i: Int) = find<XRecyclerViewForTheater>(pages[i])
        // The recommend page shows the preloaded first page.
        assertTrue(AppRun.waitUntil(8000) { "雨夜追凶" in AppRun.texts(pages[0]) })

        // "新剧" holds 7 wxs dramas: a page of 5, load more adds the last 2, a pull refresh starts again at page 1.
        category(home, "新剧")
        assertTrue(AppRun.waitUntil(8000) { rows(list(1)) == 5 })
        assertTrue("雨夜追凶" in AppRun.texts(pages[1]))
        // Scrolling to the last adapter position, footer included, is what starts the second page
        // load.
        list(1).smoothScrollToPosition(list(1).adapter!!.itemCount - 1)
        assertTrue(AppRun.waitUntil(8000) { AppRun.idleFor(100); rows(list(1)) == 7 })
        // Back at position 0 first, so the downward drag acts at the list's head.
        list(1).scrollToPosition(0)
        AppRun.idleFor(500)
        pull(list(1))
        assertTrue(AppRun.waitUntil(8000) { rows(list(1)) == 5 })

        // With the backend down a category's first load fails; retry after it is back lists its 3 dramas.
        Backend.stop()
        category(home, "悬疑")
        // The page at index 2 is the third tab, the one just selected.
        val loading = find<CommonLoadingView>(pages[2])
        assertTrue(AppRun.waitUntil(8000) { loading.visibility == View.VISIBLE && loading.findViewById<View>(R.id.lh).visibility == View.VISIBLE })
        Backend.start()
        tap(loading.findViewById(R.id.a5u))
        assertTrue(AppRun.waitUntil(8000) { rows(list(2)) == 3 })
        assertEquals(View.GONE, loading.visibility)
    }

    @Test
    fun bigCoverCardFollowNeedsLoginThenFollowsOnTheServerAndATapOpensTheDetail() {
        val backend = Backend.start()
        val home = theater()
        val pages = pages(home)
        fun list() = find<XRecyclerViewForTheater>(pages[2])
        category(home, "都市")
        // pages[4] is the fifth tab, the one just selected. The holder at position 1 is captured
        // once so that its preview container can be checked after the page is left.
        val csjCard = find<XRecyclerViewForTheater>(pages[4]).findViewHolderForAdapterPosition(1) as TheaterBigCoverHolder
        assertTrue(AppRun.waitUntil(8000) { csjCard.playerContainer.childCount == 1 })
        category(home, "悬疑")
        assertTrue(AppRun.waitUntil(8000) { rows(list()) == 3 })
        // A csj card still loading when the page is left again is dropped: only the shown page's preview plays.
        listOf("都市", "悬疑").forEach { label -> views(strip(home)).first { it is TextView && it.text.toString() == label }.performClick() }
        AppRun.waitUntil(1000) { false }
        assertEquals(0, csjCard.playerContainer.childCount)
        // Logged out (the start's visitor account set offline), follow asks for login; logged in it follows on the server.
        AccountManager.getInstance(AppRun.app).logout()
        // Fetched again on each use, because the list may rebind a different holder to position 1.
        fun card() = list().findViewHolderForAdapterPosition(1) as TheaterBigCoverHolder
        assertTrue("雨夜追凶" in AppRun.texts(card().itemView))
        assertEquals("追", card().collectText.text.toString())
        tap(card().itemView.findViewById(R.id.i2))
        // single fails unless exactly one shown LoginDialog is still showing.
        val login = ShadowDialog.getShownDialogs().filterIsInstance<LoginDialog>().single { it.isShowing }
        assertEquals("追", card().collectText.text.toString())
        login.findViewById<View>(R.id.ll_agree).performClick()
        tap(login.findViewById(R.id.rl_weixin))
        var wx: Intent? = null
        assertTrue(AppRun.waitUntil { wx = shadowOf(AppRun.app).nextStartedActivity; wx?.component?.className == WXEntryActivity::class.java.name })
        Robolectric.buildActivity(WXEntryActivity::class.java, wx).setup()
        assertTrue(AppRun.waitUntil { AccountManager.getInstance(AppRun.app).isLoggedIn })
        val token = AccountManager.getInstance(AppRun.app).loginToken
        // Nothing is collected before the follow, so the later list of one id comes from this
        // single tap.
        assertEquals(0, backend.userState(token)!!.getAsJsonArray("collected").size())
        tap(card().itemView.findViewById(R.id.i2))
        assertEquals("已追", card().collectText.text.toString())
        assertTrue(AppRun.waitUntil { backend.userState(token)!!.getAsJsonArray("collected").toString() == "[\"900001\"]" })
        tap(card().itemView)
        // The card's tap only records the intent; it is popped here to check its target class.
        assertEquals(DramaDetailActivity::class.java.name, shadowOf(AppRun.app).nextStartedActivity?.component?.className)
    }

    @Test
    fun vipBannerOpensTheVipPageAndStaysClosedOnceClosed() {
        Backend.start()
        // Typed nullable, because on a new main screen the view is not in the hierarchy at all.
        fun banner(home: HomePagerView) = home.findViewById<View?>(R.id.vip_open_bottom_banner)
        val home = theater()
        assertTrue(AppRun.waitUntil { banner(home)?.visibility == View.VISIBLE })
        tap(banner(home)!!)
        val h5 = shadowOf(AppRun.app).nextStartedActivity
        // Target class and url extra are compared as one pair.
        assertEquals(CommonH5Activity::class.java.name to ApiUrls.vipOpenUrl, h5.component?.className to h5.getStringExtra("url"))
        tap(home.findViewById(R.id.img_vip_open_banner_close))
        assertEquals(View.GONE, banner(home)!!.visibility)
        // A new main screen remembers the close.
        AppRun.logOutAndCloseMain()
        // Null rather than GONE: the closed banner is never added on the new main screen.
        assertEquals(null, banner(theater()))
    }

    @Test
    fun searchFindsKeywordShowsEmptyTipAndClearingShowsRank() {
        Backend.start()
        tap(theater().findViewById(R.id.iv_search))
        val next = shadowOf(AppRun.app).nextStartedActivity
        assertEquals(SearchTheaterActivity::class.java.name, next.component?.className)
        val search = Robolectric.buildActivity(SearchTheaterActivity::class.java, next).setup().get()
        val rank = search.findViewById<View>(R.id.ll_rank)
        val results = search.findViewById<RecyclerView>(R.id.recyclerView)
        val empty = search.findViewById<View>(R.id.ll_empty_tips)
        assertTrue(AppRun.waitUntil(8000) { "雨夜追凶" in AppRun.texts(search.findViewById<View>(R.id.top_rank_recyclerView)) })
        val edit = search.findViewById<EditText>(R.id.edit_search)
        edit.setText("雨夜")
        // A key-up ENTER on the field runs the search.
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertTrue(AppRun.waitUntil(8000) { results.visibility == View.VISIBLE && "雨夜追凶" in AppRun.texts(results) })
        assertEquals(1, rows(results))
        assertEquals(View.GONE, rank.visibility)
        // Load more keeps to the searched keyword, not to an edit not yet searched ("，" is in every drama).
        edit.setText("，")
        pull(results, 700f, 100f)
        // Stops at the no-more footer or at any growth. With 1 still required afterwards, the
        // extra page used the searched word and not the pending edit.
        assertTrue(AppRun.waitUntil(8000) { AppRun.idleFor(100); "没有更多了" in AppRun.texts(results) || rows(results) > 1 })
        assertEquals(1, rows(results))
        edit.setText("没有这部剧")
        tap(search.findViewById(R.id.tv_search))
        assertTrue(AppRun.waitUntil(8000) { empty.visibility == View.VISIBLE })
        assertEquals(View.GONE, results.visibility)
        // Clearing the text, with no search tap, is enough to bring the rank back and hide both
        // other views.
        edit.setText("")
        assertEquals(View.VISIBLE, rank.visibility)
        assertEquals(View.GONE, empty.visibility)
        assertEquals(View.GONE, results.visibility)
    }
}
