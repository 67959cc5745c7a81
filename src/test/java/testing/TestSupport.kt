package testing

import android.os.Looper
import android.view.View
import callback.BeanCallback
import com.cloud.tmc.login.bean.BaseBean
import com.cloud.tmc.login.bean.LoginBean
import com.google.gson.reflect.TypeToken
import com.tmc.network.HttpRequestor
import common.UserStore
import ext.isFastClick
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import storage.SpUtils
import stub.MemberServer
import token.ResultUtils
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Runs the main looper until [condition] holds; answers of the server arrive on other threads. */
fun awaitMain(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

/** Each test has a new Application: drops the preference wrappers cached for the last one. */
fun resetPreferences() {
    SpUtils.SP_UTILS_MAP.clear()
}

/** A tap as a person makes it: never within 500 ms of the last accepted one. */
fun click(view: View) {
    var step = 1L
    while (isFastClick()) ShadowSystemClock.advanceBy(Duration.ofSeconds(step++))
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    view.performClick()
}

/** Logs in through the server's own SMS endpoints and stores the tokens as the login screen does. */
fun logIn(server: MemberServer, phone: String = "5550123") {
    fun cmd(path: String, params: Map<String, String>) = CompletableFuture<LoginBean?>().also { f ->
        HttpRequestor.getInstance()!!.postJSON(server.baseUrl() + "sunnbird/member/v1/consumer-not-login/consumer/cmd/" + path,
            null, null, params, object : BeanCallback<LoginBean> {
                override fun resolveType() = object : TypeToken<BaseBean<LoginBean>>() {}.type
                override fun onLoginSucceeded(bean: BaseBean<LoginBean>) { f.complete(bean.data) }
                override fun onLoginFailed(fail: BaseBean<Any>) { f.completeExceptionally(AssertionError(fail)) }
            })
    }.get(10, TimeUnit.SECONDS)
    val base = mapOf("phone" to phone, "phoneAreaCode" to "86", "platformType" to "2")
    cmd("sendSmsVerifyCode", base)
    val bean = cmd("verifyCodeLogin", base + mapOf("wuid" to "w1", "smsVerifyCode" to server.lastSmsCode("86", phone)))!!
    ResultUtils.setAccessToken(bean.accessToken)
    ResultUtils.setRefreshToken(bean.refreshToken)
    UserStore.saveUser(bean.openId, bean.suid)
}
