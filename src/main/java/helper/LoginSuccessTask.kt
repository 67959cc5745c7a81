package helper

import com.cloud.tmc.login.TLogin
import com.cloud.tmc.login.bean.BaseBean
import com.cloud.tmc.login.bean.LoginBean
import com.cloud.tmc.login.bean.TokenInfo
import com.cloud.tmc.login.ui.activity.TLoginActivity
import common.UserStore
import storage.SpUtils
import token.ResultUtils

/**
 * A login that succeeded: stores the tokens and the user, remembers the account, tells the auth
 * listeners and closes the screen.
 */
class LoginSuccessTask(private val activity: TLoginActivity, private val bean: BaseBean<LoginBean>, id: Int) : Runnable {
    override fun run() {
        activity.setLoading(false)
        val login = bean.data
        ResultUtils.setAccessToken(login?.accessToken)
        ResultUtils.setRefreshToken(login?.refreshToken)
        UserStore.saveUser(login?.openId, login?.suid)
        SpUtils.getInstance("loginVToken").put("loginAccount", activity.mEditAccountInput.text.toString().trim())
        val info = TokenInfo(login?.accessToken, login?.openId, login?.suid)
        TLogin.instance.vTokenAction?.authListeners?.forEach { it.onSuccess(info) }
        activity.finish()
    }
}
