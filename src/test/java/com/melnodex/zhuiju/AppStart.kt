/*
 * Starts the local backend, brings the app up with AppRun.startToMain under Robolectric with
 * native graphics on a 360x640 dp xhdpi screen, and records what the returned activity shows. Its
 * decor view is drawn into start.png and its texts into start.txt, both in the screenshotDir
 * directory, then printed. The backend is stopped after the test.
 */
package com.melnodex.zhuiju

import android.graphics.Bitmap
import android.graphics.Canvas
import backend.Backend
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/** The README's start command: the app from its launcher with the backend replacement, leaving a screenshot and the screen's texts. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @After
    fun stop() = Backend.stop()

    @Test
    fun start() {
        Backend.start()
        val main = AppRun.startToMain()
        val root = main.window.decorView
        // The bitmap takes the decor view's laid-out size, so the view must already be measured,
        // since createBitmap throws on a zero width or height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val dir = File(System.getProperty("screenshotDir", "target/screenshots")).apply { mkdirs() }
        FileOutputStream(File(dir, "start.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = AppRun.texts(main).joinToString("\n")
        File(dir, "start.txt").writeText(texts)
        println("Screen: ${main.javaClass.simpleName}\n$texts\nScreenshot: ${File(dir, "start.png").absolutePath}")
    }
}
