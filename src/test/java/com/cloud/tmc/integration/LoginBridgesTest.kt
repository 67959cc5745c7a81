/*
 * Robolectric tests of the login bridges: getUserInfo answers the stored profile once and fails
 * when any piece is missing, and internalLogin fails without an app or app context.
 */
package com.cloud.tmc.integration

import androidx.fragment.app.FragmentActivity
import appcontext.TmcAppContext
import callback.BridgeCallback
import com.cloud.tmc.integration.bridge.LoginBridge
import com.cloud.tmc.integration.internalBridge.InternalLogin
import com.cloud.tmc.integration.model.AppModel
import com.cloud.tmc.integration.structure.App
import com.cloud.tmc.kernel.proxy.login.TmcUserInfoBean
import json.ParamMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginBridgesTest {
    /** Records every answer; "fail" for a failure. */
    class Answers : BridgeCallback {
        val all = mutableListOf<Any>()
        override fun success(data: ParamMap) { all += data }
        override fun fail() { all += "fail" }
    }

    /**
     * Gives a context holding a built but not started FragmentActivity, or none when withActivity
     * is false.
     */
    private fun context(withActivity: Boolean = true) = TmcAppContext().apply {
        if (withActivity) activity = Robolectric.buildActivity(FragmentActivity::class.java).get()
    }

    /**
     * Gives a model whose infoBean holds the name Ann and an avatar, or a null bean.
     */
    private fun model(withBean: Boolean = true) = AppModel().apply {
        if (withBean) infoBean = TmcUserInfoBean().apply { nickname = "Ann"; avatar = "http://h/a.png" }
    }

    private fun userInfo(app: App?) = Answers().also { LoginBridge().getUserInfo(app, it) }.all

    @Test
    fun getUserInfoAnswersTheBeanOnceThenFails() {
        val model = model()
        val app = App(context(), model)
        assertEquals(listOf(mapOf("userName" to "Ann", "avatarUrl" to "http://h/a.png")), userInfo(app))
        // The first answer consumes the bean, leaving infoBean null.
        assertNull(model.infoBean)
        // So a second call finds nothing and fails.
        assertEquals(listOf("fail"), userInfo(app))
    }

    @Test
    fun getUserInfoFailsForEachMissingPiece() {
        // Covers a null app, a null context, a context without activity, a null model and a model
        // without bean.
        for (app in listOf(null, App(null, model()), App(context(false), model()),
            App(context(), null), App(context(), model(false)))) {
            assertEquals(listOf("fail"), userInfo(app))
        }
    }

    @Test
    fun internalLoginFailsWithoutAppOrAppContext() {
        // Both a null app and an app with no context must end in a single fail answer.
        for (app in listOf(null, App(null, model()))) {
            val answers = Answers()
            InternalLogin().internalLogin(app, answers)
            assertEquals(listOf("fail"), answers.all)
        }
    }
}
