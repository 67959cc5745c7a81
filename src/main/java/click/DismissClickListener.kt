/*
 * Hides the keyboard before dismissing. When the activity holds no verification dialog, only the
 * keyboard is hidden.
 */
package click

import android.view.View
import com.cloud.tmc.login.ui.activity.TLoginActivity
import ext.hideKeyboard

/** Closes the verification dialog and its keyboard. */
class DismissClickListener(view: View?, private val activity: TLoginActivity, id: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.hideKeyboard(v)
        activity.mVerificationDialog?.dismiss()
    }
}
