/*
 * Checks the OdIdService binder and OdIdManager, the class that binds to it, using Robolectric's
 * shadow application to route bindService to the service's own binder. The service must give each
 * number its own stable id. The manager must bind once per process and cache both ids once
 * connected. It unbinds only after both ids have been read, and does not bind at all outside the
 * main process.
 */
package com.cloud.tmc.integration.athena.odid

import aidl.OdIdProxy
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.transsion.sdk.oneid.OneID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication

@RunWith(RobolectricTestRunner::class)
class OdIdTest {
    private val app = RuntimeEnvironment.getApplication()
    private val shadow = shadowOf(app)
    /**
     * The binder comes straight from the service's onBind. The stub proxy and the routed
     * bindService share it.
     */
    private val binder = Robolectric.setupService(OdIdService::class.java).onBind(Intent())

    @Test
    fun serviceGivesEachAppItsOwnStableId() {
        val proxy = OdIdProxy.OdIdStub.asInterface(binder)
        // The id for 3755 must equal what OneID.c.a returns for the same number.
        assertEquals(OneID.c.a(3755), proxy.getOdId(3755))
        assertEquals(proxy.getOdId(3755), proxy.getOdId(3755))
        assertNotEquals(proxy.getOdId(3755), proxy.getOdId(2411))
    }

    @Test
    fun managerBindsOnceCachesBothIdsThenUnbinds() {
        val intent = Intent("com.cloud.tmc.integration.athena.odid.OdIdService").setPackage(app.packageName)
        // Maps the manager's intent to the service component and this binder, so its bindService
        // connects here.
        shadow.setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, OdIdService::class.java), binder)
        val manager = OdIdManager()
        manager.init(app)
        // A second init must not add a second connection, as the next line checks.
        manager.init(app)
        assertEquals(listOf(manager.connection), shadow.boundServiceConnections)
        assertEquals("", manager.getMiniOdId()) // not connected yet: nothing cached, nothing released
        // Idling the main looper delivers the pending connection, and with it both ids.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(OneID.c.a(3755), manager.getMiniOdId())
        // Reading only the mini id leaves the service bound. The unbind comes after the ad id has
        // also been read.
        assertTrue(shadow.unboundServiceConnections.isEmpty())
        assertEquals(OneID.c.a(2411), manager.getAdOdId())
        assertEquals(listOf(manager.connection), shadow.unboundServiceConnections)
        // With the proxy gone, the same ids can only come from the cache, and no second unbind
        // happens.
        manager.connection.proxy = null
        assertEquals(OneID.c.a(3755), manager.getMiniOdId())
        assertEquals(OneID.c.a(2411), manager.getAdOdId())
        assertEquals(1, shadow.unboundServiceConnections.size)
    }

    @Test
    fun otherProcessDoesNotBind() {
        // A process named with a suffix after the package counts as another process, so init binds
        // nothing there.
        ShadowApplication.setProcessName(app.packageName + ":web")
        OdIdManager().init(app)
        assertTrue(shadow.boundServiceConnections.isEmpty())
    }
}
