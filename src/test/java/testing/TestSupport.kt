package testing

import android.os.Looper
import android.view.View
import ext.isFastClick
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import storage.SpUtils
import java.time.Duration

/** Runs the main looper until [condition] holds; answers of the server arrive on other threads. */
fun awaitMain(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

/** Each test has a new Application: drops the preference wrappers cached for the last one. */
fun resetPreferences() {
    SpUtils.SP_UTILS_MAP.clear()
}

/** A tap as a person makes it: never within 500 ms of the last accepted one. */
fun click(view: View) {
    var step = 1L
    while (isFastClick()) ShadowSystemClock.advanceBy(Duration.ofSeconds(step++))
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    view.performClick()
}
