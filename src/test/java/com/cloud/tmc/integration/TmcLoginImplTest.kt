/*
 * Drives the host-facing login proxy end to end under Robolectric, against a MemberServer serving
 * the assets folder. A login request starts TLoginActivity, the helpers fill in and submit that
 * screen, and the answers Got records are compared with what UserStore and ResultUtils stored
 * afterwards. Before each test, setUp clears preferences, points the login base URL at the server,
 * initialises the proxy and preselects area code "254". The internal bridge and the profile list,
 * add and delete calls use the same server. tearDown stops the server and drops the proxy
 * callbacks and the policy URLs held by the TLogin singleton, so nothing carries over into the
 * next test.
 */
package com.cloud.tmc.integration

import android.text.Spanned
import android.view.View
import android.widget.*
import androidx.fragment.app.FragmentActivity
import appcontext.TmcAppContext
import com.cloud.tmc.integration.defaultImpl.TmcLoginImpl
import com.cloud.tmc.integration.internalBridge.InternalLogin
import com.cloud.tmc.integration.model.AppModel
import com.cloud.tmc.integration.structure.App
import com.cloud.tmc.kernel.proxy.login.*
import com.cloud.tmc.kernel.utils.AppDynamicBuildConfig
import com.cloud.tmc.login.R
import com.cloud.tmc.login.TLogin
import com.cloud.tmc.login.ui.activity.*
import com.cloud.tmc.miniapp.ui.WebViewActivity
import common.UserStore
import logincallback.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import service.ServiceManager
import storage.SpUtils
import stub.MemberServer
import testing.*
import token.ResultUtils
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class TmcLoginImplTest {
    /** Answers: "openId token suid", "cancel", a code, data. */
    class Got : LoginCallback, UserInfoListCallback, AddProfileCallback, OauthProfileDeleteCallback {
        /**
         * Every answer is appended in arrival order. A CopyOnWriteArrayList lets the test read the
         * list while another thread appends to it.
         */
        val all = CopyOnWriteArrayList<Any>()
        override fun onSuccess(openID: String, token: String, suid: String) { all += "$openID $token $suid" }
        override fun onSuccess(list: List<TmcUserInfoBean>) { all.add(list) }
        override fun onSuccess(bean: TmcUserInfoBean) { all += bean }
        override fun onSuccess() { all += "ok" }
        override fun onCancel() { all += "cancel" }
        override fun onFailure(code: Int, message: String?) { all += code }
        /**
         * Polls through awaitMain until at least one answer has arrived, then returns the newest
         * one: an Int code on failure, a list, a bean, "ok" or the login string.
         */
        fun last() = all.also { awaitMain { it.isNotEmpty() } }.last()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new test instance for each test, so every test gets its own freshly started
     * server.
     */
    private val server = MemberServer(File("src/main/assets")).apply { start(0) }
    private val proxy = ServiceManager.get(LoginProxy::class.java)
    private val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * Joins the stored user id, access token and user name with single spaces, the same shape Got
     * records for a login, so the two compare as plain strings.
     */
    private val stored get() = "${UserStore.getUserId()} ${ResultUtils.getAccessToken()} ${UserStore.getUserName()}"

    @Before fun setUp() {
        resetPreferences()
        AppDynamicBuildConfig.loginBaseUrl.value = server.baseUrl()
        proxy.init("app", app)
        // With an area code already stored, the login screen passes its country-code check.
        // TLoginActivityTest shows that a missing code stops the login before any request.
        SpUtils.getInstance("loginVToken").put("loginAreaCode", "254")
    }

    @After fun tearDown() {
        server.stop()
        // The proxy and TLogin.instance outlive this test instance, so callbacks and policy URLs
        // left here would reach the next test.
        proxy.clearCallback()
        TLogin.instance.setPrivacyAndUserAgreement(null, null)
    }

    /** The screen login started. */
    private fun screen() = shadowOf(app).nextStartedActivity.let {
        // The login must have started TLoginActivity. Building it from that very intent keeps any
        // extras the proxy put in it.
        assertEquals(TLoginActivity::class.java.name, it.component!!.className)
        Robolectric.buildActivity(TLoginActivity::class.java, it).setup()
    }

    /** Logs in there with the SMS code. */
    private fun logInThere() = screen().apply {
        with(get()) {
            mEditAccountInput.setText("712345678")
            // The toast is only a signal that the server answered the send. The code is then read
            // from the server for area "254" and this number.
            click(mTvCodeSend)
            awaitMain { ShadowToast.shownToastCount() > 0 }
            mEditCodeInput.setText(server.lastSmsCode("254", "712345678"))
            // Without the ticked policy box the screen refuses to submit.
            findViewById<CheckBox>(R.id.cb_policy).isChecked = true
            click(mBtnLogin)
            // Finishing marks a successful login. The pause, stop and destroy that follow run the
            // screen's teardown, as a real close would.
            awaitMain { isFinishing }
        }
    }.pause().stop().destroy()

    /**
     * Runs InternalLogin with an App that wraps the host activity. LoginBridgesTest.Answers
     * collects what the bridge reports.
     */
    private fun bridge() = LoginBridgesTest.Answers()
        .also { InternalLogin().internalLogin(App(TmcAppContext().apply { activity = host }, AppModel()), it) }

    /**
     * Taps the close icon, then destroys the screen, which is how a user leaves without logging
     * in.
     */
    private fun leave() = screen().also { click(it.get().mIvFinish) }.pause().stop().destroy()

    @Test
    fun loginAnswersOnceThenAStoredTokenAtOnce() {
        // ServiceManager.get and getService must hand out the same TmcLoginImpl object, or the
        // callbacks registered here would go to another instance.
        assertSame(proxy as TmcLoginImpl, ServiceManager.getService(LoginProxy::class.java))
        val first = Got().also { proxy.login(host, it) }
        logInThere()
        // Padding with spaces and then finding no double space proves that none of the three
        // stored parts is empty.
        assertFalse(" $stored ".contains("  "))
        assertEquals(listOf(stored), first.all)
        // A second login is answered from the stored token. No new screen is started, as the next
        // line checks.
        assertEquals(listOf(stored), Got().also { proxy.login(host, it) }.all)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun internalLoginAnswersTheLogin() {
        val answers = bridge().also { logInThere() }.all
        // The bridge answers with a map keyed openID, token and suid. The zip pairs those keys
        // with the stored parts, so "u1 t1 n1" becomes {openID=u1, token=t1, suid=n1}.
        assertEquals(listOf(listOf("openID", "token", "suid").zip(stored.split(" ")).toMap()), answers)
    }

    @Test
    fun leavingCancelsAndTheBridgeFails() {
        val answers = Got().also { proxy.login(host, it) }
        leave()
        // The bridge opens its own screen, and leaving it makes the bridge report "fail". The
        // proxy callback from the first leave saw "cancel" instead.
        assertEquals(listOf("fail"), bridge().also { leave() }.all)
        assertEquals(listOf("cancel"), answers.all)
    }

    @Test
    fun policyLinksOpenTheirWebPage() {
        proxy.login(host, Got())
        val text = screen().get().findViewById<TextView>(R.id.tv_policy).text as Spanned
        // Each PrivacyLinkSpan, when clicked, must start WebViewActivity with its page in the
        // "pageUri" extra. The user agreement comes first, then the privacy policy.
        val pages = text.getSpans(0, text.length, PrivacyLinkSpan::class.java).map {
            it.onClick(View(app))
            shadowOf(app).nextStartedActivity.run { component!!.className to getStringExtra("pageUri") }
        }
        assertEquals(listOf("user-agreement", "privacy-policy").map {
            WebViewActivity::class.java.name to "https://h5.app-host.example/outside/$it" }, pages)
    }

    @Test
    fun profilesAreWhatTheServerHoldsAndNeedAToken() {
        // Before any login the list call fails with code 2001013.
        assertEquals(2001013, Got().also(proxy::getUserInfoList).last())
        // The failed call may itself have queued a login screen. Clearing the queue makes screen()
        // pick up the one started by the login on the next line.
        shadowOf(app).clearNextStartedActivities()
        proxy.login(host, Got())
        logInThere()
        fun names() = (Got().also(proxy::getUserInfoList).last() as List<*>).map { (it as TmcUserInfoBean).nickname }
        val ann = Got().also { proxy.addProfile("Ann", null, it) }.last() as TmcUserInfoBean
        assertEquals(listOf("Ann"), names())
        // Deleting by the id the server returned for Ann answers "ok" and empties the list.
        assertEquals("ok", Got().also { proxy.delOauthProfile(ann.oauthProfileId, it) }.last())
        assertEquals(emptyList<String>(), names())
    }
}
