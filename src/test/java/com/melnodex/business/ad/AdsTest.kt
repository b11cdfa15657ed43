/*
 * Runs Robolectric tests that drive the app's ad flows from the same entry points the app uses. A
 * Backend is started before each test, and tests edit its config, polling answer and switches
 * before the app reads them. Rewarded videos are requested through VideoAdFactory, directly or
 * through the H5 bridge. Polling switches, bidding unlock, ad-log upload, the red envelope
 * dialog's native ad and the sizing of native material are each checked. After each test, the fill
 * switches of ATRewardVideoAd and ATInterstitial are restored, the user is logged out and the
 * backend is stopped, in that order.
 */
package com.melnodex.business.ad

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import backend.Backend
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.nativead.api.ATNativeMaterial
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.melnodex.business.ad.bean.AdResultInfo
import com.melnodex.business.ad.factory.VideoAdFactory
import com.melnodex.business.ad.report.db.TopOnLogDatabase
import com.melnodex.business.ad.view.CountAdCloseView
import com.melnodex.business.ad.view.renderview.CommonBottomAdMaterialView
import com.melnodex.business.dramacontent.api.view.DramaEpisodeView
import com.melnodex.business.dramacontent.api.view.DramaPlayVideoView
import com.melnodex.business.dramacontent.api.view.VideoSeekView
import com.melnodex.business.dramacontent.common.bean.DramaDetailParam
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.main.view.activity.MainActivity
import com.melnodex.business.nativeh5.view.activity.CommonH5Activity
import com.melnodex.business.redenvelopes.dialog.RedEnvelopeSplashDialog
import com.melnodex.business.theater.view.activity.DramaDetailActivity
import com.melnodex.business.theater.view.dialog.LockDialog
import com.melnodex.zhuiju.AppRun
import com.melnodex.zhuiju.R
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.AccountManager
import unnamed.ApiUrls
import unnamed.DensityUtils
import unnamed.PageNavigator
import unnamed.PollingControl
import unnamed.PollingSettings

