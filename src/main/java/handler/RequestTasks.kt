package handler

import callback.BeanCallback
import com.cloud.tmc.login.R
import com.cloud.tmc.login.TLoginError
import com.cloud.tmc.login.bean.BaseBean
import com.cloud.tmc.login.bean.GraphicCodeBean
import com.cloud.tmc.login.bean.SmsCodeBean
import com.cloud.tmc.login.ui.activity.ShowGraphicCodeAction
import com.cloud.tmc.login.ui.activity.TLoginActivity
import ext.showToast

/** A refused request: ends the loading state and shows the server's message. */
open class FailTask(private val activity: TLoginActivity, protected val fail: BaseBean<Any>) : Runnable {
    override fun run() {
        activity.setLoading(false)
        activity.showToast(fail.message)
    }
}

class GraphicCodeFailTask(activity: TLoginActivity, callback: BeanCallback<*>, fail: BaseBean<Any>) : FailTask(activity, fail)

class LoginFailTask(activity: TLoginActivity, callback: BeanCallback<*>, fail: BaseBean<Any>) : FailTask(activity, fail)

/** Hands the server's graphic code to [method]. */
class GraphicCodeSuccessTask(
    private val activity: TLoginActivity,
    private val method: (String?) -> Unit,
    private val bean: BaseBean<GraphicCodeBean>
) : Runnable {
    override fun run() {
        activity.setLoading(false)
        method(bean.data?.graphicVerifyCode)
    }
}

/** The code is on its way: the send button counts down from the server's interval. */
class SmsCodeSuccessTask(private val activity: TLoginActivity, private val bean: BaseBean<SmsCodeBean>, private val phoneNum: String) : Runnable {
    override fun run() {
        activity.setLoading(false)
        activity.startCountdown(bean.data?.verifyCodeIntervalTime ?: activity.mTvCodeSend.totalTime)
        activity.showToast(activity.getString(R.string.login_toast_code_sent, phoneNum))
    }
}

/** The server wants a graphic code first: asks for one and shows it; any other refusal is told. */
class SmsCodeFailTask(
    private val activity: TLoginActivity,
    callback: BeanCallback<*>,
    fail: BaseBean<Any>,
    private val phoneAreaCode: String,
    private val phoneNum: String
) : FailTask(activity, fail) {
    override fun run() {
        if (fail.code == TLoginError.NEED_GRAPHIC_CODE) {
            activity.requestGraphicVerifyCode(phoneAreaCode, phoneNum, ShowGraphicCodeAction(activity, phoneAreaCode, phoneNum))
        } else {
            super.run()
        }
    }
}
