/*
 * Checks push and local notifications, receivers, the update check and error reporting through
 * Robolectric against the Backend. Before each test, the backend starts and newProcess() sets the
 * app's once-per-process statics back to unset, then runs ActivityTracker and AppInitializer again
 * for the new Application. Notifications are read from that Application's shadow
 * NotificationManager. tap() sends a notification's content intent, builds the activity it
 * started, and returns whatever that activity started in turn. Tests that need the app in the
 * background keep the controllers from toMain() so they can pause and stop them.
 */
package com.melnodex.business.push

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import backend.Backend
import com.igexin.sdk.PushManager
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.dramacontent.common.manager.DramaDataManager
import com.melnodex.business.main.view.activity.MainActivity
import com.melnodex.business.mine.view.activity.SettingActivity
import com.melnodex.business.theater.view.activity.DramaDetailActivity
import com.melnodex.business.welcome.WelcomeActivity
import com.melnodex.common.receiver.CustomAppInstalledReceiver
import com.melnodex.common.receiver.NetChangeReceiver
import com.melnodex.common.service.LocalPushNotifyService
import com.melnodex.zhuiju.AppRun
import com.melnodex.zhuiju.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import unnamed.AccountEvent
import unnamed.ActivityTracker
import unnamed.AppInitializer
import unnamed.EventBus
import unnamed.LocalPushNotifier
import java.util.Observer

