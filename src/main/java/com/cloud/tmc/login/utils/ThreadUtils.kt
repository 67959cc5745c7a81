package com.cloud.tmc.login.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Shared pools by type and thread priority, and tasks whose result comes back on the main thread. */
object ThreadUtils {
    /** Pools by type, then by thread priority. */
    @JvmField
    val TYPE_PRIORITY_POOLS = HashMap<Int, MutableMap<Int, ExecutorService>>()

    /** Each task with the pool it runs on, until it has delivered its result. */
    @JvmField
    val TASK_POOL_MAP = HashMap<SimpleTask, ExecutorService>()

    /** Runs [doInBackground] on a pool thread, then [onSuccess] with its result on the main thread. */
    abstract class SimpleTask : Runnable {
        abstract fun doInBackground(): Any?

        abstract fun onSuccess(result: Any?)

        override fun run() {
            val result = doInBackground()
            Handler(Looper.getMainLooper()).post {
                synchronized(TASK_POOL_MAP) { TASK_POOL_MAP.remove(this) }
                onSuccess(result)
            }
        }
    }

    object UtilsThreadPoolExecutor {
        /** Type -1 is a single thread, a positive type that many threads; threads run at [priority]. */
        @JvmStatic
        fun createPool(type: Int, priority: Int): ExecutorService {
            val size = if (type > 0) type else 1
            return Executors.newFixedThreadPool(size) { runnable ->
                Thread(runnable, "ThreadUtils-$type-$priority").apply { this.priority = priority; isDaemon = true }
            }
        }
    }
}
