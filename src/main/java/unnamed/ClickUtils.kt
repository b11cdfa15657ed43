package unnamed

import android.os.SystemClock
import android.view.View

/**
 * Click listener that drops taps coming within [intervalMs] of the last one it let through.
 */
private class ThrottledClickListener<T : View>(
    private val intervalMs: Long,
    private val action: (T) -> Unit
) : View.OnClickListener {
    private var last = -1L

    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (last < 0 || now - last >= intervalMs) {
            last = now
            action(v as T)
        }
    }
}

/**
 * Throttled clicks: one tap per interval.
 */
object ClickUtils {
    const val DEFAULT_INTERVAL = 500L
    private var lastClick = -1L

    fun throttleClick(view: View?, action: () -> Unit) = setOnDebouncedClick(view, DEFAULT_INTERVAL.toInt(), action)

    fun setOnDebouncedClick(view: View?, intervalMs: Int, action: () -> Unit) {
        view?.setOnClickListener(ThrottledClickListener<View>(intervalMs.toLong()) { action() })
    }

    /**
     * App-wide guard for handlers without a view: false for a tap within the interval of the last.
     */
    @JvmStatic
    @Synchronized
    fun allowClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClick >= 0 && now - lastClick < DEFAULT_INTERVAL) return false
        lastClick = now
        return true
    }
}

fun <T : View> T.click(action: (T) -> Unit) = clickWithTrigger(ClickUtils.DEFAULT_INTERVAL, action)

fun <T : View> T.clickWithTrigger(delayMs: Long = ClickUtils.DEFAULT_INTERVAL, action: (T) -> Unit) {
    setOnClickListener(ThrottledClickListener(delayMs, action))
}

fun Long.formatCount(): String = DramaConverter.formatCount(this)
