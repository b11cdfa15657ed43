/*
 * Drives the drama detail screen under Robolectric against a local Backend. Each test starts the
 * app to the main screen and asks DramaDetailActivity.Launcher for an intent, which the shadow
 * application records instead of starting. The test then builds the activity from that intent,
 * taps views and spins the main looper until the player, a dialog or the backend's recorded user
 * state matches. The controller is kept in detail so that stop can tear the page down before
 * logging out, stopping the backend and resetting process-wide statics. Episodes sit in pager
 * pages rather than at fixed ids, so helpers walk the view tree to find the one whose player is
 * playing.
 */
package com.melnodex.business.theater

import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.melnodex.business.dramacontent.api.view.DramaEpisodeView
import com.melnodex.business.dramacontent.api.view.DramaPlayVideoView
import com.melnodex.business.dramacontent.api.view.VideoSeekView
import com.melnodex.business.dramacontent.common.bean.DramaDetailParam
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.dramacontent.common.manager.DramaConfigManager
import com.melnodex.business.ijk.ijkplayer.MediaPlayerService
import com.melnodex.business.redenvelopes.dialog.RedEnvelopeSplashDialog
import com.melnodex.business.theater.view.activity.DramaDetailActivity
import com.melnodex.business.theater.view.dialog.EpisodeDialog
import com.melnodex.business.theater.view.dialog.LockDialog
import com.melnodex.zhuiju.AppRun
import com.melnodex.zhuiju.R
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import unnamed.AccountManager
import unnamed.CsjDramaDetailPager
import unnamed.WxsDramaDetailPager

