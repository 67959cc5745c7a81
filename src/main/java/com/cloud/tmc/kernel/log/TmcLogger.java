/*
 * Writes to android.util.Log at debug level. A null message is logged as the text "null".
 */
package com.cloud.tmc.kernel.log;

import android.util.Log;

/**
 * The platform's debug log.
 */
public final class TmcLogger {
    private TmcLogger() {
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }
}