/** Issue 15: push and local notifications, the network receiver, the manual update check and the error report. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private lateinit var backend: Backend
    /**
     * Read on each use, so it follows the Application of the running test.
     */
    private val app get() = AppRun.app
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun start() {
        backend = Backend.start()
        newProcess()
    }

    @After
    fun stop() = Backend.stop()

    /** Each test gets a new Application but keeps the app's statics: undo the once-per-process registrations. */
    private fun newProcess() {
        // Sets each named field on c by reflection, with null as the receiver, so every field
        // named must be static.
        fun reset(c: Class<*>, vararg values: Pair<String, Any?>) =
            values.forEach { (f, v) -> c.getDeclaredField(f).apply { isAccessible = true }.set(null, v) }
        reset(AppInitializer::class.java, "initialized" to false)
        reset(ActivityTracker::class.java, "registered" to false)
        (ActivityTracker::class.java.getDeclaredField("ACTIVITIES").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        reset(NetChangeReceiver::class.java, "receiver" to null)
        reset(CustomAppInstalledReceiver::class.java, "receiver" to null)
        reset(LocalPushNotifier::class.java, "instance" to null)
        // Runs after the resets, so both register with this test's Application.
        ActivityTracker.init(app)
        AppInitializer.initOnce(app)
    }

    /** Launcher -> consent -> splash -> main, keeping both controllers so the app can go to the background. */
    private fun toMain(): List<org.robolectric.android.controller.ActivityController<out Activity>> {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, AppRun.launcherIntent()).setup()
        // Clicks continue only if a dialog is showing.
        AppRun.dialog()?.findViewById<View>(R.id.ll_continue_use)?.performClick()
        var next: Intent? = null
        // Polls every 200 ms until main is started; intents read before it are dropped.
        AppRun.waitUntil { AppRun.idleFor(200); next = shadowOf(app).nextStartedActivity; next?.component?.className == MainActivity::class.java.name }
        // Lets 1.5 s pass after main is set up before returning the two controllers.
        return listOf(welcome, Robolectric.buildActivity(MainActivity::class.java, next).setup().also { AppRun.waitUntil(1500) { false } })
    }

    /** Taps the notification: its intent's activity starts and hands on to the page it opens. */
    private fun tap(n: Notification): Intent? {
        // Drains earlier started activities so the next read is the notification's target.
        while (shadowOf(app).nextStartedActivity != null) Unit
        n.contentIntent.send()
        val tapped = shadowOf(app).nextStartedActivity
        // Setting up the tapped activity lets it start the page it hands on to, which is the
        // intent returned.
        Robolectric.buildActivity(Class.forName(tapped.component!!.className).asSubclass(Activity::class.java), tapped).setup()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun transmitMessageTapOpensDramaDetail() {
        AppRun.startToMain()
        // push_type 1 carries a drama id, source, title and content. The call must return true.
        assertTrue(PushManager.getInstance().deliverTransmitMessage(
            """{"push_type":1,"drama_id":"5000001","drama_source":"csj","title":"新剧上线","content":"点开就看"}"""))
        val n = notifications.allNotifications.last()
        assertEquals("新剧上线", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(DramaDetailActivity::class.java.name, tap(n)?.component?.className)
        // Opening the detail page sets the playing drama to the pushed id.
        assertEquals("5000001", DramaDataManager.instance.playingDrama?.id)
    }

    @Test
    fun backgroundPostsContinueWatchingThatOpensTheDrama() {
        val screens = toMain()
        // Clears the playing drama so the saved last-played drama is the only one that can feed
        // the notification.
        DramaDataManager.instance.playingDrama = null
        DramaDataManager.instance.saveLastPlayDrama(DramaInfo().apply { id = "5000002"; sourceFrom = "csj"; title = "闪婚"; index = 3; coverImage = "" })
        while (shadowOf(app).nextStartedService != null) Unit
        // Stopping both screens takes the app to the background, which must start
        // LocalPushNotifyService.
        screens.forEach { it.pause().stop() }
        val started = shadowOf(app).nextStartedService
        assertEquals(LocalPushNotifyService::class.java.name, started?.component?.className)
        // The service is created and given one start command by hand; the notification comes from
        // that.
        Robolectric.buildService(LocalPushNotifyService::class.java, started).create().startCommand(0, 1)
        assertTrue(AppRun.waitUntil { notifications.getNotification(LocalPushNotifyService.NOTIFICATION_ID) != null })
        val n = notifications.getNotification(LocalPushNotifyService.NOTIFICATION_ID)
        assertEquals("闪婚", n.extras.getString(Notification.EXTRA_TITLE))
        // The 3 in the text comes from the saved index 3.
        assertEquals("上次观看至第3集", n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(DramaDetailActivity::class.java.name, tap(n)?.component?.className)
        assertEquals("5000002", DramaDataManager.instance.playingDrama?.id)
        // Back in the foreground, the service stops.
        assertEquals(LocalPushNotifyService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
    }

    /** The continue-watching push shows its drama's cover again after a push that had none. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun localPushShowsItsCoverAgainAfterAPushWithout() {
        // Inflates the big content view into a new FrameLayout and reads the centre pixel of image
        // gd. Returns null while no notification or drawable is there. Native graphics mode gives
        // real pixels to compare.
        fun icon() = notifications.getNotification(LocalPushNotifyService.NOTIFICATION_ID)?.bigContentView?.apply(app, FrameLayout(app))
            ?.findViewById<ImageView>(R.id.gd)?.drawable?.let { (it as BitmapDrawable).bitmap.run { getPixel(width / 2, height / 2) } }
        fun push(img: String): Int? {
            // Cancels earlier notifications so icon() waits for this push's own one.
            app.getSystemService(NotificationManager::class.java).cancelAll()
            while (shadowOf(app).nextStartedService != null) Unit
            LocalPushNotifyService.startService(app, """{"title":"闪婚","content":"上次观看至第3集","img":"$img"}""")
            Robolectric.buildService(LocalPushNotifyService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
            AppRun.waitUntil { icon() != null }
            return icon()
        }
        val cover = backend.base() + "/cover/csj/5000002.png"
        val shown = push(cover)
        // The cover push and the empty-img push must differ, and a later cover push must give the
        // same pixel as the first.
        assertTrue(shown != null && shown != push(""))
        assertEquals(shown, push(cover))
    }

    @Test
    fun networkChangeReachesEventBusObservers() {
        AppRun.startToMain()
        val events = ArrayList<Int>()
        // Records the platform of each AccountEvent; other notifications are ignored.
        val observer = Observer { _, o -> if (o is AccountEvent) events.add(o.platform) }
        EventBus.getInstance().addObserver(observer)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The connectivity broadcast must lead to an AccountEvent with platform 1 within a second.
        assertTrue(AppRun.waitUntil(1000) { 1 in events })
        EventBus.getInstance().deleteObserver(observer)
    }

    @Test
    fun manualUpdateCheckShowsLatestToastOrUpdateDialog() {
        // SettingActivity is built alone, without main.
        val check = Robolectric.buildActivity(SettingActivity::class.java).setup().get().findViewById<View>(R.id.rl_check_for_updates)
        check.performClick()
        val latest = app.getString(R.string.up_version_is_latest)
        assertTrue(AppRun.waitUntil { ShadowToast.getLatestToast()?.view?.let { latest in AppRun.texts(it) } == true })

        backend.setUpdate("9.9.9", "1", "新版本说明")
        // 600 ms pass between the two clicks, after the backend offers version 9.9.9.
        AppRun.idleFor(600)
        check.performClick()
        // The update dialog must show the formatted offer text for 9.9.9.
        val offer = app.getString(R.string.check_is_update, "9.9.9")
        assertTrue(AppRun.waitUntil { AppRun.dialog()?.let { offer in AppRun.texts(it.window!!.decorView) } == true })
    }

    /** The first open's channel lookup (FirstDefaultJumpManager) fails: the app reports the answer to the error log. */
    @Test
    fun failedChannelLookupIsReportedToTheErrorLog() {
        backend.setChannelFailure("渠道查询失败")
        AppRun.startToMain()
        // Looks for an error log entry of type 1 whose message contains the failure text the
        // backend returned.
        assertTrue(AppRun.waitUntil { backend.logs("error").any { it["type"]?.asString == "1" && it["message"]?.asString?.contains("渠道查询失败") == true } })
    }
}
