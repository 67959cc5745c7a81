/*
 * Drives TLoginActivity against a MemberServer with a 30-second SMS interval. One registered
 * TLoginAuthListener records the token on success and "code message" or "cancel" strings
 * otherwise. The tests cover an SMS login, each input check before sending, a countdown that
 * resumes in a new screen, the graphic code asked for before another SMS, a wrong code and a
 * cancel, policy links, and the area-code picker. open() writes the area code before the screen is
 * created, and sendCode waits for the exact sent toast. setUp and tearDown register and unregister
 * the listener on the TLogin singleton.
 */
package com.cloud.tmc.login.ui.activity

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.text.Spanned
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.cloud.tmc.login.R
import com.cloud.tmc.login.TLogin
import com.cloud.tmc.login.bean.TokenInfo
import com.cloud.tmc.login.listener.TLoginAuthListener
import com.cloud.tmc.login.ui.view.Captcha
import common.UserStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import storage.SpUtils
import stub.MemberServer
import testing.awaitMain
import testing.click
import testing.resetPreferences
import token.ResultUtils
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class TLoginActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The server is created here but started in setUp, and stopped in tearDown.
     */
    private val server = MemberServer(File("src/main/assets"))
    private val events = CopyOnWriteArrayList<String>()
    private var token: TokenInfo? = null
    private val listener = object : TLoginAuthListener {
        override fun onSuccess(tokenInfo: TokenInfo) { token = tokenInfo }
        override fun onFailure(code: Int, msg: String) { events += "$code $msg" }
        override fun onCancel() { events += "cancel" }
    }
    private val phone = "712345678"
    /**
     * The toast expected after a successful send, formatted with the phone number.
     */
    private val sent get() = app.getString(R.string.login_toast_code_sent, phone)

    @Before
    fun setUp() {
        resetPreferences()
        server.start(0)
        server.setSmsInterval(30)
        TLogin.instance.init("app", app)
        TLogin.instance.setBaseUrl(server.baseUrl(), "")
        TLogin.instance.setPrivacyAndUserAgreement(null, null) // a host's URLs (LoginProxy.init) would stay
        TLogin.instance.registerCallback(listener)
    }

    @After
    fun tearDown() {
        TLogin.instance.unregisterCallback(listener)
        server.stop()
    }

    /**
     * The area code is stored before setup() so the screen reads it on creation. null leaves it
     * unset, because setUp cleared all preferences.
     */
    private fun open(area: String? = "254") = Robolectric.buildActivity(TLoginActivity::class.java).also {
        if (area != null) SpUtils.getInstance("loginVToken").put("loginAreaCode", area)
    }.setup()

    private fun sendCode(a: TLoginActivity) {
        a.mEditAccountInput.setText(phone)
        click(a.mTvCodeSend)
        // Waits for this exact text, so an error toast does not count as a sent code.
        awaitMain { ShadowToast.getTextOfLatestToast() == sent }
    }

    /**
     * A field counts as shaken when an animation is attached and the toast names what is missing.
     */
    private fun assertShook(view: View, toast: Int) {
        assertNotNull(view.animation)
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logsInWithTheSmsCode() {
        val a = open().get()
        sendCode(a)
        assertFalse(a.mTvCodeSend.isEnabled)
        // One tick has already passed, so 30 seconds shows as 29.
        assertEquals("Resend(29s )", a.mTvCodeSend.text.toString())
        a.mEditCodeInput.setText(server.lastSmsCode("254", phone))
        a.findViewById<CheckBox>(R.id.cb_policy).isChecked = true
        click(a.mBtnLogin)
        awaitMain { a.isFinishing }
        val info = token!!
        assertTrue(info.accessToken!!.isNotEmpty())
        // The token handed to the listener is also the one ResultUtils stored, and its openId is
        // the stored user id.
        assertEquals(info.accessToken, ResultUtils.getAccessToken())
        assertEquals(info.openId, UserStore.getUserId())
        assertNotNull(info.suid)
        // the next screen starts with this number
        assertEquals(phone, open().get().mEditAccountInput.text.toString())
    }

    @Test
    fun eachMissingInputShakesItsFieldAndSendsNothing() {
        // The checks run in this order: area code, account ("123" counts as missing), code, then
        // the policy box. Each click stops at the first check that fails.
        val noArea = open(area = null).get()
        noArea.mEditAccountInput.setText(phone)
        click(noArea.mBtnLogin)
        assertShook(noArea.mTvAreaCode, R.string.login_toast_country_code)
        val a = open().get()
        a.mEditAccountInput.setText("123")
        a.mEditCodeInput.setText("123")
        click(a.mBtnLogin)
        assertShook(a.mEditAccountInput, R.string.login_toast_not_input_account)
        a.mEditAccountInput.setText(phone)
        click(a.mBtnLogin)
        assertShook(a.mEditCodeInput, R.string.login_toast_not_input_code)
        // Any non-empty code passes the code check, so only the unticked policy box is left to
        // fail.
        a.mEditCodeInput.setText("1234")
        click(a.mBtnLogin)
        assertShook(a.findViewById<View>(R.id.tv_policy), R.string.login_toast_agree_policy)
        // Waiting and then idling gives any stray request time to answer. The listener must still
        // have heard nothing.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(events.isEmpty())
        assertNull(token)
        assertFalse(a.isFinishing)
    }

    @Test
    fun countdownResumesWhenTheScreenIsOpenedAgain() {
        sendCode(open().get())
        // The second screen takes its countdown from what remains of the first one, not a fresh 30
        // seconds.
        val again = open().get().mTvCodeSend
        // what is left of the server's 30 s, less the first tick
        assertFalse(again.isEnabled)
        // The button text is passed as the failure message, so a failed range check shows what was
        // displayed.
        assertTrue(again.text.toString(), again.remainingSeconds in 20..28)
    }

    @Test
    fun aGraphicCodeUnlocksTheNextSms() {
        server.setSmsInterval(1)
        val a = open().get()
        sendCode(a)
        // a one-second countdown is over at once: the button may be tapped again
        assertTrue(a.mTvCodeSend.isEnabled && a.mTvCodeSend.isSelected)
        // A repeat send asks for the graphic code first, in a dialog.
        click(a.mTvCodeSend)
        awaitMain { a.mVerificationDialog?.isShowing == true }
        val dialog = a.mVerificationDialog!!
        val image = dialog.findViewById<ImageView>(R.id.iv_verification_code)
        val first = (image.drawable as BitmapDrawable).bitmap
        // Captcha.instance holds the text drawn in the current image.
        assertEquals(4, Captcha.instance.text.length)
        // Tapping the image draws a new bitmap, and the test waits until it differs from the
        // first.
        image.performClick()
        awaitMain { (image.drawable as BitmapDrawable).bitmap !== first }
        val toasts = ShadowToast.shownToastCount()
        // Entering the code in lower case is accepted, so the comparison ignores case.
        dialog.findViewById<EditText>(R.id.edit_dialog_code_input).setText(Captcha.instance.text.lowercase())
        dialog.findViewById<View>(R.id.btn_code_submit).performClick()
        // Submitting closes the dialog at once. The SMS is then sent, as the new sent toast shows.
        assertFalse(dialog.isShowing)
        awaitMain { ShadowToast.shownToastCount() > toasts }
        assertEquals(sent, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aWrongCodeIsToldAndClosingTheScreenCancels() {
        val screen = open()
        val a = screen.get()
        a.mEditAccountInput.setText(phone)
        // No code was sent, so "12345" cannot match, and the server answers 2001003.
        a.mEditCodeInput.setText("12345")
        a.findViewById<CheckBox>(R.id.cb_policy).isChecked = true
        click(a.mBtnLogin)
        awaitMain { ShadowToast.getTextOfLatestToast() == "Wrong verification code" }
        // The same failure reaches the listener as code and message.
        assertEquals(listOf("2001003 Wrong verification code"), events)
        // Closing and destroying the screen reports "cancel" to the listener.
        click(a.mIvFinish)
        screen.pause().stop().destroy()
        assertEquals("cancel", events.last())
    }

    @Test
    fun policyLinksGoToTheHostCallback() {
        val text = open().get().findViewById<TextView>(R.id.tv_policy).text as Spanned
        val taps = mutableListOf<String>()
        // With a host callback set, a link tap goes to the callback with name and URL instead of
        // opening a page. The reset keeps this callback out of later tests.
        TLogin.instance.setPrivacyUrlCallback { url, name -> taps += "$name $url" }
        text.getSpans(0, text.length, PrivacyLinkSpan::class.java).forEach { it.onClick(View(app)) }
        TLogin.instance.resetPrivacyCallback()
        assertEquals(listOf("User Agreement https://example.com/user-agreement", "Privacy Policy https://example.com/privacy-policy"), taps)
    }

    @Test
    fun theCodePickedInThePickerIsShown() {
        val a = open(area = null).get()
        // Tapping the area code starts the picker for a result. The picker is run from that same
        // request.
        click(a.mTvAreaCode)
        val request = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(AreaCodeSelectActivity::class.java.name, request.component!!.className)
        val picker = Robolectric.buildActivity(AreaCodeSelectActivity::class.java, request).setup().get()
        awaitMain { picker.mRvCodeList.childCount > 0 }
        // The first row is "+93". Passing the picker's result code back makes the login screen
        // show it.
        picker.mRvCodeList.getChildAt(0).performClick()
        shadowOf(a).receiveResult(request, shadowOf(picker).resultCode, null)
        assertEquals("+93", a.mTvAreaCode.text.toString())
    }
}
