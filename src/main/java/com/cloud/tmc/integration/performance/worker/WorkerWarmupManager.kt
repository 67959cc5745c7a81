/*
 * Warms up a JS worker on the main dispatcher: it resets the worker, gives it a fixed appId and
 * the AppManager node, then waits for the worker's ready callback. Once ready, it subscribes to
 * "workerOnMessageReady" on the node's event center and loads the master script. The first such
 * event marks the worker message-ready, removes the listener and reports success to the caller.
 */
package com.cloud.tmc.integration.performance.worker

import callback.WarmUpCallback
import com.cloud.tmc.integration.structure.AppManager
import com.cloud.tmc.kernel.coreimpl.eventcenter.EventCenterImpl
import com.cloud.tmc.kernel.proxy.eventcenter.IEventCenterFactory
import event.EventCenter
import event.EventData
import event.EventListener
import jsworker.WarmupWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import service.ServiceManager

object WorkerWarmupManager {

    fun warmup(worker: WarmupWorker, appManagerNode: AppManager, warmUpCallback: WarmUpCallback) {
        CoroutineScope(Dispatchers.Main).launch {
            worker.reset()
            val appId = "99999"
            worker.appId = appId
            worker.node = appManagerNode
            worker.setOnReadyCallback(object : WarmupWorker.Callback {
                override fun onReady() {
                    val factory: IEventCenterFactory =
                        ServiceManager.get(IEventCenterFactory::class.java)
                    val eventCenter: EventCenter? =
                        factory.getEventCenterInstance(appManagerNode)
                    // If the node has no event center, no listener is added and warmUpCallback is
                    // never invoked, though the script is still loaded.
                    if (eventCenter != null) {
                        // Once the worker reports it is ready, unregister and notify the caller
                        val listener = object : EventListener {
                            override fun onEvent(eventData: EventData?): Boolean {
                                worker.onMessageReady()
                                // The event center is looked up again rather than captured, and
                                // the listener removes itself so that later events don't call
                                // onResult a second time.
                                val eventCenter: EventCenter? =
                                    factory.getEventCenterInstance(appManagerNode)
                                if (eventCenter != null) {
                                    (eventCenter as EventCenterImpl).removeEventListener(
                                        "workerOnMessageReady", this
                                    )
                                }
                                warmUpCallback.onResult(true)
                                return true
                            }
                        }
                        (eventCenter as EventCenterImpl).addEventListener(
                            "workerOnMessageReady",
                            listener
                        )
                    }
                    // The load comes after the listener is registered, so the listener is in place
                    // before the script can raise the ready event.
                    worker.load("https://100000.miniapp.example/master.js")
                }
            })
        }
    }
}
