package handler

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.text.Editable
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.cloud.tmc.login.R
import com.cloud.tmc.login.task.RefreshGraphicCodeAction
import com.cloud.tmc.login.ui.activity.RequestSmsCodeAction
import com.cloud.tmc.login.ui.activity.TLoginActivity
import com.cloud.tmc.login.ui.view.Captcha
import ext.showToast
import kotlin.jvm.internal.Ref

private fun TLoginActivity.dialogInput(): EditText? = mVerificationDialog?.findViewById(R.id.edit_dialog_code_input)

/** The verification dialog opens with its input focused and the keyboard up. */
class DialogShowListener(private val activity: TLoginActivity) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface) {
        val input = activity.dialogInput() ?: return
        input.requestFocus()
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(input, 0)
    }
}

/** A closed dialog forgets what was typed, so the next code starts blank. */
class DialogDismissListener(private val activity: TLoginActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        activity.dialogInput()?.setText("")
    }
}

/** A tap on the image draws a new graphic code. */
class CaptchaRefreshListener(
    private val activity: TLoginActivity,
    private val phoneAreaCode: String,
    private val phoneNum: String,
    bitmap: Bitmap,
    private val captcha: Captcha
) : View.OnClickListener {
    private val image = Ref.ObjectRef<Bitmap?>().apply { element = bitmap }

    override fun onClick(v: View) {
        activity.setLoading(true, RefreshGraphicCodeAction(activity, phoneAreaCode, phoneNum, image, captcha))
    }
}

class ClearInputListener(private val input: EditText?, id: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        input?.setText("")
    }
}

/** The clear icon shows while the dialog's input holds text. */
class DialogCodeTextWatcher(private val clear: View?) : AfterTextWatcher() {
    override fun afterTextChanged(s: Editable) {
        clear?.visibility = if (s.isEmpty()) View.INVISIBLE else View.VISIBLE
    }
}

/**
 * Checks the typed code against the drawn one (case ignored); a match closes the dialog and asks
 * for the SMS code with it, a mismatch shakes the input.
 */
class CodeSubmitListener(
    private val captcha: Captcha,
    private val input: EditText?,
    private val dismiss: View?,
    private val activity: TLoginActivity,
    private val phoneAreaCode: String,
    private val phoneNum: String
) : View.OnClickListener {
    override fun onClick(v: View) {
        val code = input?.text.toString().trim()
        if (!code.equals(captcha.text, ignoreCase = true)) {
            input?.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.login_shake_anim))
            activity.showToast(R.string.login_toast_graphic_code_error)
            return
        }
        dismiss?.performClick()
        activity.setLoading(true, RequestSmsCodeAction(activity, phoneAreaCode, phoneNum, captcha.text))
    }
}
