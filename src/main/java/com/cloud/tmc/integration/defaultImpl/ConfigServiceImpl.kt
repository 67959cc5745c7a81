/*
 * Each lookup asks PackageManager afresh, with no caching. A missing key, a non-string value or a
 * null value yields defaultValue.
 */
package com.cloud.tmc.integration.defaultImpl

import android.content.pm.PackageManager
import com.cloud.tmc.kernel.service.ConfigService
import com.cloud.tmc.miniutils.util.Utils

/**
 * Configured values are the string meta-data of the application's manifest.
 */
class ConfigServiceImpl : ConfigService {
    override fun getConfigString(key: String, defaultValue: String?): String? {
        val app = Utils.getApp()
        val metaData = app.packageManager
            .getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
        // The elvis covers an app without any meta-data, where metaData is null.
        return metaData?.getString(key, defaultValue) ?: defaultValue
    }
}
