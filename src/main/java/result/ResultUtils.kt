package result

import com.cloud.tmc.kernel.log.TmcLogger

object ResultUtils {
    /** Logs a failure that the caller goes on from. */
    @JvmStatic
    fun printError(e: Throwable) {
        TmcLogger.d("TLogin", e.message, e)
    }
}
