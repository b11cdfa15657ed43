/*
 * Exercises CommonH5Activity, opened through PageNavigator.openH5 from main. It calls the
 * WebView's _SHBridge object with the JSON message a page script would send, and calls the
 * WebView's clients by hand as a loading page would. Sync methods answer through postMessage's
 * return string. Async methods answer later by evaluating a script that passes the answer to
 * SHBridge.handle; answer() catches that by stepping the main looper one task at a time. Setup
 * makes a new WeChat manager, registers ActivityTracker again for this test's Application, then
 * starts the backend. Teardown sets WeChat user 1 back, logs out, closes main and stops the
 * backend.
 */
package com.melnodex.business.nativeh5

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import backend.Backend
import com.melnodex.business.login.view.dialog.LoginDialog
import com.melnodex.business.nativeh5.view.activity.CommonH5Activity
import com.melnodex.common.view.widget.TitleBar
import com.melnodex.zhuiju.AppRun
import com.melnodex.zhuiju.R
import com.melnodex.zhuiju.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.openapi.WXApiImpl
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import unnamed.AccountManager
import unnamed.ActivityTracker
import unnamed.ApiUrls
import unnamed.PageNavigator
import unnamed.WechatConfig

/** Issue 14: the H5 page opened by PageNavigator.openH5 and its JS bridge, called the way a page calls it. */
@RunWith(RobolectricTestRunner::class)
class H5Test {
    /**
     * Started anew for each test and read by login token or WeChat user number.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        AppRun.newWxManager()
        // ActivityTracker registers once per process: follow this test's Application, as a new process does.
        ActivityTracker::class.java.getDeclaredField("registered").apply { isAccessible = true }.set(null, false)
        ActivityTracker.init(AppRun.app)
        backend = Backend.start()
    }

    @After
    fun stop() {
        // Puts WeChat user 1 back after the wxAuthorize test switches to user 2.
        WXApiImpl.setUser(1)
        AppRun.logOutAndCloseMain()
        Backend.stop()
    }

    private fun open(url: String): CommonH5Activity {
        // Starts main first, then opens the url from it. The H5 intent that PageNavigator started
        // is built into a live activity.
        PageNavigator.openH5(AppRun.startToMain(), url)
        return Robolectric.buildActivity(CommonH5Activity::class.java, shadowOf(AppRun.app).nextStartedActivity).setup().get()
    }

    /**
     * The WebView is the first child of the a8i container.
     */
    private fun web(page: CommonH5Activity) = page.findViewById<ViewGroup>(R.id.a8i).getChildAt(0) as WebView

