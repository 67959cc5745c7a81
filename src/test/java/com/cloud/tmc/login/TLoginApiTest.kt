/*
 * Exercises the TLogin facade's listener APIs against a MemberServer. Probe keeps the first answer
 * any listener gives in a future, and call() hands a new Probe to an API and blocks for its
 * answer. The tests cover authorize with a valid or expired token, refresh, logout and clearToken,
 * user info and profiles, error codes from the server, and stored policy settings. setUp clears
 * preferences, initialises TLogin and points it at the server. tearDown unregisters both auth
 * probes from the singleton and stops the server.
 */
package com.cloud.tmc.login

import android.app.Activity
import android.content.Context
import com.cloud.tmc.kernel.proxy.login.TmcUserInfoBean
import com.cloud.tmc.login.bean.BaseBean
import com.cloud.tmc.login.bean.TUserInfo
import com.cloud.tmc.login.bean.TokenInfo
import com.cloud.tmc.login.listener.*
import com.cloud.tmc.login.ui.activity.TLoginActivity
import com.google.gson.reflect.TypeToken
import common.UserStore
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.logIn
import testing.resetPreferences
import token.ResultUtils
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Takes the one answer of any TLogin listener. */
class Probe : TLoginApiListener, TLoginAuthListener, IUserInfoListener, IOauthProfileListener<Any>,
    IDeleteOauthProfileListener, IVTokenLogoutListener {
    /**
     * CompletableFuture.complete takes effect only once, so any answer after the first is ignored.
     */
    private val got = CompletableFuture<Any?>()
    override fun onSuccess(vtoken: String) { got.complete(vtoken) }
    override fun onSuccess(tokenInfo: TokenInfo) { got.complete(tokenInfo) }
    override fun onSuccess(userInfo: TUserInfo) { got.complete(userInfo) }
    override fun onSuccess(oauthProfile: Any?) { got.complete(oauthProfile) }
    override fun onSuccess() { got.complete("ok") }
    /**
     * A failure becomes a Pair of code and message, which the tests compare with `to` pairs.
     */
    override fun onFailure(errcode: Int, errmsg: String?) { got.complete(errcode to errmsg) }
    override fun onCancel() { got.complete("cancel") }
    /**
     * Blocks for at most 10 seconds, then throws TimeoutException. The cast is unchecked, so
     * asking for the wrong T fails only where the caller uses the value.
     */
    fun <T> get(): T = @Suppress("UNCHECKED_CAST") (got.get(10, TimeUnit.SECONDS) as T)
}

