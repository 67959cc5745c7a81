package com.cloud.tmc.integration.structure

import com.cloud.tmc.integration.model.AppModel
import context.AppContext

/**
 * A running mini app: its app context and model.
 */
class App(val appContext: AppContext?, val appModel: AppModel?)
