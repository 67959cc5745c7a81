/*
 * Keeps the login session: tokens live in ResultUtils storage, and each call posts JSON through
 * HttpRequestor and writes back or clears those tokens. isTokenValid only reads the stored access
 * token, while refreshToken, logout and clearToken change it. When HttpRequestor.getInstance gives
 * null, no request is sent and no listener is called.
 */
package vtokenimpl

import android.util.Base64
import callback.BeanCallback
import com.cloud.tmc.login.TLogin
import com.cloud.tmc.login.TLoginHelper
import com.cloud.tmc.login.bean.BaseBean
import com.cloud.tmc.login.bean.LoginBean
import com.cloud.tmc.login.bean.TokenInfo
import com.cloud.tmc.login.listener.IDeleteOauthProfileListener
import com.cloud.tmc.login.listener.IOauthProfileListener
import com.cloud.tmc.login.listener.IVTokenLogoutListener
import com.cloud.tmc.login.listener.TLoginApiListener
import com.cloud.tmc.login.listener.TLoginAuthListener
import com.cloud.tmc.login.ui.activity.TLoginActivity
import com.cloud.tmc.login.vtoken.DeleteOauthProfileCallback
import com.cloud.tmc.login.vtoken.VTokenAction
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.tmc.network.HttpRequestor
import common.UserStore
import token.ResultUtils
import java.lang.reflect.Type
import java.util.concurrent.CopyOnWriteArrayList

class VTokenActionImpl : VTokenAction {
    /**
     * Copy-on-write, so a listener that adds or removes listeners while being notified does not
     * break the forEach loops below.
     */
    override val authListeners: MutableList<TLoginAuthListener> = CopyOnWriteArrayList()

    /** The access token is a JWT: valid while the "exp" of its payload lies ahead. */
    override fun isTokenValid(): Boolean {
        val parts = ResultUtils.getAccessToken().split('.')
        // An empty stored token, as clearToken leaves it, splits into one part and counts as
        // invalid.
        if (parts.size < 2) return false
        // Bad Base64, a payload that is not JSON, or a missing exp each throw inside runCatching
        // and end as false.
        val exp = runCatching {
            val payload = String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP))
            JsonParser.parseString(payload).asJsonObject.get("exp").asLong
        }.getOrNull() ?: return false
        // exp counts seconds and currentTimeMillis milliseconds: exp 100 stays valid until 100000
        // ms.
        return exp * 1000 > System.currentTimeMillis()
    }

    /**
     * Stores the new tokens and gives the access token to [listener]; with no listener the auth
     * listeners get the token info, and a refused refresh opens the login screen.
     */
    override fun refreshToken(listener: TLoginApiListener?) {
        val params = mapOf("refreshToken" to ResultUtils.getRefreshToken())
        HttpRequestor.getInstance()?.postJSON(TLogin.BASE_URL + "sunnbird/member/v1/consumer-not-login/consumer/cmd/refreshToken",
            null, null, params, object : BeanCallback<LoginBean> {
                override fun resolveType(): Type = object : TypeToken<BaseBean<LoginBean>>() {}.type

                override fun onLoginSucceeded(bean: BaseBean<LoginBean>) {
                    val login = bean.data
                    ResultUtils.setAccessToken(login?.accessToken)
                    ResultUtils.setRefreshToken(login?.refreshToken)
                    if (listener != null) {
                        // Reads the token back from storage, so a null accessToken in the answer
                        // reaches the listener as an empty string.
                        listener.onSuccess(ResultUtils.getAccessToken())
                    } else {
                        // User id and name come from UserStore, not from the refresh answer.
                        val info = TokenInfo(login?.accessToken, UserStore.getUserId(), UserStore.getUserName())
                        authListeners.forEach { it.onSuccess(info) }
                    }
                }

                override fun onLoginFailed(fail: BaseBean<Any>) {
                    if (listener != null) {
                        listener.onFailure(fail.code, fail.message)
                    } else {
                        // With no listener to tell, a refused refresh sends the user to the login
                        // screen.
                        TLoginActivity.start(TLogin.APPLICATION)
                    }
                }
            })
    }

    override fun clearToken() {
        // Empty values, which isTokenValid reads as invalid.
        ResultUtils.setAccessToken("")
        ResultUtils.setRefreshToken("")
        UserStore.saveUser("", "")
    }

    /** Tells the server, then forgets the tokens whatever it answers. */
    override fun logout(listener: IVTokenLogoutListener?) {
        // The access token goes in the map from getTokenMap and the body params are null;
        // DeleteOauthProfileCallback routes the answer to the two branches below.
        HttpRequestor.getInstance()?.postJSON(TLogin.BASE_URL + "sunnbird/member/v1/consumer/consumer/cmd/logout",
            TLoginHelper.getTokenMap(ResultUtils.getAccessToken()), null, null,
            DeleteOauthProfileCallback(object : IDeleteOauthProfileListener {
                override fun onSuccess() {
                    // Tokens are cleared before the listener hears, so it already sees the session
                    // ended.
                    clearToken()
                    listener?.onSuccess()
                }

                override fun onFailure(errcode: Int, errmsg: String?) {
                    // A failed logout still clears locally, so the device ends signed out either
                    // way.
                    clearToken()
                    listener?.onFailure(errcode, errmsg)
                }
            }))
    }

    override fun <T> addOauthProfile(nickname: String, avatarUrl: String?, type: Type, listener: IOauthProfileListener<T>) {
        val params = mapOf("nickname" to nickname, "avatar" to avatarUrl)
        // Sent with the current access token; the caller's type decides how the answer is parsed.
        HttpRequestor.getInstance()?.postJSON(TLogin.BASE_URL + "sunnbird/member/consumer/oauthprofile/cmd/addOauthProfile",
            TLoginHelper.getTokenMap(ResultUtils.getAccessToken()), null, params, OauthProfileListCallback(listener, type))
    }
}
