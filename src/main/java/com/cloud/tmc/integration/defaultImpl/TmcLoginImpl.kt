/*
 * Connects the kernel's LoginProxy interface to the TLogin SDK singleton, so init must run before
 * any other call. init sets up the SDK, its base URL and the privacy and agreement links, and
 * registers one auth listener. That listener reads tmcLoginResultCallback at the moment an event
 * fires, so each login call only has to swap that field. getUserInfoList first refreshes the token
 * and then fetches the profile list through userInfoListener. The profile add and delete calls
 * wrap the caller's callbacks in the nested adapters.
 */
package com.cloud.tmc.integration.defaultImpl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cloud.tmc.integration.proxy.StartActivityProxy
import com.cloud.tmc.kernel.log.TmcLogger
import com.cloud.tmc.kernel.proxy.login.LoginProxy
import com.cloud.tmc.kernel.proxy.login.TmcUserInfoBean
import com.cloud.tmc.kernel.service.ConfigService
import com.cloud.tmc.kernel.utils.AppDynamicBuildConfig
import com.cloud.tmc.login.TLogin
import com.cloud.tmc.login.bean.BaseBean
import com.cloud.tmc.login.bean.TokenInfo
import com.cloud.tmc.login.listener.IDeleteOauthProfileListener
import com.cloud.tmc.login.listener.IOauthProfileListener
import com.cloud.tmc.login.listener.LoginClickPrivacyUrlCallback
import com.cloud.tmc.login.listener.TLoginApiListener
import com.cloud.tmc.login.listener.TLoginAuthListener
import com.cloud.tmc.miniutils.util.ActivityUtils
import com.google.gson.reflect.TypeToken
import logincallback.AddProfileCallback
import logincallback.LoginCallback
import logincallback.OauthProfileDeleteCallback
import logincallback.UserInfoListCallback
import service.ServiceManager as TmcProxy
import java.util.ArrayList

class TmcLoginImpl : LoginProxy {

    /**
     * Holds the callback of the latest login. A second login before the first ends replaces it, so
     * only the newer caller gets the result.
     */
    var tmcLoginResultCallback: LoginCallback? = null
    /**
     * The token callback reads this field when it fires, not the listener of its own call. So
     * overlapping getUserInfoList calls both deliver to the most recent listener.
     */
    var userInfoListener: IOauthProfileListener<ArrayList<TmcUserInfoBean>>? = null
    var tmcLoginClickPrivacyUrlCallback: LoginClickPrivacyUrlCallback? = null
    private val tag: String = "TmcLoginImpl"

    override fun init(appId: String, context: Context) {
        TLogin.instance.init(appId, context)
        // A null loginBaseUrl is passed on as an empty string.
        TLogin.instance.setBaseUrl(AppDynamicBuildConfig.loginBaseUrl.value ?: "", "")

        val loginAuthListener = object : TLoginAuthListener {
            override fun onSuccess(tokenInfo: TokenInfo) {
                // Null token fields reach the caller as empty strings, never as null.
                tmcLoginResultCallback?.onSuccess(
                    tokenInfo.openId ?: "",
                    tokenInfo.accessToken ?: "",
                    tokenInfo.suid ?: ""
                )
                // Clearing here ties one callback to one login, and it also unregisters the
                // privacy handler from the SDK.
                tmcLoginResultCallback = null
                tmcLoginClickPrivacyUrlCallback = null
                TLogin.instance.setPrivacyUrlCallback(null);
            }

            // Unlike success and cancel, failure leaves the callback and the privacy handler
            // registered, so a later event still reaches this caller.
            override fun onFailure(code: Int, msg: String?) {
                tmcLoginResultCallback?.onFailure(code, msg)
            }

            override fun onCancel() {
                tmcLoginResultCallback?.onCancel()
                tmcLoginResultCallback = null
                tmcLoginClickPrivacyUrlCallback = null
                TLogin.instance.setPrivacyUrlCallback(null);
            }
        }
        // Registered once per init; each later login only changes which callback this listener
        // forwards to.
        TLogin.instance.registerCallback(loginAuthListener)
        // Values from ConfigService override these built-in default links.
        val privacyUrl = TmcProxy.get(ConfigService::class.java)
            .getConfigString(
                "loginPrivacyUrl",
                "https://h5.app-host.example/outside/privacy-policy"
            )
        val agreementUrl = TmcProxy.get(ConfigService::class.java)
            .getConfigString(
                "loginUserAgreementUrl",
                "https://h5.app-host.example/outside/user-agreement"
            )
        TLogin.instance.setPrivacyAndUserAgreement(privacyUrl, agreementUrl)
    }

