package executor

import android.content.Context
import device.DeviceInfoHolder
import storage.SpUtils
import java.util.UUID

/**
 * Runs at init off the main thread: reads, or makes once, the wuid of this installation.
 */
class LoginInitTask(context: Context) : Runnable {
    override fun run() {
        val sp = SpUtils.getInstance("loginVToken")
        val wuid = sp.getString("wuid").ifEmpty { UUID.randomUUID().toString().also { sp.put("wuid", it) } }
        DeviceInfoHolder.info = DeviceInfoHolder.DeviceInfo(wuid)
    }
}
