package handler

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.cloud.tmc.login.R
import com.cloud.tmc.login.ui.activity.TLoginActivity
import listener.CodeStatusHandler

/** A TextWatcher that only needs afterTextChanged. */
abstract class AfterTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}

/** The account field: the clear icon shows while it has focus and text; a short number is marked on leaving. */
class AccountFocusListener(private val activity: TLoginActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) = with(activity) {
        val typed = mEditAccountInput.length() > 0
        mIvInputClear.visibility = if (hasFocus && typed) View.VISIBLE else View.INVISIBLE
        if (!hasFocus && typed) checkAccountError()
    }
}

/** Sets the account's valid flag and codeStatus, clears the error marks, shows the clear icon. */
class AccountTextWatcher(private val activity: TLoginActivity) : AfterTextWatcher() {
    override fun afterTextChanged(s: Editable) = with(activity) {
        mAccountInputValid = s.length >= mAccountMinLength
        codeStatus = mAccountInputValid
        // while counting down the send button keeps its look
        if (mTvCodeSend.isEnabled) mTvCodeSend.isSelected = codeStatus
        mBtnLogin.isSelected = mAccountInputValid && mCodeInputValid
        mIvInputClear.visibility = if (s.isNotEmpty() && mEditAccountInput.hasFocus()) View.VISIBLE else View.INVISIBLE
        clearAccountError()
    }
}

/** A short code is marked when the code field is left. */
class CodeFocusListener(private val activity: TLoginActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus && activity.mEditCodeInput.length() > 0) activity.checkCodeError()
    }
}

/** Sets the code's valid flag and clears its error marks. */
class CodeTextWatcher(private val activity: TLoginActivity) : AfterTextWatcher() {
    override fun afterTextChanged(s: Editable) = with(activity) {
        mCodeInputValid = s.length >= mCodeMinLength
        mBtnLogin.isSelected = mAccountInputValid && mCodeInputValid
        mViewCodeBg.isSelected = false
        findViewById<View>(R.id.tv_code_error).visibility = View.INVISIBLE
    }
}

class CodeStatusListener(activity: TLoginActivity) : CodeStatusHandler(activity)
