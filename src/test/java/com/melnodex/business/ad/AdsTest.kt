package com.melnodex.business.ad

import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import backend.Backend
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.melnodex.business.ad.bean.AdRequestInfo
import com.melnodex.business.ad.bean.AdResultInfo
import com.melnodex.business.ad.factory.BiddingAdFactory
import com.melnodex.business.ad.factory.VideoAdFactory
import com.melnodex.business.ad.report.db.TopOnLogDatabase
import com.melnodex.business.ad.view.CountAdCloseView
import com.melnodex.business.main.view.activity.MainActivity
import com.melnodex.business.redenvelopes.dialog.RedEnvelopeSplashDialog
import com.melnodex.zhuiju.AppRun
import com.melnodex.zhuiju.R
import kotlinx.coroutines.async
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
import unnamed.PollingControl

/** Issue 8: rewarded video, bidding, native ad dialog and the ad-event log, from the app's callers. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private lateinit var backend: Backend

    @Before
    fun start() { backend = Backend.start() }

    @After
    fun stop() = Backend.stop()

    /** The sign dialog's button: VideoAdFactory.watchRewardVideoWithCallback(activity, "rewardvideoqd"). */
    private fun signVideo(main: MainActivity): AdResultInfo<*> {
        var result: AdResultInfo<*>? = null
        VideoAdFactory.watchRewardVideoWithCallback(main, "rewardvideoqd") { result = it }
        assertTrue(AppRun.waitUntil { result != null })
        return result!!
    }

    @Test
    fun signButtonVideoPlaysToRewardWithAdValue() {
        val main = AppRun.startToMain()
        val result = signVideo(main)
        assertEquals(0, result.status)
        val value = JSONObject(result.adValueParams)
        assertEquals("rewardvideoqd", value.getString("gametype"))
        assertEquals("rewardvideonormal", value.getString("pagetype"))
        assertEquals("30.0", value.getString("ecpm"))
        assertTrue(value.getString("route_id").isNotEmpty())
    }

    /** Polls again with adv_onoff changed by [edit] and waits until the app applied it. */
    private fun repoll(edit: (JsonArray) -> Unit, applied: () -> Boolean) {
        edit(backend.polling().getAsJsonArray("adv_onoff"))
        PollingControl.restartPolling()
        assertTrue(AppRun.waitUntil(done = applied))
    }

    private fun off(type: String): (JsonArray) -> Unit = { it.add(JsonObject().apply { addProperty("gametype", type); addProperty("onoff", false) }) }

    @Test
    fun pollingSwitchesBlockPositionsAndPageTypes() {
        val main = AppRun.startToMain()
        try {
            repoll(off("rewardvideonormal")) { AdConfig.isPgTypeBlocked("rewardvideonormal") }
            assertEquals(3, signVideo(main).status)
            repoll(off("rewardvideoqd")) { AdConfig.isBlocked("rewardvideoqd") }
            assertEquals(-2, signVideo(main).status)
        } finally { // the switchboard outlives the test: poll the stock answer again
            repoll({ it.remove(it.size() - 1); it.remove(it.size() - 1) }) { !AdConfig.isBlocked("rewardvideoqd") && !AdConfig.isPgTypeBlocked("rewardvideonormal") }
        }
    }

    /** As DramaLockManager asks when bidding is on: the rewarded video against the interstitial. */
    private fun bid(main: MainActivity, videoPlacement: String, interstitialPlacement: String): AdResultInfo<Any> {
        val call = main.lifecycleScope.async {
            BiddingAdFactory.loadBiddingAd(main, AdRequestInfo("rewardvideojjjs", "rewardvideonormal", videoPlacement),
                AdRequestInfo("rewardvideojjjs", "rewardvideo", interstitialPlacement), "看完广告即可解锁剧集")
        }
        assertTrue("bidding never ended", AppRun.waitUntil { call.isCompleted })
        return runBlocking { call.await() }
    }

    @Test
    fun biddingShowsHigherEcpmAndEndsWhenOneSideFails() {
        val main = AppRun.startToMain()
        fun ecpm(r: AdResultInfo<Any>) = r.status.toString() + "/" + JSONObject(r.adValueParams).getString("ecpm")
        assertEquals("0/30.0", ecpm(bid(main, "video", "interstitial")))
        assertEquals("0/20.0", ecpm(bid(main, "", "interstitial")))
        assertEquals("0/30.0", ecpm(bid(main, "video", "")))
        assertEquals(1, bid(main, "", "").status)
    }

    @Test
    fun adLogPast10RowsIsUploadedAndTheRestOnActivityStart() {
        val main = AppRun.startToMain()
        val dao = TopOnLogDatabase.getDatabase().getDao()
        fun rows() = runBlocking { dao.countLogs() }
        assertTrue(AppRun.waitUntil { rows() == 0 })
        val sent = backend.logs("topon").size
        repeat(4) { assertEquals(0, signVideo(main).status) }
        assertTrue(AppRun.waitUntil { backend.logs("topon").size == sent + 10 && rows() == 2 })
        val kinds = backend.logs("topon").drop(sent).map { it.keySet().single() }
        assertEquals(listOf("sdkrequest", "sdkreturn", "sdkshow"), kinds.take(3))
        Robolectric.buildActivity(ComponentActivity::class.java).setup()
        assertTrue(AppRun.waitUntil { rows() == 0 })
        assertEquals(sent + 12, backend.logs("topon").size)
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
        assertTrue(close.text.toString() in listOf("1", "2", "3"))
        close.performClick()
        assertEquals(View.VISIBLE, ad.visibility)
        AppRun.idleFor(3000)
        assertEquals("\u00d7", close.text.toString())
        close.performClick()
        AppRun.idleFor(0)
        assertEquals(View.GONE, ad.visibility)
    }
}
