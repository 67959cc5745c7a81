package com.cloud.tmc.kernel.utils

/**
 * Settings given at run time. loginBaseUrl is the member server's base URL (ending in "/"): it
 * starts from the system property "tmc.loginBaseUrl", and the host or a test may set its value.
 */
object AppDynamicBuildConfig {
    @JvmField
    val loginBaseUrl = Setting<String>(System.getProperty("tmc.loginBaseUrl"))

    class Setting<T>(@Volatile var value: T?)
}