/** Issue 9: the drama detail page from DramaDetailActivity.Launcher.start: player, episode picker, unlock, like / collect, logs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DramaDetailTest {
    /**
     * Started fresh for each test; userState and logs read back what the app sent to it during
     * that test.
     */
    private lateinit var backend: Backend
    /**
     * Stays null until open runs, so the safe calls in stop turn teardown of the page into a no-op
     * for tests that never open one.
     */
    private var detail: ActivityController<DramaDetailActivity>? = null

    @Before
    fun start() {
        // The backend has to be up before startToMain, because the splash and main screen make
        // their first requests while starting.
        backend = Backend.start()
        AppRun.startToMain()
        // The new-user red envelope that follows the start is not this page's.
        if (AppRun.waitUntil { AppRun.dialog() is RedEnvelopeSplashDialog }) AppRun.dialog()!!.dismiss()
    }

    @After
    fun stop() {
        // The page goes first, while the main screen, the login and the backend it was opened
        // against still exist.
        detail?.pause()?.stop()?.destroy()
        AppRun.logOutAndCloseMain()
        Backend.stop()
        AppRun.newProcess()
    }

    /**
     * Pre-order depth-first walk: a matching view comes before its matching descendants, so
     * firstOrNull callers get the outermost one in child order.
     */
    private fun <T : View> all(v: View, c: Class<T>): List<T> = (if (c.isInstance(v)) listOf(c.cast(v)!!) else emptyList()) +
            if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it), c) } else emptyList()

    /**
     * Launcher.start only records the intent on the shadow application, and nextStartedActivity
     * pops it. Each launch therefore needs exactly one read, or a later read returns a stale
     * intent.
     */
    private fun launch(from: android.app.Activity, id: String, source: String): android.content.Intent {
        DramaDetailActivity.Launcher.start(from, DramaDetailParam(jumpFrom = "1", dramaInfo = DramaInfo().apply { this.id = id; sourceFrom = source }))
        return shadowOf(AppRun.app).nextStartedActivity
    }

    /**
     * setup runs create, start and resume; the controller is saved so a later newIntent and the
     * teardown in stop reach the same instance.
     */
    private fun open(id: String, source: String) = Robolectric.buildActivity(DramaDetailActivity::class.java, launch(AppRun.mainController!!.get(), id, source))
        .setup().also { detail = it }.get()

    /** The csj drama 5000001 (80 episodes), opened from the main screen as a list does. */
    private fun csj() = open("5000001", "csj").also { act ->
        assertTrue(AppRun.waitUntil(6000) { AppRun.idleFor(200); AppRun.texts(act).containsAll(listOf("重生之逆袭人生", "正在播放第1集", "全80集")) })
    }

    /** The wxs drama 900001 (20 episodes, locked from 4 on), playing episode 1. */
    private fun wxs() = open("900001", "wxs").also { assertPlays(it, 1) }

    /**
     * Read from the app-wide AccountManager, which holds the visitor account logged in during
     * start.
     */
    private fun token() = AccountManager.getInstance(AppRun.app).loginToken

    private fun pick(act: DramaDetailActivity, episode: Int) {
        act.findViewById<View>(R.id.rl_bottom_layout).performClick()
        AppRun.idleFor(200)
        val grid = (AppRun.dialog() as EpisodeDialog).findViewById<RecyclerView>(R.id.recyclerView)
        // The dialog's list has no real size under Robolectric, so it is measured and laid out by
        // hand at 1080 by 4000 px. That makes view holders exist for the positions that get
        // clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 4000)
        // Adapter positions are zero-based: episode 6 is position 5. A holder that was never bound
        // comes back null and fails on the !! here.
        grid.findViewHolderForAdapterPosition(episode - 1)!!.itemView.performClick()
    }

    /**
     * Hands the seek callback the full duration of the playing episode, which the tests use to end
     * that episode. A null playing episode or callback fails on the !! calls.
     */
    private fun seekToEnd(root: View) = playing(root)!!.findViewById<VideoSeekView>(R.id.video_seek_bar).seekBarChanged!!
        .invoke(playing(root)!!.findViewById<DramaPlayVideoView>(R.id.videoPlayView).getDuration())

    private fun assertPlays(act: DramaDetailActivity, episode: Int) {
        val root = act.window.decorView
        // Each round idles 200 ms of looper time and then needs no dialog showing and the playing
        // episode's index to match. On a timeout the message lists the top dialog, every episode
        // view's index and the screen texts.
        assertTrue("episode $episode: ${AppRun.dialog()} ${all(root, DramaEpisodeView::class.java).map { it.dramaInfo?.index }} ${AppRun.texts(act)}",
            AppRun.waitUntil(10000) { AppRun.idleFor(200); AppRun.dialog() == null && playing(root)?.dramaInfo?.index == episode })
        assertTrue(AppRun.texts(act).contains("正在播放第${episode}集"))
    }

    /** The backend moved the lock start and counted the ad unlocks (k_value). */
    private fun assertUnlocked(lockStart: Int, adUnlocks: Int) = backend.userState(token())!!.let {
        // Both values go in one pair, so a failure shows the lock start for 900001 and k_value
        // together.
        assertEquals(lockStart to adUnlocks, it.getAsJsonObject("lock_start").get("900001").asInt to it.get("k_value").asInt)
    }

    /**
     * Null while every player is paused or still loading, so a caller has to look the view up
     * while it plays and keep it for later checks.
     */
    private fun playing(root: View) = all(root, DramaEpisodeView::class.java).firstOrNull { it.findViewById<DramaPlayVideoView>(R.id.videoPlayView).isPlaying() }

    @Test
    fun csjDramaPlaysThenANewIntentOpensAWxsDramaThatPausesAndSeeks() {
        val act = csj()
        val root = act.window.decorView
        assertEquals(1, all(root, CsjDramaDetailPager::class.java).size)
        assertTrue(act.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)

        // A list opening a second drama over the page (singleTop) delivers a new intent: the csj player goes, the wxs drama plays.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, act.packageManager.getActivityInfo(act.componentName, 0).launchMode)
        // Same controller, same activity instance: the page must swap its content rather than be
        // recreated.
        detail!!.newIntent(launch(act, "900001", "wxs"))
        assertPlays(act, 1)
        assertTrue(AppRun.texts(act).containsAll(listOf("雨夜追凶", "全20集")))
        val players = act.findViewById<ViewGroup>(R.id.fl_container)
        // Exactly one child, and it is the wxs pager, which shows that the csj pager was removed
        // and not just hidden.
        assertEquals(listOf(WxsDramaDetailPager::class.java), (0 until players.childCount).map { players.getChildAt(it).javaClass })
        val ep = playing(root)!!
        val pv = ep.findViewById<DramaPlayVideoView>(R.id.videoPlayView)
        assertTrue(pv.getDuration() > 0)

        ep.findViewById<View>(R.id.m3).performClick()
        AppRun.idleFor(100)
        assertFalse(pv.isPlaying())
        assertEquals(View.VISIBLE, ep.findViewById<View>(R.id.iv_pause).visibility)
        ep.findViewById<View>(R.id.m3).performClick()
        AppRun.idleFor(100)
        assertTrue(pv.isPlaying())
        val half = pv.getDuration() / 2
        // With a 60 000 ms duration, half is 30 000 and the position must land in 30 000..32 000.
        // The slack allows for playback during the 100 ms idle.
        ep.findViewById<VideoSeekView>(R.id.video_seek_bar).seekBarChanged!!.invoke(half)
        AppRun.idleFor(100)
        assertTrue("${pv.getCurrentPosition()} vs $half", pv.getCurrentPosition().toLong() in half..half + 2000)
    }

    @Test
    fun episodePickerPlaysThePickedEpisode() {
        val act = wxs()
        pick(act, 3)
        assertPlays(act, 3)
        // The playing episode's player is the started player service's.
        assertEquals(MediaPlayerService::class.java.name, shadowOf(AppRun.app).peekNextStartedService()?.component?.className)
        // getMediaPlayer is a static on the service, so the running player is read without binding
        // to the service.
        assertTrue(MediaPlayerService.getMediaPlayer()!!.isPlaying)
    }

    @Test
    fun lockedEpisodesUnlockThroughTheAdOnceTheAdIntervalHasPassed() {
        val act = wxs()
        val root = act.window.decorView
        // Picking episode 6, past the lock start (4), goes to episode 4, whose "watch the ad" badge plays the ad at once.
        pick(act, 6)
        assertPlays(act, 4)
        // The lock start moves from 4 to 6 after one ad, so one ad opens two episodes, 4 and 5.
        // The second ad moves it to 8.
        assertUnlocked(6, 1)

        // Episodes 4 and 5 play to the end; the pager moves on to the locked episode 6, which asks through the lock dialog.
        seekToEnd(root)
        assertPlays(act, 5)
        seekToEnd(root)
        assertTrue(AppRun.waitUntil(6000) { AppRun.idleFor(200); AppRun.dialog() is LockDialog })
        // The configured 30 s between ad unlocks holds the second ad back until they have passed.
        AppRun.dialog()!!.findViewById<View>(R.id.ll_btn_lock).performClick()
        // The toast text carries a seconds count, so the regex accepts any number of digits.
        assertTrue(AppRun.waitUntil { ShadowToast.getLatestToast()?.view?.let { v -> AppRun.texts(v).any { it.matches(Regex("请\\d+秒后再解锁")) } } == true })
        // Moving lastAdTime back by 30 000 ms stands in for the interval passing, so the test
        // needs no real wait. The idle lets any pending UI work run before the retry.
        DramaConfigManager.instance.lastAdTime -= 30_000
        AppRun.idleFor(600)
        AppRun.dialog()!!.findViewById<View>(R.id.ll_btn_lock).performClick()
        assertPlays(act, 6)
        assertUnlocked(8, 2)
    }

    @Test
    fun likeAndCollectCountAndMarkOnTheServer() {
        val act = csj()
        val likes = act.findViewById<TextView>(R.id.tv_like_num)
        val collects = act.findViewById<TextView>(R.id.tv_collect_num)
        // On a fresh backend both counters start at zero, so 1 after the taps means each tap
        // counted once.
        assertEquals("0" to "0", likes.text.toString() to collects.text.toString())
        act.findViewById<View>(R.id.gq).performClick()
        AppRun.idleFor(500)
        act.findViewById<View>(R.id.g9).performClick()
        assertTrue(AppRun.waitUntil(4000) { AppRun.idleFor(200); likes.text.toString() == "1" && collects.text.toString() == "1" })
        // The comparison is on the serialized JSON, so the list must hold this id only, in this
        // exact form.
        assertTrue(AppRun.waitUntil(4000) { backend.userState(token())?.get("collected")?.toString() == "[\"5000001\"]" })
        assertEquals("[1]", backend.userState(token())!!.getAsJsonObject("liked").get("5000001").toString())
    }

    @Test
    fun playAndPauseAreLoggedToTheBackend() {
        val act = wxs()
        // Matches an operate log by drama id, episode and operate code. The test expects code 3
        // once playback starts and code 5 after the click.
        fun logged(operate: String) = backend.logs("operate").any { it["dramaid"].asString == "900001" && it["episode"].asString == "1" && it["operate"].asString == operate }
        // History maps the drama id to the episode being watched, here 1.
        assertTrue(AppRun.waitUntil { logged("3") && backend.userState(token())!!.getAsJsonObject("history").toString() == "{\"900001\":1}" })
        AppRun.idleFor(1500)
        playing(act.window.decorView)!!.findViewById<View>(R.id.m3).performClick()
        assertTrue(AppRun.waitUntil { logged("5") })
    }
}
