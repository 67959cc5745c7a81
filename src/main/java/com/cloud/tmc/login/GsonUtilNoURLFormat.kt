package com.cloud.tmc.login

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Gson that leaves URLs as they are ('=' and '&' are not escaped).
 */
object GsonUtilNoURLFormat {
    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    @JvmStatic
    fun createGson(): Gson = gson
}