    override fun login(context: Context, callback: LoginCallback?) {
        tmcLoginResultCallback = callback
        // A context that is not an Activity is replaced by the current top activity.
        TLogin.instance.authorize(context as? Activity ?: ActivityUtils.getTopActivity())

        // Tries the top activity first. If that throws, it falls back to the login context, which
        // startPrivacyActivity flags with NEW_TASK when it is not an Activity.
        tmcLoginClickPrivacyUrlCallback = object : LoginClickPrivacyUrlCallback {
            override fun onClick(url: String?, text: String?) {
                try {
                    startPrivacyActivity(ActivityUtils.getTopActivity(), url)
                } catch (t: Throwable) {
                    TmcLogger.d("TmcLogger", tag, t)
                    startPrivacyActivity(context, url)
                }
            }
        }
        TLogin.instance.setPrivacyUrlCallback(tmcLoginClickPrivacyUrlCallback)
    }

    override fun getUserInfoList(listener: UserInfoListCallback) {
        // Both outcomes call clearCallback, which also drops any pending login callback and
        // privacy handler, not just this listener.
        userInfoListener = object : IOauthProfileListener<ArrayList<TmcUserInfoBean>> {
            override fun onSuccess(
                oauthProfile: ArrayList<TmcUserInfoBean>
            ) {
                listener.onSuccess(oauthProfile)
                clearCallback()
            }

            override fun onFailure(errcode: Int, msg: String) {
                listener.onFailure(errcode, msg)
                clearCallback()
            }
        }
        // The profile list is requested only after the token refresh succeeds.
        TLogin.instance.getLatestToken(object : TLoginApiListener {
            override fun onSuccess(vtoken: String) {
                // A listener dropped by clearCallback meanwhile gets nothing.
                userInfoListener?.let {
                    // The anonymous TypeToken subclass keeps the full generic type, so the
                    // BaseBean-wrapped list can be parsed with its element type.
                    TLogin.instance.getOauthProfileList(
                        object : TypeToken<BaseBean<ArrayList<TmcUserInfoBean>>>() {}.type, it
                    )
                }
            }

            // A token failure goes straight to the caller's listener and skips userInfoListener.
            override fun onFailure(errcode: Int, msg: String) {
                listener.onFailure(errcode, msg)
                clearCallback()
            }
        })
    }

    override fun addProfile(
        nickName: String,
        avatarFilePath: String?,
        callback: AddProfileCallback?
    ) {
        // With a null callback, the adapter accepts the result and forwards it nowhere.
        TLogin.instance.addOauthProfile(
            nickName, avatarFilePath, object : TypeToken<BaseBean<TmcUserInfoBean>>() {}.type,
            ProfileCallbackAdapter(callback)
        )
    }

    override fun getUserId(): String {
        return TLogin.instance.getUserId()
    }

    override fun delOauthProfile(oauthProfileId: String, callback: OauthProfileDeleteCallback?) {
        TLogin.instance
            .deletetOauthProfile(oauthProfileId, DeleteProfileCallbackAdapter(callback))
    }

    override fun logout() {
        TLogin.instance.logout(null)
    }

    /**
     * Resets all stored callbacks, including an in-flight login's, so a login result that arrives
     * afterward reaches no one.
     */
    override fun clearCallback() {
        tmcLoginResultCallback = null
        userInfoListener = null
        tmcLoginClickPrivacyUrlCallback = null
        TLogin.instance.setPrivacyUrlCallback(null);
    }

    override fun setHostAppName(appName: String?) {
        TLogin.instance.setHostName(appName)
    }

    override fun setHostLogo(logo: Int) {
        TLogin.instance.setHostLogo(logo)
    }

    /**
     * Opens the host's web view activity and passes the link under the "pageUri" extra.
     */
    override fun startPrivacyActivity(context: Context?, url: String?) {
        val params = Bundle()
        params.putString("pageUri", url)
        val startActivityProxy = TmcProxy.get(StartActivityProxy::class.java)
        val intent = Intent(context, startActivityProxy.getWebViewActivity())
        intent.putExtras(params)
        // Starting an activity from a context that is not an Activity requires NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Restricting the intent to the caller's own package keeps it from resolving to another
        // app.
        context?.packageName?.let { intent.setPackage(it) }
        intent.setPackage(context?.packageName)
        // With a null context, the intent is built but never started.
        context?.startActivity(intent)
    }

    /**
     * Adapts TLogin's profile listener to the kernel callback; both methods are no-ops when the
     * callback is null.
     */
    class ProfileCallbackAdapter(private val callback: AddProfileCallback?) :
        IOauthProfileListener<TmcUserInfoBean> {
        override fun onSuccess(oauthProfile: TmcUserInfoBean) {
            callback?.onSuccess(oauthProfile)
        }

        override fun onFailure(errcode: Int, errmsg: String?) {
            callback?.onFailure(errcode, errmsg)
        }
    }

    /**
     * Same forwarding pattern for deletion, which reports success without a payload.
     */
    class DeleteProfileCallbackAdapter(private val callback: OauthProfileDeleteCallback?) :
        IDeleteOauthProfileListener {
        override fun onSuccess() {
            callback?.onSuccess()
        }

        override fun onFailure(errcode: Int, errmsg: String?) {
            callback?.onFailure(errcode, errmsg)
        }
    }
}
