package com.melnodex.zhuiju

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melnodex.business.main.view.activity.MainActivity
import com.melnodex.business.redenvelopes.dialog.RedEnvelopeSplashDialog
import com.melnodex.business.welcome.WelcomeActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import unnamed.AccountManager
import unnamed.AccountStorage
import unnamed.AppInitializer
import unnamed.LoginSessionHelper
import unnamed.WxManager

/** Starts the app the way Android does (launcher -> consent -> splash -> main) and waits on its async work. */
object AppRun {
    val app get() = RuntimeEnvironment.getApplication()

    fun launcherIntent(): Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(app, WelcomeActivity::class.java.name)

    /** Runs the main looper, letting background HTTP answers arrive, until [done] or the timeout. */
    fun waitUntil(timeoutMs: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The newest dialog, if showing. The new-user red envelope comes by itself after start and login: landed over another showing dialog, that one is meant. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { latest ->
        if (latest is RedEnvelopeSplashDialog) ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it !is RedEnvelopeSplashDialog } ?: latest else latest
    }

    /** The last main screen started; destroy it after a test so the next splash starts a new one. */
    var mainController: org.robolectric.android.controller.ActivityController<MainActivity>? = null

    /** Statics outlive each test's Application: leave them as a new process has them (the next start logs a visitor in). */
    fun newProcess() {
        fun reset(c: Class<*>, field: String, value: Any?) = c.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
        reset(AccountManager::class.java, "instance", null)
        reset(AccountStorage::class.java, "prefs", null)
        reset(AppInitializer::class.java, "initialized", false)
        reset(LoginSessionHelper::class.java, "sessionTask", null)
    }

    /** WxManager keeps the first test's Application for the whole JVM, where WeChat's answer would then go: start from none, as a new process does. */
    fun newWxManager() = WxManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)

    /** Logs out and closes the main screen: one left alive would make the next test's splash close without starting one. */
    fun logOutAndCloseMain() {
        AccountManager.getInstance(app).logout()
        waitUntil(300) { false }
        mainController?.pause()?.stop()?.destroy()
    }

    /** Launcher to main screen; agrees to the privacy dialog when it shows. */
    fun startToMain(intent: Intent = launcherIntent()): MainActivity {
        Robolectric.buildActivity(WelcomeActivity::class.java, intent).setup()
        dialog()?.findViewById<View>(R.id.ll_continue_use)?.performClick()
        var next: Intent? = null
        check(waitUntil(5000) { idleFor(200); next = shadowOf(app).nextStartedActivity; next?.component?.className == MainActivity::class.java.name }) { "the splash did not hand over to MainActivity" }
        mainController = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        return mainController!!.get().also { waitUntil(1500) { false } }
    }

    /** Every shown text on the screen, top to bottom. */
    fun texts(root: View): List<String> = when {
        root.visibility != View.VISIBLE -> emptyList()
        root is TextView -> listOf(root.text.toString()).filter { it.isNotBlank() }
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)
}
