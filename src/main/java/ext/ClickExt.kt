package ext

import android.os.SystemClock

private const val FAST_CLICK_INTERVAL = 500L
private var lastClickTime = -FAST_CLICK_INTERVAL

/**
 * True for a click that follows the last accepted one within 500 ms; such a click is dropped.
 */
fun isFastClick(): Boolean {
    val now = SystemClock.elapsedRealtime()
    if (now - lastClickTime < FAST_CLICK_INTERVAL) {
        return true
    }
    lastClickTime = now
    return false
}
