/*
 * Drives a phone login screen where the user picks an area code, enters a number and an SMS code,
 * accepts the policy terms and posts the login to the server. initData restores the saved account,
 * area code and any running resend countdown from the "loginVToken" preferences, and initView
 * wires the policy links, host branding and the field listeners. Network methods post JSON through
 * HttpRequestor and hand each result to a task run through postToUi, so the screen changes in
 * those tasks rather than in the raw callbacks. When a graphic code is returned,
 * ShowGraphicCodeAction builds the captcha dialog once and refreshes it afterwards, and
 * RequestSmsCodeAction holds one SMS request as a plain function to be run later.
 */
package com.cloud.tmc.login.ui.activity

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import base.BaseLoginActivity
import callback.BeanCallback
import click.DismissClickListener
import com.cloud.tmc.login.R
import com.cloud.tmc.login.TLogin
import com.cloud.tmc.login.bean.BaseBean
import com.cloud.tmc.login.bean.GraphicCodeBean
import com.cloud.tmc.login.bean.LoginBean
import com.cloud.tmc.login.bean.SmsCodeBean
import com.cloud.tmc.login.listener.LoginRequestAction
import com.cloud.tmc.login.task.RefreshGraphicCodeAction
import com.cloud.tmc.login.ui.view.Captcha
import com.cloud.tmc.login.ui.view.CountdownView
import com.cloud.tmc.login.ui.view.RegexEditText
import com.google.gson.reflect.TypeToken
import com.tmc.network.HttpRequestor
import device.DeviceInfoHolder
import dialog.CommonDialog
import ext.dp2px
import ext.expandClickArea
import ext.expandTouchArea
import ext.getColorCompat
import ext.hideKeyboard
import ext.isFastClick
import ext.showToast
import handler.AccountFocusListener
import handler.AccountTextWatcher
import handler.CaptchaRefreshListener
import handler.ClearInputListener
import handler.CodeFocusListener
import handler.CodeStatusListener
import handler.CodeSubmitListener
import handler.CodeTextWatcher
import handler.DialogCodeTextWatcher
import handler.DialogDismissListener
import handler.DialogShowListener
import handler.GraphicCodeFailTask
import handler.GraphicCodeSuccessTask
import handler.LoginFailTask
import handler.SmsCodeFailTask
import handler.SmsCodeSuccessTask
import helper.KeyboardWatcher
import helper.LoginSuccessTask
import java.lang.reflect.Type
import kotlin.jvm.internal.Ref
import storage.SpUtils

/**
 * Serves as the LoginRequestAction whose request methods RequestSmsCodeAction calls, and as the
 * KeyboardWatcher.Callback registered in initView.
 */
class TLoginActivity : BaseLoginActivity(), LoginRequestAction, KeyboardWatcher.Callback {

