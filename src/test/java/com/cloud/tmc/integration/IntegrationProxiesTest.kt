/*
 * Robolectric tests for ServiceManager's default proxies, the config service's reading of manifest
 * meta-data, and ActivityUtils tracking the top activity.
 */
package com.cloud.tmc.integration

import android.os.Bundle
import com.cloud.tmc.integration.defaultImpl.ConfigServiceImpl
import com.cloud.tmc.integration.proxy.StartActivityProxy
import com.cloud.tmc.kernel.service.ConfigService
import com.cloud.tmc.miniapp.ui.WebViewActivity
import com.cloud.tmc.miniutils.util.ActivityUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import service.ServiceManager

@RunWith(RobolectricTestRunner::class)
class IntegrationProxiesTest {
    @Test
    fun serviceManagerGivesOneDefaultInstancePerInterface() {
        // Each lookup of ConfigService returns one ConfigServiceImpl instance, whether through get
        // or getService.
        val config = ServiceManager.get(ConfigService::class.java)
        assertTrue(config is ConfigServiceImpl)
        assertSame(config, ServiceManager.getService(ConfigService::class.java))
        // StartActivityProxy's default names WebViewActivity as the page to open.
        assertEquals(WebViewActivity::class.java,
            ServiceManager.get(StartActivityProxy::class.java).webViewActivity)
    }

    @Test
    fun configStringIsTheManifestMetaDataElseTheDefault() {
        val config = ServiceManager.get(ConfigService::class.java)
        // With no meta-data, the default passed in comes back.
        assertEquals("d", config.getConfigString("loginPrivacyUrl", "d"))
        val app = RuntimeEnvironment.getApplication()
        // Puts one key into the application's meta-data through the package manager shadow.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData = Bundle().apply { putString("loginPrivacyUrl", "http://p/") }
        assertEquals("http://p/", config.getConfigString("loginPrivacyUrl", "d"))
        // Keys absent from the meta-data still fall back to the default.
        assertEquals("d", config.getConfigString("loginUserAgreementUrl", "d"))
    }

    @Test
    fun topActivityIsTheResumedOne() {
        val first = Robolectric.buildActivity(WebViewActivity::class.java).setup()
        // setup drives the activity to resumed, so it becomes the top one.
        assertSame(first.get(), ActivityUtils.getTopActivity())
        first.pause()
        val second = Robolectric.buildActivity(WebViewActivity::class.java).setup()
        assertSame(second.get(), ActivityUtils.getTopActivity())
        second.pause()
        // Once every activity is paused, none counts as top.
        assertNull(ActivityUtils.getTopActivity())
    }
}
