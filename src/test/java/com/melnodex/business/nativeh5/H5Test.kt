package com.melnodex.business.nativeh5

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import backend.Backend
import com.melnodex.business.app.account.bean.AccountInfo
import com.melnodex.business.app.account.bean.LoginInfo
import com.melnodex.business.nativeh5.view.activity.CommonH5Activity
import com.melnodex.common.view.widget.TitleBar
import com.melnodex.zhuiju.AppRun
import com.melnodex.zhuiju.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.AccountEvent
import unnamed.AccountManager
import unnamed.ApiUrls
import unnamed.PageNavigator

/** Issue 14: the H5 page opened by PageNavigator.openH5 and its JS bridge, called the way a page calls it. */
@RunWith(RobolectricTestRunner::class)
class H5Test {
    @After
    fun stop() = Backend.stop()

    private fun open(url: String): CommonH5Activity {
        PageNavigator.openH5(AppRun.startToMain(), url)
        return Robolectric.buildActivity(CommonH5Activity::class.java, shadowOf(AppRun.app).nextStartedActivity).setup().get()
    }

    private fun web(page: CommonH5Activity) = page.findViewById<ViewGroup>(R.id.a8i).getChildAt(0) as WebView

    /** `_SHBridge.postMessage` as the page's script calls it; the sync answer is returned. */
    private fun post(web: WebView, method: String, params: String = "{}", callback: String = "cb_$method"): JSONObject {
        val bridge = shadowOf(web).getJavascriptInterface("_SHBridge")
        val answer = bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }
            .invoke(bridge, """{"method":"$method","params":$params,"callback":"$callback"}""") as String
        return JSONObject(answer)
    }

    /** Every script handed to the page, one main-thread task at a time. */
    private val evaluations = mutableListOf<String>()

    /** Waits for the page's script to be handed the answer for [callback], and a second longer for any repeat. */
    private fun answer(web: WebView, callback: String): JSONObject {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 8000
        var answered = 0L
        while (System.currentTimeMillis() < end && (answered == 0L || System.currentTimeMillis() < answered + 1000)) {
            if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
            val js = shadowOf(web).lastEvaluatedJavascript
            if (js != null && js !== evaluations.lastOrNull()) evaluations += js
            if (answered == 0L && js?.contains(callback) == true) answered = System.currentTimeMillis()
        }
        assertTrue(answered > 0)
        return JSONObject(shadowOf(web).lastEvaluatedJavascript.substringAfter("SHBridge.handle(").removeSuffix(")"))
    }

    @Test
    fun pageLoadsWithFlagsFailsAndRetries() {
        Backend.start()
        val page = open(ApiUrls.aboutUsUrl)
        val web = web(page)
        val loading = page.findViewById<View>(R.id.a80)
        assertEquals(ApiUrls.aboutUsUrl, shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, loading.visibility)
        shadowOf(web).webViewClient.onPageFinished(web, ApiUrls.aboutUsUrl) // as the WebView reports a loaded page
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        AppRun.idleFor(1000) // the loading view stays at least 500 ms
        assertEquals(View.GONE, loading.visibility)
        val titleBar = page.findViewById<TitleBar>(R.id.p3)
        assertTrue(AppRun.texts(titleBar).contains(web.title))
        assertEquals(View.GONE, titleBar.getChildAt(titleBar.childCount - 1).visibility) // isHideTitleBottomLine=1

        shadowOf(web).webViewClient.onReceivedError(web, -2, "net error", ApiUrls.aboutUsUrl)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.lh).visibility)
        page.findViewById<View>(R.id.a5u).performClick()
        assertEquals(ApiUrls.aboutUsUrl, shadowOf(web).lastLoadedUrl)
        assertEquals(View.GONE, page.findViewById<View>(R.id.lh).visibility)
    }

    @Test
    fun bridgeAnswersThePage() {
        Backend.start()
        val web = web(open(ApiUrls.aboutUsUrl))
        post(web, "SHBridge.registerMethodAsync", """{"msg":"onLoginSuccess"}""", "login_cb")
        val info = LoginInfo().apply { setPlatform(2); setNickname("追剧人") }
        AccountManager.getInstance(AppRun.app).saveAccountWithCallback(AccountInfo(mutableMapOf(2 to info), 2).apply { isOnLine = true },
            AccountEvent().apply { setPlatform(2) })
        answer(web, "login_cb")
        val user = post(web, "getInfoSync")
        assertEquals(1, user.getInt("code"))
        assertEquals("追剧人", user.getJSONObject("data").getString("nick"))

        post(web, "setCacheSync", """{"key":"k","value":"v1"}""")
        assertEquals("v1", post(web, "getCacheSync", """{"key":"k"}""").getJSONObject("data").getString("result"))

        post(web, "toastAsync", """{"msg":"页面提示"}""")
        assertTrue(AppRun.waitUntil { ShadowToast.shownToastCount() > 0 })

        post(web, "aliPayAsync", """{"content":"order=1"}""")
        assertEquals("0", answer(web, "cb_aliPayAsync").getJSONObject("data").getString("status"))
        assertEquals(1, evaluations.count { "cb_aliPayAsync" in it }) // answered once, not twice

        post(web, "ad.videoAsync", """{"position":"rewardvideoqd"}""")
        assertEquals(0, answer(web, "cb_ad.videoAsync").getJSONObject("data").getInt("code"))

        assertEquals(2, post(web, "noSuchMethodSync").getInt("code"))
    }
}