    /**
     * Views are resolved lazily on first access, so each must first be read only once the layout
     * from getLayoutId is in place.
     */
    val mClBase: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.cl_base) }
    val mViewAccountBg: View by lazy { findViewById<View>(R.id.view_account_bg) }
    val mTvAreaCode: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.tv_area_code) }
    val mEditAccountInput: RegexEditText by lazy { findViewById<RegexEditText>(R.id.edit_account_input) }
    val mIvInputClear: AppCompatImageView by lazy { findViewById<AppCompatImageView>(R.id.iv_input_clear) }
    val mViewCodeBg: View by lazy { findViewById<View>(R.id.view_code_bg) }
    val mEditCodeInput: RegexEditText by lazy { findViewById<RegexEditText>(R.id.edit_code_input) }
    val mTvCodeSend: CountdownView by lazy { findViewById<CountdownView>(R.id.tv_code_send) }
    private val mCbPolicy by lazy { findViewById<AppCompatCheckBox>(R.id.cb_policy) }
    private val mTvPolicy by lazy { findViewById<AppCompatTextView>(R.id.tv_policy) }
    val mBtnLogin: TextView by lazy { findViewById<TextView>(R.id.btn_login) }
    private val mTvAccountError by lazy { findViewById<TextView>(R.id.tv_account_error) }
    private val mTvCodeError by lazy { findViewById<TextView>(R.id.tv_code_error) }
    val mIvFinish: AppCompatImageView by lazy { findViewById<AppCompatImageView>(R.id.iv_finish) }
    val mIvAreaCodeSel: AppCompatImageView by lazy { findViewById<AppCompatImageView>(R.id.iv_area_code_sel) }
    private val mIvHostLogo by lazy { findViewById<AppCompatImageView>(R.id.iv_host_logo) }
    private val mTvHostAppName by lazy { findViewById<TextView>(R.id.tv_host_app_name) }
    private val groupLogo by lazy { findViewById<Group>(R.id.group_logo) }
    private val ivLogoSingle by lazy { findViewById<AppCompatImageView>(R.id.iv_logo_single) }

    /**
     * Duration in milliseconds of the slide animation in onKeyboardOpened.
     */
    val mAnimDuration = 300
    /**
     * mAccountInputValid is read by onClick to decide whether a tap on the send button requests a
     * code at all.
     */
    var mCodeInputValid = false
    var mAccountInputValid = false
    /**
     * Minimum lengths for checkAccountError and checkCodeError: with 4, a three-character entry
     * such as "123" is flagged while "1234" passes.
     */
    val mAccountMinLength = 4
    val mCodeMinLength = 4
    /**
     * Area code without the leading plus; while it is empty, both the login and the send-code taps
     * stop with a toast.
     */
    var mAreaCode: String = ""
    /**
     * Set when the graphic-code dialog is built; onKeyboardOpened reads it to leave the form in
     * place while that dialog shows.
     */
    var mVerificationDialog: CommonDialog? = null
    /**
     * Set to true by ShowGraphicCodeAction on the first build, so later graphic codes refresh the
     * existing dialog instead of building another.
     */
    var mDialogCreated = false
    /**
     * True while the account is valid, so a code can be asked for; CountdownView reads it.
     */
    @JvmField
    var codeStatus = false

    override fun getRootViewId(): Int {
        return R.id.cl_base
    }

    override fun getLayoutId(): Int {
        return R.layout.login_activity_login
    }

    override fun initData() {
        // fall back to the default preference file name when the given one is blank
        var spName = "loginVToken"
        if (spName.isBlank()) {
            spName = "spUtils"
        }
        // Looks up the shared SpUtils for this name and creates and registers it under the class
        // lock if absent; the second lookup inside the lock stops two threads from both creating
        // one. startCountdown and updateAreaCode repeat the same pattern.
        var spUtils = SpUtils.SP_UTILS_MAP[spName]
        if (spUtils == null) {
            synchronized(SpUtils::class.java) {
                spUtils = SpUtils.SP_UTILS_MAP[spName]
                if (spUtils == null) {
                    spUtils = SpUtils(spName, Context.MODE_PRIVATE)
                    SpUtils.SP_UTILS_MAP[spName] = spUtils!!
                }
            }
        }
        // An empty saved account leaves the field untouched.
        val account = spUtils!!.getString("loginAccount", "")
        if (account.length > 0) {
            mEditAccountInput.setText(account)
        }
        updateAreaCode()
        var timeSpName = "loginVToken"
        if (timeSpName.isBlank()) {
            timeSpName = "spUtils"
        }
        var timeSpUtils = SpUtils.SP_UTILS_MAP[timeSpName]
        if (timeSpUtils == null) {
            synchronized(SpUtils::class.java) {
                timeSpUtils = SpUtils.SP_UTILS_MAP[timeSpName]
                if (timeSpUtils == null) {
                    timeSpUtils = SpUtils(timeSpName, Context.MODE_PRIVATE)
                    SpUtils.SP_UTILS_MAP[timeSpName] = timeSpUtils!!
                }
            }
        }
        // smsCodeTime is the absolute end of the last resend countdown, as written by
        // startCountdown; it reads 0 when none was stored.
        val smsCodeTime = timeSpUtils!!.sp.getLong("smsCodeTime", 0L)
        val currentTimeMillis = System.currentTimeMillis()
        // Resumes only if that end is still ahead: with 45,800 ms left, integer division gives 45
        // seconds, so the partial second is dropped. A past end time starts nothing and leaves the
        // button as laid out.
        if (smsCodeTime > currentTimeMillis) {
            startCountdown(((smsCodeTime - currentTimeMillis) / 1000).toInt())
        }
    }

    override fun initView() {
        // Registers this activity for keyboard events; only onKeyboardOpened is overridden here.
        KeyboardWatcher(this).callback = this
        setOnClickListeners(mBtnLogin, mIvInputClear, mTvCodeSend, mTvAreaCode, mIvFinish, mIvAreaCodeSel)
        val policyText = mTvPolicy.text.toString()
        // Each URL uses the TLogin value when it is non-empty and the string resource otherwise.
        val userAgreement = TLogin.APPLICATION.getString(R.string.login_user_agreement)
        val userAgreementUrl = if (TLogin.USER_AGREEMENT_URL.length > 0) {
            TLogin.USER_AGREEMENT_URL
        } else {
            TLogin.APPLICATION.getString(R.string.login_user_agreement_url)
        }
        val privacyPolicy = TLogin.APPLICATION.getString(R.string.login_privacy_policy)
        val privacyUrl = if (TLogin.PRIVACY_URL.length > 0) {
            TLogin.PRIVACY_URL
        } else {
            TLogin.APPLICATION.getString(R.string.login_privacy_policy_url)
        }
        // Spans are added only when both titles occur verbatim in the policy text; indexOf takes
        // the first occurrence. Each end is start plus length, e.g. a 10-character title at index
        // 7 covers 7 to 17.
        if (policyText.indexOf(userAgreement) != -1) {
            val agreementStart = policyText.indexOf(userAgreement)
            val agreementEnd = userAgreement.length + agreementStart
            if (policyText.indexOf(privacyPolicy) != -1) {
                val privacyStart = policyText.indexOf(privacyPolicy)
                val privacyEnd = privacyPolicy.length + privacyStart
                val builder = SpannableStringBuilder(policyText)
                // Text typed at either edge does not extend the spans.
                builder.setSpan(PrivacyLinkSpan(userAgreementUrl, userAgreement), agreementStart, agreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(PrivacyLinkSpan(privacyUrl, privacyPolicy), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Each title is also colored and underlined over the same range as its link span.
                builder.setSpan(ForegroundColorSpan(getColorCompat(R.color.login_color_main)), agreementStart, agreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(ForegroundColorSpan(getColorCompat(R.color.login_color_main)), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(UnderlineSpan(), agreementStart, agreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(UnderlineSpan(), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                mTvPolicy.linksClickable = true
                mTvPolicy.text = builder
                // LinkMovementMethod routes taps on the text to any ClickableSpan in it; without
                // it, tapping the titles does nothing.
                mTvPolicy.movementMethod = LinkMovementMethod.getInstance()
            }
        }
        // A value of -1 marks no host logo, in which case the single logo replaces the logo group.
        if (TLogin.HOST_APP_LOGO != -1) {
            mIvHostLogo.setImageResource(TLogin.HOST_APP_LOGO)
        } else {
            ivLogoSingle.visibility = View.VISIBLE
            groupLogo.visibility = View.GONE
            groupLogo.visibility = View.INVISIBLE
        }
        val hostAppName = TLogin.HOST_APP_NAME
        // A null or empty host name leaves the layout's own text; otherwise the name fills the
        // format string from resources.
        if (hostAppName != null && hostAppName.length > 0) {
            val format = getString(R.string.login_whit_app_name)
            mTvHostAppName.text = String.format(format, TLogin.HOST_APP_NAME)
        }
        // The focus and text listeners of both fields, and the send button's status listener, are
        // each built around this activity.
        mEditAccountInput.onFocusChangeListener = AccountFocusListener(this)
        mEditAccountInput.addTextChangedListener(AccountTextWatcher(this))
        mEditCodeInput.onFocusChangeListener = CodeFocusListener(this)
        mEditCodeInput.addTextChangedListener(CodeTextWatcher(this))
        mTvCodeSend.setCodeStatus(CodeStatusListener(this))
    }

    // moves the form up by the login button's height while the soft keyboard is open
    override fun onKeyboardOpened(keyboardHeight: Int) {
        // Returns early while the verification dialog shows, so typing into it does not shift the
        // form behind it.
        val dialog: Dialog? = mVerificationDialog
        if (dialog != null && dialog.isShowing) {
            return
        }
        // Slides the whole root up by exactly the login button's height, e.g. a 48-pixel button
        // moves it from 0 to -48 over 300 ms.
        val animator = ObjectAnimator.ofFloat(mClBase, "translationY", 0.0f, -mBtnLogin.height.toFloat())
        animator.duration = mAnimDuration.toLong()
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.start()
    }

    fun startCountdown(time: Int) {
        // Turns seconds into an absolute end time, e.g. 60 gives now plus 60,000 ms; storing it
        // lets initData resume the count when the screen is created again.
        val endTime = System.currentTimeMillis() + time * 1000
        var spName = "loginVToken"
        if (spName.isBlank()) {
            spName = "spUtils"
        }
        var spUtils = SpUtils.SP_UTILS_MAP[spName]
        if (spUtils == null) {
            synchronized(SpUtils::class.java) {
                spUtils = SpUtils.SP_UTILS_MAP[spName]
                if (spUtils == null) {
                    spUtils = SpUtils(spName, Context.MODE_PRIVATE)
                    SpUtils.SP_UTILS_MAP[spName] = spUtils!!
                }
            }
        }
        spUtils!!.put("smsCodeTime", endTime)
        mTvCodeSend.isSelected = false
        mTvCodeSend.setTotalTime(time)
        mTvCodeSend.isEnabled = false
        mTvCodeSend.isSelected = false
        mTvCodeSend.remainingSeconds = mTvCodeSend.totalTime
        // CountdownView is passed as its own Runnable and posted to its message queue. It is
        // disabled and reset to its full time first, so the count starts from totalTime and the
        // button cannot be tapped during it.
        mTvCodeSend.post(mTvCodeSend)
    }

    fun updateAreaCode() {
        var spName = "loginVToken"
        if (spName.isBlank()) {
            spName = "spUtils"
        }
        var spUtils = SpUtils.SP_UTILS_MAP[spName]
        if (spUtils == null) {
            synchronized(SpUtils::class.java) {
                spUtils = SpUtils.SP_UTILS_MAP[spName]
                if (spUtils == null) {
                    spUtils = SpUtils(spName, Context.MODE_PRIVATE)
                    SpUtils.SP_UTILS_MAP[spName] = spUtils!!
                }
            }
        }
        // An empty saved value leaves the label and its selected state as they were; a saved "44"
        // shows "+44" and marks the label selected.
        mAreaCode = spUtils!!.getString("loginAreaCode", "")
        if (mAreaCode.length > 0) {
            mTvAreaCode.text = "+" + mAreaCode
            mTvAreaCode.isSelected = true
        }
    }

    /**
     * Returns true and shows the error state when the entry is shorter than mAccountMinLength; it
     * never clears that state, which is clearAccountError's job.
     */
    fun checkAccountError(): Boolean {
        if (mEditAccountInput.text.toString().length < mAccountMinLength) {
            mViewAccountBg.isSelected = true
            mTvAccountError.visibility = View.VISIBLE
            return true
        }
        return false
    }

    /**
     * Same rule for the code field, using mCodeMinLength and its own error view.
     */
    fun checkCodeError(): Boolean {
        if (mEditCodeInput.text.toString().length < mCodeMinLength) {
            mViewCodeBg.isSelected = true
            mTvCodeError.visibility = View.VISIBLE
            return true
        }
        return false
    }

    fun clearAccountError() {
        // Acts only while the error is shown, so repeated calls change nothing.
        if (mViewAccountBg.isSelected) {
            mViewAccountBg.isSelected = false
            mTvAccountError.visibility = View.INVISIBLE
        }
    }

    /**
     * Reuses one shared Captcha and sets the same size, color, line count and offsets on every
     * call, so whatever the instance held before is overwritten before it draws.
     */
    fun createCaptcha(): Captcha {
        if (Captcha.instance == null) {
            synchronized(Captcha::class.java) {
                Captcha.instance = Captcha()
            }
        }
        val captcha = Captcha.instance!!
        captcha.width = 92.dp2px()
        captcha.height = 40.dp2px()
        captcha.backgroundColor = Color.WHITE
        captcha.lineCount = 6
        // Converts 28 sp to pixels with rounding, e.g. a scaled density of 3.0 gives 84.5, cut to
        // 84.
        captcha.textSize = (28 * Resources.getSystem().displayMetrics.scaledDensity + 0.5f).toInt()
        captcha.charOffset = 15.dp2px()
        captcha.charSpacing = 2.dp2px()
        captcha.baseY = 20.dp2px()
        captcha.baseYJitter = 5.dp2px()
        return captcha
    }

    override fun initTouchArea() {
        // The clear, send, area-code and selector views use expandClickArea with its own default,
        // while the checkbox and close button get an explicit 15 dp.
        mIvInputClear.expandClickArea()
        mTvCodeSend.expandClickArea()
        mTvAreaCode.expandClickArea()
        mIvAreaCodeSel.expandClickArea()
        mCbPolicy.expandTouchArea(15.dp2px())
        mIvFinish.expandTouchArea(15.dp2px())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Reloads the area code only for result code 257, whatever the request code; any other
        // result keeps the current one.
        if (resultCode == 257) {
            updateAreaCode()
        }
    }

    override fun onClick(view: View) {
        // Fast repeated taps are dropped before any branch runs.
        if (isFastClick()) {
            return
        }
        if (view == mBtnLogin) {
            // Checks run in the order area code, account, code, policy, stopping at the first
            // failure with a shake and a toast; the keyboard is hidden just before the policy
            // check.
            if (mAreaCode.length == 0) {
                mTvAreaCode.startAnimation(AnimationUtils.loadAnimation(this, R.anim.login_shake_anim))
                showToast(R.string.login_toast_country_code)
                return
            }
            if (checkAccountError()) {
                mEditAccountInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.login_shake_anim))
                showToast(R.string.login_toast_not_input_account)
                return
            }
            if (checkCodeError()) {
                mEditCodeInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.login_shake_anim))
                showToast(R.string.login_toast_not_input_code)
                return
            }
            hideKeyboard(mBtnLogin)
            if (!mCbPolicy.isChecked) {
                showToast(R.string.login_toast_agree_policy)
                mTvPolicy.startAnimation(AnimationUtils.loadAnimation(this, R.anim.login_shake_anim))
                return
            }
            // The login request is passed to setLoading as a block, with both inputs trimmed.
            setLoading(true) {
                requestLoginWithSmsCode(
                    mAreaCode,
                    mEditAccountInput.text.toString().trim(),
                    mEditCodeInput.text.toString().trim()
                )
            }
        } else if (view == mIvInputClear) {
            mEditAccountInput.setText("")
        } else if (view == mTvCodeSend) {
            // Does nothing unless the account is marked valid; the empty graphic code passed below
            // makes requestSmsCode send no graphicVerifyCode field.
            if (mAccountInputValid) {
                if (mAreaCode.length == 0) {
                    showToast(R.string.login_toast_country_code)
                    return
                }
                setLoading(true) {
                    requestSmsCode(mAreaCode, mEditAccountInput.text.toString().trim(), "")
                }
            }
        } else if (view == mTvAreaCode || view == mIvAreaCodeSel) {
            // Opens the area-code picker; its result comes back through onActivityResult.
            startActivityForResult(Intent(this, AreaCodeSelectActivity::class.java), REQUEST_CODE_AREA_CODE)
        } else if (view == mIvFinish) {
            finish()
        }
    }

    override fun onDestroy() {
        // Every destroy reports onCancel to each auth listener of the vToken action, before the
        // base class tears down.
        val vtokenAction = TLogin.instance.vTokenAction
        if (vtokenAction != null) {
            val listeners = vtokenAction.authListeners
            if (listeners != null) {
                for (listener in listeners) {
                    listener.onCancel()
                }
            }
        }
        super.onDestroy()
    }

    override fun requestGraphicVerifyCode(phoneAreaCode: String, phoneNum: String, method: (String?) -> Unit) {
        // Sends only phone and area code; failure gives the callback itself to
        // GraphicCodeFailTask, and success gives the caller's method and the bean to
        // GraphicCodeSuccessTask.
        val map = mutableMapOf("phone" to phoneNum, "phoneAreaCode" to phoneAreaCode)
        // If HttpRequestor.getInstance() is null, nothing is sent and neither callback runs.
        HttpRequestor.getInstance()?.postJSON(
            TLogin.BASE_URL + "sunnbird/member/v1/consumer-not-login/consumer/cmd/sendGraphicVerifyCode",
            null, null, map,
            object : BeanCallback<GraphicCodeBean> {
                override fun resolveType(): Type {
                    // The anonymous TypeToken subclass keeps the full generic type
                    // BaseBean<GraphicCodeBean> at runtime, so the response can be parsed into it.
                    return object : TypeToken<BaseBean<GraphicCodeBean>>() {}.type
                }

                override fun onLoginFailed(fail: BaseBean<Any>) {
                    postToUi(GraphicCodeFailTask(this@TLoginActivity, this, fail))
                }

                override fun onLoginSucceeded(bean: BaseBean<GraphicCodeBean>) {
                    postToUi(GraphicCodeSuccessTask(this@TLoginActivity, method, bean))
                }
            })
    }

    override fun requestLoginWithSmsCode(phoneAreaCode: String, phoneNum: String, smsVerifyCode: String) {
        // An unknown device sends an empty wuid rather than leaving the key out; platformType is
        // always "2".
        val map = mutableMapOf(
            "wuid" to (DeviceInfoHolder.info?.wuid ?: ""),
            "phoneAreaCode" to phoneAreaCode,
            "phone" to phoneNum,
            "smsVerifyCode" to smsVerifyCode,
            "platformType" to "2"
        )
        HttpRequestor.getInstance()?.postJSON(
            TLogin.BASE_URL + "sunnbird/member/v1/consumer-not-login/consumer/cmd/verifyCodeLogin",
            null, null, map,
            object : BeanCallback<LoginBean> {
                override fun resolveType(): Type {
                    return object : TypeToken<BaseBean<LoginBean>>() {}.type
                }

                override fun onLoginFailed(fail: BaseBean<Any>) {
                    // The screen is updated through LoginFailTask, while the auth listeners are
                    // called right here in the callback with the server's code and message.
                    postToUi(LoginFailTask(this@TLoginActivity, this, fail))
                    val vtokenAction = TLogin.instance.vTokenAction
                    if (vtokenAction != null) {
                        val listeners = vtokenAction.authListeners
                        if (listeners != null) {
                            for (listener in listeners) {
                                listener.onFailure(fail.code, fail.message)
                            }
                        }
                    }
                }

                override fun onLoginSucceeded(bean: BaseBean<LoginBean>) {
                    // Success goes only to LoginSuccessTask; no auth listener is called from this
                    // callback.
                    postToUi(LoginSuccessTask(this@TLoginActivity, bean, 1))
                }
            })
    }

    override fun requestSmsCode(phoneAreaCode: String, phoneNum: String, graphicVerifyCode: String?) {
        val map = mutableMapOf("phone" to phoneNum, "phoneAreaCode" to phoneAreaCode, "platformType" to "2")
        // graphicVerifyCode is sent only when non-null and non-empty, so the request from onClick,
        // which passes "", goes without it.
        if (graphicVerifyCode != null && graphicVerifyCode.length > 0) {
            map["graphicVerifyCode"] = graphicVerifyCode
        }
        HttpRequestor.getInstance()?.postJSON(
            TLogin.BASE_URL + "sunnbird/member/v1/consumer-not-login/consumer/cmd/sendSmsVerifyCode",
            null, null, map,
            object : BeanCallback<SmsCodeBean> {
                override fun resolveType(): Type {
                    return object : TypeToken<BaseBean<SmsCodeBean>>() {}.type
                }

                override fun onLoginSucceeded(bean: BaseBean<SmsCodeBean>) {
                    postToUi(SmsCodeSuccessTask(this@TLoginActivity, bean, phoneNum))
                }

                override fun onLoginFailed(fail: BaseBean<Any>) {
                    // The failure task gets the callback, area code and number along with the
                    // failure, so it can act on this same phone number.
                    postToUi(SmsCodeFailTask(this@TLoginActivity, this, fail, phoneAreaCode, phoneNum))
                }
            })
    }

    companion object {
        /**
         * Request code used when opening the area-code picker.
         */
        const val REQUEST_CODE_AREA_CODE = 0

        @JvmStatic
        fun start(context: Context) {
            // Opens the login screen from any context.
            val intent = Intent(context, TLoginActivity::class.java)
            if (context !is Activity) {
                // A new task is required when starting an activity from a context that is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}

/**
 * Holds one requestSmsCode call with fixed arguments as a function, so it can be stored and run
 * later; each invoke sends a new request.
 */
class RequestSmsCodeAction(
    private val activity: TLoginActivity,
    private val phoneAreaCode: String,
    private val phoneNum: String,
    private val graphicVerifyCode: String?
) : () -> Unit {
    override fun invoke() {
        activity.requestSmsCode(phoneAreaCode, phoneNum, graphicVerifyCode)
    }
}

// shows the graphic verification code, creating the dialog on first use
class ShowGraphicCodeAction(
    private val activity: TLoginActivity,
    private val phoneAreaCode: String,
    private val phoneNum: String
) : (String?) -> Unit {
    override fun invoke(code: String?) {
        // A null code does nothing.
        if (code != null) {
            // After the first build, a new code refreshes the existing dialog: the captcha and a
            // fresh empty Ref for the bitmap go to RefreshGraphicCodeAction through
            // setLoading(false, ...).
            if (activity.mDialogCreated) {
                val captcha = activity.createCaptcha()
                val ref = Ref.ObjectRef<Bitmap?>()
                activity.setLoading(false, RefreshGraphicCodeAction(activity, phoneAreaCode, phoneNum, ref, captcha))
            } else {
                activity.mDialogCreated = true
                val captcha = activity.createCaptcha()
                val themeId = R.style.login_style_dialog
                val contentId = R.layout.login_dialog_verification
                val dismissListener = DialogDismissListener(activity)
                val showListener = DialogShowListener(activity)
                if (contentId == 0) {
                    throw IllegalArgumentException("please set contentId")
                }
                val dialog = CommonDialog(activity, contentId, themeId)
                // The dialog closes with back but not by a touch outside it; the dismiss and show
                // listeners are built around the activity.
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(false)
                dialog.setOnCancelListener(null)
                dialog.setOnDismissListener(dismissListener)
                dialog.setOnKeyListener(null)
                dialog.setOnShowListener(showListener)
                // Window animations are turned off and the dialog is centered and sized to its
                // content.
                val window = dialog.window!!
                window.setWindowAnimations(0)
                window.setGravity(Gravity.CENTER)
                val attributes = window.attributes
                attributes.width = WindowManager.LayoutParams.WRAP_CONTENT
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.attributes = attributes
                // Stored before show(), so onKeyboardOpened already finds a showing dialog when
                // the keyboard opens for its input.
                activity.mVerificationDialog = dialog
                dialog.show()
                // Views are found through the stored dialog with ?., so a view that is not found
                // is simply left without its setup.
                val ivCode = activity.mVerificationDialog?.findViewById<AppCompatImageView>(R.id.iv_verification_code)
                val editCode = activity.mVerificationDialog?.findViewById<AppCompatEditText>(R.id.edit_dialog_code_input)
                val ivClear = activity.mVerificationDialog?.findViewById<AppCompatImageView>(R.id.iv_dialog_input_clear)
                val ivDismiss = activity.mVerificationDialog?.findViewById<AppCompatImageView>(R.id.iv_code_dismiss)
                val btnSubmit = activity.mVerificationDialog?.findViewById<TextView>(R.id.btn_code_submit)
                ivClear?.expandClickArea()
                ivDismiss?.expandClickArea()
                // The code string is drawn into a bitmap with the captcha settings; a tap on the
                // image hands that bitmap and captcha to CaptchaRefreshListener along with the
                // phone details.
                val bitmap = captcha.createImage(code)
                ivCode?.setImageBitmap(bitmap)
                ivCode?.setOnClickListener(CaptchaRefreshListener(activity, phoneAreaCode, phoneNum, bitmap, captcha))
                // The clear icon empties the input, the watcher gets the clear icon, and submit
                // receives the captcha, input, dismiss view and phone details.
                ivClear?.setOnClickListener(ClearInputListener(editCode, 0))
                editCode?.addTextChangedListener(DialogCodeTextWatcher(ivClear))
                ivDismiss?.setOnClickListener(DismissClickListener(ivDismiss, activity, 1))
                btnSubmit?.setOnClickListener(CodeSubmitListener(captcha, editCode, ivDismiss, activity, phoneAreaCode, phoneNum))
            }
        }
    }
}