/** Issue 8: rewarded video, bidding, native ad dialog and the ad-event log, from the app's callers. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * Replaced for every test by start, so edits one test makes to its answers do not carry over
     * to the next.
     */
    private lateinit var backend: Backend

    @Before
    fun start() { backend = Backend.start() }

    @After
    fun stop() {
        // The bidding test turns both fill switches off. Restoring them here keeps later tests
        // from seeing failed ad loads.
        ATRewardVideoAd.setFill(true)
        ATInterstitial.setFill(true)
        AppRun.logOutAndCloseMain()
        Backend.stop()
        AppRun.newProcess()
    }

    /** The sign dialog's button: VideoAdFactory.watchRewardVideoWithCallback(activity, "rewardvideoqd"). */
    private fun signVideo(main: MainActivity): AdResultInfo<*> {
        // The callback sets result asynchronously. waitUntil keeps checking until it is set, and
        // the assert fails the test if that never happens, so the non-null assertion on return
        // holds.
        var result: AdResultInfo<*>? = null
        VideoAdFactory.watchRewardVideoWithCallback(main, "rewardvideoqd") { result = it }
        assertTrue(AppRun.waitUntil { result != null })
        return result!!
    }

    /** The H5 page's `_SHBridge.postMessage("ad.videoAsync")`, as H5Test drives it: the answer carries the watched ad's value. */
    @Test
    fun h5VideoAnswerCarriesTheAdValue() {
        // The H5 activity is only requested here. The next line takes its intent from
        // nextStartedActivity and builds the activity so its WebView exists.
        PageNavigator.openH5(AppRun.startToMain(), ApiUrls.aboutUsUrl)
        val page = Robolectric.buildActivity(CommonH5Activity::class.java, shadowOf(AppRun.app).nextStartedActivity).setup().get()
        // The page's WebView is the first child of the container with id R.id.a8i.
        val web = page.findViewById<ViewGroup>(R.id.a8i).getChildAt(0) as WebView
        val bridge = shadowOf(web).getJavascriptInterface("_SHBridge")
        // Reflection calls postMessage the way page script would. Setting isAccessible lets invoke
        // succeed even when the bridge class or method is not public.
        bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }
            .invoke(bridge, """{"method":"ad.videoAsync","params":{"position":"rewardvideoqd"},"callback":"cb_video"}""")
        // The answer is found by the callback name cb_video, which the request above gave,
        // appearing in the last JavaScript evaluated on the WebView.
        assertTrue(AppRun.waitUntil { shadowOf(web).lastEvaluatedJavascript?.contains("cb_video") == true })
        // Keeps the text after the first "SHBridge.handle(" and drops the trailing ")", leaving
        // the JSON payload whose data object is checked.
        val data = JSONObject(shadowOf(web).lastEvaluatedJavascript.substringAfter("SHBridge.handle(").removeSuffix(")")).getJSONObject("data")
        assertEquals(0, data.getInt("code"))
        // ecpm_info arrives as a string that holds JSON, so it is parsed a second time.
        val value = JSONObject(data.getString("ecpm_info"))
        // gametype echoes the requested position rewardvideoqd. pagetype and ecpm are expected to
        // be rewardvideonormal and 30.0.
        assertEquals(listOf("rewardvideoqd", "rewardvideonormal", "30.0"), listOf("gametype", "pagetype", "ecpm").map { value.getString(it) })
        assertTrue(value.getString("route_id").isNotEmpty())
    }

    /** Polls again with adv_onoff changed by [edit] and waits until the app applied it. */
    private fun repoll(edit: (JsonArray) -> Unit, applied: () -> Boolean) {
        // The polling answer's adv_onoff array is edited in place, so the restarted poll serves
        // the changed list. applied then waits until the app reflects it.
        edit(backend.polling().getAsJsonArray("adv_onoff"))
        PollingControl.restartPolling()
        assertTrue(AppRun.waitUntil(done = applied))
    }

    /**
     * Appends an entry to the end of adv_onoff. The finally block depends on this when it removes
     * the last two entries.
     */
    private fun off(type: String): (JsonArray) -> Unit = { it.add(JsonObject().apply { addProperty("gametype", type); addProperty("onoff", false) }) }

    @Test
    fun pollingSwitchesBlockPositionsAndPageTypes() {
        val main = AppRun.startToMain()
        try {
            // With only the page type rewardvideonormal blocked, a sign video ends with status 3.
            repoll(off("rewardvideonormal")) { AdConfig.isPgTypeBlocked("rewardvideonormal") }
            assertEquals(3, signVideo(main).status)
            // With the position rewardvideoqd also blocked, the status becomes -2.
            repoll(off("rewardvideoqd")) { AdConfig.isBlocked("rewardvideoqd") }
            assertEquals(-2, signVideo(main).status)
        } finally { // the switchboard outlives the test: poll the stock answer again
            // Removes the two entries added above and waits until neither block is reported any
            // more.
            repoll({ it.remove(it.size() - 1); it.remove(it.size() - 1) }) { !AdConfig.isBlocked("rewardvideoqd") && !AdConfig.isPgTypeBlocked("rewardvideonormal") }
        }
    }

    /**
     * Collects depth-first, parent before children, every view from v down that is an instance of
     * c, v included.
     */
    private fun <T : View> all(v: View, c: Class<T>): List<T> = (if (c.isInstance(v)) listOf(c.cast(v)!!) else emptyList()) +
            if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it), c) } else emptyList()

    /**
     * Returns the first DramaEpisodeView whose videoPlayView is playing, or null when none is.
     */
    private fun playing(root: View) = all(root, DramaEpisodeView::class.java).firstOrNull { it.findViewById<DramaPlayVideoView>(R.id.videoPlayView).isPlaying() }

    @Test
    fun biddingUnlockEndsWhenOneOrBothSidesFail() {
        // Episode 2 is the first locked one. The last assertion checks that the backend moved this
        // value to 4 after the unlock.
        backend.config().addProperty("lock_start_num", 2)
        val main = AppRun.startToMain()
        // The red envelope dialog may or may not appear. It is dismissed when it does, so that
        // AppRun.dialog() later refers to the lock dialog.
        if (AppRun.waitUntil { AppRun.dialog() is RedEnvelopeSplashDialog }) AppRun.dialog()!!.dismiss()
        backend.setSwitch("global_price_competition", true)
        // Polling restarts so the app picks up the bidding switch, and the next line waits until
        // it has.
        PollingControl.restartPolling()
        assertTrue(AppRun.waitUntil { PollingSettings.isGlobalAdBiddingOn() })
        DramaDetailActivity.Launcher.start(main, DramaDetailParam(jumpFrom = "1", dramaInfo = DramaInfo().apply { id = "900001"; sourceFrom = "wxs" }))
        val root = Robolectric.buildActivity(DramaDetailActivity::class.java, shadowOf(AppRun.app).nextStartedActivity).setup().get().window.decorView
        // idleFor runs the main looper between checks, which lets playback start within the 8000
        // ms limit.
        assertTrue(AppRun.waitUntil(8000) { AppRun.idleFor(100); playing(root) != null })
        // Episode 1 plays to its end; the locked episode 2 asks through the lock dialog.
        playing(root)!!.let { it.findViewById<VideoSeekView>(R.id.video_seek_bar).seekBarChanged!!.invoke(it.findViewById<DramaPlayVideoView>(R.id.videoPlayView).getDuration()) }
        assertTrue(AppRun.waitUntil(6000) { AppRun.idleFor(200); AppRun.dialog() is LockDialog })
        val watch = AppRun.dialog()!!.findViewById<View>(R.id.ll_btn_lock)
        // With neither ad type filling, both sides of bidding fail and the click must end with the
        // load-failure toast.
        ATRewardVideoAd.setFill(false)
        ATInterstitial.setFill(false)
        watch.performClick()
        assertTrue(AppRun.waitUntil { ShadowToast.getLatestToast()?.view?.let { "广告加载失败，请稍后重试" in AppRun.texts(it) } == true })
        // Now only the rewarded video fails. The unlock must still finish, closing the dialog and
        // playing episode 2.
        ATInterstitial.setFill(true)
        AppRun.idleFor(600)
        watch.performClick()
        assertTrue(AppRun.waitUntil(8000) { AppRun.idleFor(200); AppRun.dialog() == null && playing(root)?.dramaInfo?.index == 2 })
        val token = AccountManager.getInstance(main).loginToken
        // The backend keeps lock_start per drama id and per login token.
        assertEquals(4, backend.userState(token)!!.getAsJsonObject("lock_start").get("900001").asInt)
    }

    @Test
    fun adLogPast10RowsIsUploadedAndTheRestOnActivityStart() {
        val main = AppRun.startToMain()
        // The new visitor's red envelope logs its native ad: rows below the threshold wait for the next upload.
        assertTrue(AppRun.waitUntil { AppRun.dialog() is RedEnvelopeSplashDialog })
        val dao = TopOnLogDatabase.getDatabase().getDao()
        fun rows() = runBlocking { dao.countLogs() }
        // kept is the number of rows already waiting in the log table, and sent is the number of
        // rows already uploaded.
        val kept = rows()
        val sent = backend.logs("topon").size
        // Four sign videos, each ending with status 0, add 12 rows. The 10 that pass the threshold
        // are uploaded and 2 stay, so the table holds kept + 2.
        repeat(4) { assertEquals(0, signVideo(main).status) }
        assertTrue(AppRun.waitUntil { backend.logs("topon").size == sent + 10 && rows() == kept + 2 })
        // Each uploaded log has exactly one key, its kind. single fails the test otherwise.
        val kinds = backend.logs("topon").drop(sent).map { it.keySet().single() }
        assertEquals(listOf("sdkrequest", "sdkreturn", "sdkshow"), kinds.take(3))
        // Cycling the main activity's lifecycle triggers the upload of all remaining rows.
        AppRun.mainController!!.pause().stop().restart().resume() // back to the main screen, where the app shows that video
        assertTrue(AppRun.waitUntil { rows() == 0 })
        // For example, with sent 5 and kept 1, 10 rows are uploaded during the videos and 3 on
        // restart, giving 5 + 1 + 12 = 18.
        assertEquals(sent + kept + 12, backend.logs("topon").size)
    }

    @Test
    fun redEnvelopeDialogShowsNativeAdWithCloseCountdown() {
        AppRun.startToMain()
        // MainActivity's new-user check shows the red envelope dialog; it waited for its native ad.
        assertTrue(AppRun.waitUntil { AppRun.dialog() is RedEnvelopeSplashDialog })
        val dialog = AppRun.dialog() as RedEnvelopeSplashDialog
        val ad = dialog.getRenderView()
        assertEquals(View.VISIBLE, ad.visibility)
        val close = ad.findViewById<CountAdCloseView>(R.id.jq)
        // The close view first shows a countdown of 1 to 3.
        assertTrue(close.text.toString() in listOf("1", "2", "3"))
        // A click during the countdown leaves the ad shown.
        close.performClick()
        assertEquals(View.VISIBLE, ad.visibility)
        AppRun.idleFor(3000)
        // After 3000 ms the countdown has ended and the view shows the multiplication sign. The
        // next click hides the ad once idleFor(0) runs the posted work.
        assertEquals("\u00d7", close.text.toString())
        close.performClick()
        AppRun.idleFor(0)
        assertEquals(View.GONE, ad.visibility)
    }

    @Test
    fun nativeMaterialOfUnknownSizeTakesTheFallbackRatio() {
        val view = CommonBottomAdMaterialView(AppRun.app)
        // The material gives a main image URL but no size, so the view must fall back to its
        // default ratio.
        view.bindMaterial(object : ATNativeMaterial("Sample ad", "Native ad", "Learn more", "AnyThink") {
            override fun getMainImageUrl() = "file:///cover.png"
        })
        // The image is the first child of the container with id R.id.jr.
        val image = view.findViewById<ViewGroup>(R.id.jr).getChildAt(0)
        // For example, if dp2px(210) returns 210, the expected width is 123.05 truncated to 123.
        assertEquals((DensityUtils.dp2px(210) * 0.5859375f).toInt(), image.layoutParams.width)
    }
}
