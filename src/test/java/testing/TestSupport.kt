package testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import storage.SpUtils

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