@RunWith(RobolectricTestRunner::class)
class TLoginApiTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = stub.MemberServer(File("src/main/assets")).apply { start(0) }
    private val login = TLogin.instance
    /**
     * Two probes show that authorize answers every registered listener, not just the last one.
     */
    private val auth = listOf(Probe(), Probe())
    /**
     * The anonymous TypeToken subclasses keep the generic arguments at runtime, so Gson can parse
     * a single bean or a list inside BaseBean.
     */
    private val one = object : TypeToken<BaseBean<TmcUserInfoBean>>() {}.type
    private val list = object : TypeToken<BaseBean<ArrayList<TmcUserInfoBean>>>() {}.type

    @Before
    fun setUp() {
        resetPreferences()
        login.init("app", app)
        login.setBaseUrl(server.baseUrl(), "")
    }

    @After
    fun tearDown() {
        auth.forEach(login::unregisterCallback)
        server.stop()
    }

    private fun <T> call(run: (Probe) -> Unit): T = Probe().also(run).get()

    @Test
    fun authorizeHandsAStoredValidTokenToEveryAuthListener() {
        logIn(server)
        auth.forEach(login::registerCallback)
        login.authorize(Robolectric.setupActivity(Activity::class.java))
        auth.forEach {
            assertEquals(TokenInfo(ResultUtils.getAccessToken(), UserStore.getUserId(), UserStore.getUserName()), it.get())
        }
        assertTrue(login.isLogin())
    }

    @Test
    fun expiredTokenIsRefreshedFirst() {
        // A lifetime of 0 seconds means the token stored by logIn is already expired when
        // authorize runs.
        server.setAccessTokenSeconds(0)
        logIn(server)
        val expired = ResultUtils.getAccessToken()
        auth.forEach(login::registerCallback)
        login.authorize(Robolectric.setupActivity(Activity::class.java))
        // The first listener's token must be a refreshed one, and the second listener must get the
        // very same token.
        val fresh = auth[0].get<TokenInfo>().accessToken
        assertNotEquals(expired, fresh)
        assertEquals(fresh, auth[1].get<TokenInfo>().accessToken)
        // refreshtokenNow stores another expired one; getLatestToken refreshes it before answering.
        val stale = call<String> { login.refreshtokenNow(it) }
        // With a 7200-second lifetime the token from getLatestToken stays valid, so isTokenValid
        // holds at the end.
        server.setAccessTokenSeconds(7200)
        val latest = call<String> { login.getLatestToken(it) }
        assertNotEquals(stale, latest)
        assertEquals(latest, ResultUtils.getAccessToken())
        assertTrue(login.vTokenAction!!.isTokenValid())
    }

    @Test
    fun withoutTokenTheLoginScreenOpens() {
        // With no token stored, the refresh fails with 2001013 and the refresh-error string. It
        // also starts TLoginActivity from the application context.
        val failure = call<Pair<Int, String>> { login.getLatestToken(it) }
        assertEquals(2001013 to app.getString(R.string.login_http_refresh_token_error), failure)
        assertEquals(TLoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val activity = Robolectric.setupActivity(Activity::class.java)
        // checkAndLogin returns false when logged out and starts the login screen from the
        // activity it was given.
        assertFalse(login.checkAndLogin(activity))
        assertEquals(TLoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutAndClearTokenLeaveNoLogin() {
        logIn(server)
        assertEquals("ok", call<String> { login.logout(it) })
        assertFalse(login.isLogin())
        // Logs in again with another number, so clearToken has a login to remove.
        logIn(server, "5550124")
        login.clearToken()
        assertFalse(login.isLogin())
        assertEquals("", login.getUserId())
    }

    @Test
    fun profilesAndUserInfoComeBackFromTheServer() {
        logIn(server)
        val user = call<TUserInfo> { login.getUserInfo(it) }
        assertEquals("User0123" to "+86 5550123", user.nickname to user.username)
        val plain = call<TmcUserInfoBean> { login.addOauthProfile("Ann", null, one, it) }
        assertEquals("Ann", plain.nickname)
        // Without an image the server fills in its default avatar.
        assertTrue(plain.avatar.endsWith("/member/default.webp"))
        // The three bytes are never decoded. The check is only that the server serves back exactly
        // the bytes uploaded.
        val image = File.createTempFile("face", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val uploaded = call<TmcUserInfoBean> { login.addOauthProfile("Bob", image.path, one, it) }
        assertTrue(uploaded.avatar.startsWith(server.baseUrl() + "avatar/"))
        val served = OkHttpClient().newCall(Request.Builder().url(uploaded.avatar).build()).execute().body!!.bytes()
        assertArrayEquals(image.readBytes(), served)
        // The list comes back in the order the profiles were added.
        val profiles = call<List<TmcUserInfoBean>> { login.getOauthProfileList(list, it) }
        assertEquals(listOf("Ann", "Bob"), profiles.map { it.nickname })
        assertEquals("ok", call<String> { login.deletetOauthProfile(plain.oauthProfileId, it) })
        assertEquals(listOf("Bob"), call<List<TmcUserInfoBean>> { login.getOauthProfileList(list, it) }.map { it.nickname })
    }

    @Test
    fun refusalsReachOnFailureWithTheServersCodeAndMessage() {
        logIn(server)
        // An unknown profile id comes back as the server's code and message.
        assertEquals(2001020 to "Profile not found", call<Any> { login.deletetOauthProfile("nope", it) })
        // A blank nickname is refused with code 1001.
        assertEquals(1001, call<Pair<Int, String>> { login.addOauthProfile(" ", null, one, it) }.first)
        assertEquals(TLoginError.TLOGIN_API_ERROR_CODE,
            call<Pair<Int, String>> { login.addOauthProfile("Cy", "/no/such.png", one, it) }.first)
        // A bad access token alone fails getUserInfo with 2001010. Once the refresh token is also
        // bad, getLatestToken fails with 2001011.
        ResultUtils.setAccessToken("bad")
        assertEquals(2001010 to "Login expired", call<Any> { login.getUserInfo(it) })
        ResultUtils.setRefreshToken("bad")
        assertEquals(2001011 to "Login expired, please log in again", call<Any> { login.getLatestToken(it) })
    }

    @Test
    fun blankPolicyUrlKeepsTheStoredOne() {
        TLoginHelper.setAgreePolicy("1", "1", app, "https://p/1", "https://u/1")
        // Setting new versions without URLs must update the versions "2" and "3" but keep the URLs
        // stored by TLoginHelper.
        login.setAgreePolicy("2", "3", app)
        // The settings live in preferences named after the package.
        val prefs = app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE)
        assertEquals("2" to "3", prefs.getString(TLoginHelper.KEY_PRIVACY_POLICY, "") to prefs.getString(TLoginHelper.KEY_USER_AGREEMENT, ""))
        assertEquals("https://p/1" to "https://u/1",
            prefs.getString(TLoginHelper.KEY_PRIVACY_POLICY_URL, "") to prefs.getString(TLoginHelper.KEY_USER_AGREEMENT_URL, ""))
    }
}
