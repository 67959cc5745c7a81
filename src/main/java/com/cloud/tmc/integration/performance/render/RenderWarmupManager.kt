/*
 * Starts render-process warmup by loading a WarmupPoint implementation through ServiceLoader and
 * handing it the context and warmup type.
 */
package com.cloud.tmc.integration.performance.render

import android.content.Context
import com.cloud.tmc.integration.point.WarmupPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import loader.ServiceLoader

object RenderWarmupManager {

    //预热渲染进程
    fun preWarmup(context: Context, warmupType: Int) {
        // preWarmup returns at once; the lookup and start run later on the main thread, and the
        // scope is not kept, so the job can't be cancelled from here.
        CoroutineScope(Dispatchers.Main).launch {
            val srLoader: ServiceLoader<WarmupPoint> =
                ServiceLoader(WarmupPoint::class.java)
            val warmupPoint = srLoader.get()
            warmupPoint.start(context, warmupType)
        }
    }
}
