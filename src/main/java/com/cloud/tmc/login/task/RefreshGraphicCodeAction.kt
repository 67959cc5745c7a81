/*
 * Being a () -> Unit, it can be kept and invoked again for each refresh. The area code and number
 * it sends are fixed when it is created.
 */
package com.cloud.tmc.login.task

import android.graphics.Bitmap
import androidx.appcompat.widget.AppCompatImageView
import com.cloud.tmc.login.R
import com.cloud.tmc.login.ui.activity.TLoginActivity
import com.cloud.tmc.login.ui.view.Captcha
import kotlin.jvm.internal.Ref

/** Asks for a new graphic code, draws it into [bitmap] and shows it in the verification dialog. */
class RefreshGraphicCodeAction(
    private val activity: TLoginActivity,
    private val phoneAreaCode: String,
    private val phoneNum: String,
    private val bitmap: Ref.ObjectRef<Bitmap?>,
    private val captcha: Captcha
) : () -> Unit {
    /**
     * The bitmap is written through the shared Ref, so whoever holds the Ref can read the image
     * drawn last.
     */
    override fun invoke() {
        activity.requestGraphicVerifyCode(phoneAreaCode, phoneNum) { code ->
            val dialog = activity.mVerificationDialog
            // A null code, or no dialog held by the activity when the answer comes, changes
            // nothing. Otherwise show also reopens a dismissed dialog.
            if (code != null && dialog != null) {
                bitmap.element = captcha.createImage(code)
                dialog.findViewById<AppCompatImageView>(R.id.iv_verification_code).setImageBitmap(bitmap.element)
                dialog.show()
            }
        }
    }
}