    /** `_SHBridge.postMessage` as the page's script calls it; the sync answer is returned. */
    private fun post(web: WebView, method: String, params: String = "{}", callback: String = "cb_$method"): JSONObject {
        // postMessage is looked up by reflection on the runtime class of the object registered
        // under _SHBridge.
        val bridge = shadowOf(web).getJavascriptInterface("_SHBridge")
        val answer = bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }
            .invoke(bridge, """{"method":"$method","params":$params,"callback":"$callback"}""") as String
        return JSONObject(answer)
    }

    /** Every script handed to the page, one main-thread task at a time. */
    private val evaluations = mutableListOf<String>()

    /** Waits for the page's script to be handed the answer for [callback], and a second longer for any repeat. */
    private fun answer(web: WebView, callback: String): JSONObject {
        // Deadline is 8 s of real time. Once an answer is seen, the loop runs 1 s more; for
        // example, an answer at 300 ms ends the loop at about 1.3 s.
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 8000
        var answered = 0L
        while (System.currentTimeMillis() < end && (answered == 0L || System.currentTimeMillis() < answered + 1000)) {
            // Running one task at a time lets each evaluated script be read before the next one
            // replaces it. When the looper is idle, the loop sleeps 10 ms so background work can
            // post.
            if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
            val js = shadowOf(web).lastEvaluatedJavascript
            if (js != null && js !== evaluations.lastOrNull()) evaluations += js
            // Only the first script that names the callback sets the time.
            if (answered == 0L && js?.contains(callback) == true) answered = System.currentTimeMillis()
        }
        // Fails if no script named the callback within 8 s.
        assertTrue(answered > 0)
        // Parses the last evaluated script, not the one that matched: the text after
        // SHBridge.handle( with the closing paren removed, so SHBridge.handle({...}) gives {...}.
        return JSONObject(shadowOf(web).lastEvaluatedJavascript.substringAfter("SHBridge.handle(").removeSuffix(")"))
    }

    /** WeChat (the stand-in) answers through WXEntryActivity, as it does on a phone. */
    private fun wechatAnswers() {
        var wx: Intent? = null
        assertTrue(AppRun.waitUntil { wx = shadowOf(AppRun.app).nextStartedActivity; wx?.component?.className == WXEntryActivity::class.java.name })
        Robolectric.buildActivity(WXEntryActivity::class.java, wx).setup()
    }

    @Test
    fun pageLoadsWithFlagsFailsAndRetries() {
        val page = open(ApiUrls.aboutUsUrl)
        val web = web(page)
        val loading = page.findViewById<View>(R.id.a80)
        assertEquals(ApiUrls.aboutUsUrl, shadowOf(web).lastLoadedUrl)
        // The page's WebView must never allow mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        assertEquals(View.VISIBLE, loading.visibility)
        shadowOf(web).webViewClient.onPageFinished(web, ApiUrls.aboutUsUrl) // as the WebView reports a loaded page
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        AppRun.idleFor(1000) // the loading view stays at least 500 ms
        assertEquals(View.GONE, loading.visibility)
        val titleBar = page.findViewById<TitleBar>(R.id.p3)
        // The title bar must show the WebView's title.
        assertTrue(AppRun.texts(titleBar).contains(web.title))
        assertEquals(View.GONE, titleBar.getChildAt(titleBar.childCount - 1).visibility) // isHideTitleBottomLine=1

        // The page shows loading again while the delayed hide of the last one waits: it stays shown.
        post(web, "startLoadingSync")
        // Loading is shown, progress 100 schedules the delayed hide, and loading is shown again
        // before the hide runs. After a second it must still be visible, so the second show wins
        // over the pending hide.
        AppRun.idleFor(10)
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        post(web, "startLoadingSync")
        AppRun.idleFor(1000)
        assertEquals(View.VISIBLE, loading.visibility)

        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The error must bring up the lh view.
        shadowOf(web).webViewClient.onReceivedError(web, -2, "net error", ApiUrls.aboutUsUrl)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.lh).visibility)
        // The retry button a5u reloads the same url and hides the error view again.
        page.findViewById<View>(R.id.a5u).performClick()
        assertEquals(ApiUrls.aboutUsUrl, shadowOf(web).lastLoadedUrl)
        assertEquals(View.GONE, page.findViewById<View>(R.id.lh).visibility)
    }

    @Test
    fun bridgeAnswersThePage() {
        val web = web(open(ApiUrls.aboutUsUrl))
        // Registers login_cb for the page's onLoginSuccess event. The login below must answer it.
        post(web, "SHBridge.registerMethodAsync", """{"msg":"onLoginSuccess"}""", "login_cb")
        post(web, "goToViewLoginSync") // the page asks for login: login dialog -> WeChat -> WXEntryActivity
        assertTrue(AppRun.waitUntil { AppRun.dialog() is LoginDialog })
        val login = AppRun.dialog()!!
        login.findViewById<View>(R.id.ll_agree).performClick()
        // A second passes between the tick and the WeChat tap.
        AppRun.idleFor(1000)
        login.findViewById<View>(R.id.rl_weixin).performClick()
        wechatAnswers()
        answer(web, "login_cb")
        val user = post(web, "getInfoSync")
        // Once logged in, getInfoSync answers code 1, with data.nick matching the nickname the
        // backend holds for usertype 2.
        assertEquals(1, user.getInt("code"))
        val held = backend.userState(AccountManager.getInstance(AppRun.app).loginToken)!!.getAsJsonArray("infos")
            .map { it.asJsonObject }.first { it.get("usertype").asString == "2" }
        assertEquals(held.get("nickname").asString, user.getJSONObject("data").getString("nick"))

        post(web, "setCacheSync", """{"key":"k","value":"v1"}""")
        // What setCacheSync stored under k comes back from getCacheSync as data.result.
        assertEquals("v1", post(web, "getCacheSync", """{"key":"k"}""").getJSONObject("data").getString("result"))

        post(web, "toastAsync", """{"msg":"页面提示"}""")
        assertTrue(AppRun.waitUntil { ShadowToast.getLatestToast()?.view?.let { "页面提示" in AppRun.texts(it) } == true })

        post(web, "aliPayAsync", """{"content":"order=1"}""")
        assertEquals("0", answer(web, "cb_aliPayAsync").getJSONObject("data").getString("status"))
        // answer() collected every evaluation during its wait, including the extra second. A
        // repeated callback script would therefore make the count 2.
        assertEquals(1, evaluations.count { "cb_aliPayAsync" in it }) // answered once, not twice

        post(web, "ad.videoAsync", """{"position":"rewardvideoqd"}""")
        assertEquals(0, answer(web, "cb_ad.videoAsync").getJSONObject("data").getInt("code"))

        // A method the bridge does not know gets code 2 in its sync answer.
        assertEquals(2, post(web, "noSuchMethodSync").getInt("code"))
    }

    @Test
    fun fileInputOpensTheChooserAndACancelAnswersNull() {
        val page = open(ApiUrls.aboutUsUrl)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath()) // Pictures under external storage, as on a phone
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.CAMERA) // storage write is never granted on Android 13+
        // Starts as an empty array, not null, so a null afterwards can only come from the
        // callback.
        var picked: Array<Uri>? = arrayOf()
        shadowOf(web(page)).webChromeClient.onShowFileChooser(web(page), ValueCallback { picked = it }, null)
        val chooser = shadowOf(page).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser?.intent?.action)
        // Cancelling the chooser with no data must pass null to the file callback.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null)
        assertNull(picked)
    }

    @Test
    fun wxAuthorizeAnswersTheSignedInWechatUser() {
        val web = web(open(ApiUrls.aboutUsUrl))
        // User 2 is used so the answer can be told apart from user 1, whom the other logins use.
        WXApiImpl.setUser(2)
        post(web, "wxAuthorizeAsync")
        wechatAnswers()
        // name, openId and unionID must match that user's nickname, openid and unionid on the
        // backend.
        val got = answer(web, "cb_wxAuthorizeAsync").getJSONObject("data")
        val user = backend.wechatUser(WechatConfig.appId, 2)
        assertEquals(user.get("nickname").asString, got.getString("name"))
        assertEquals(user.get("openid").asString, got.getString("openId"))
        assertEquals(user.get("unionid").asString, got.getString("unionID"))
    }
}
