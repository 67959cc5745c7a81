/*
 * Wraps one lazily created cached pool: threads are made on demand, named tlogin-task, and are
 * daemons, so they do not keep the process alive.
 */
package executor

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The login module's worker threads.
 */
class TaskExecutor private constructor() {
    private val pool: ExecutorService = Executors.newCachedThreadPool { Thread(it, "tlogin-task").apply { isDaemon = true } }

    fun execute(task: Runnable) = pool.execute(task)

    companion object {
        val instance: TaskExecutor? by lazy { TaskExecutor() }
    }
}
