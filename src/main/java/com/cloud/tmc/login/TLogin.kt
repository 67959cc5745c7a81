/*
 * Wraps a login and token service behind one lazily created singleton that hosts use after calling
 * init. init stores the Application, creates the VTokenActionImpl that most token and profile
 * methods need, and queues a LoginInitTask on TaskExecutor. Until then, methods guarded by
 * vTokenAction?. do nothing. Configuration such as base URLs, host branding and policy links lives
 * in companion fields shared by all callers. Tokens are read through ResultUtils, authorize
 * reloads them from the "loginVToken" preferences, and login results reach hosts through
 * TLoginAuthListener objects registered on the action.
 */
package com.cloud.tmc.login

import android.app.Activity
import android.app.Application
import android.content.Context
import com.cloud.tmc.login.bean.TokenInfo
import com.cloud.tmc.login.bean.UploadProfileAvatarBean
import com.cloud.tmc.login.listener.IDeleteOauthProfileListener
import com.cloud.tmc.login.listener.IOauthProfileListener
import com.cloud.tmc.login.listener.IUserInfoListener
import com.cloud.tmc.login.listener.IVTokenLogoutListener
import com.cloud.tmc.login.listener.LoginClickPrivacyUrlCallback
import com.cloud.tmc.login.listener.TLoginApiListener
import com.cloud.tmc.login.listener.TLoginAuthListener
import com.cloud.tmc.login.ui.activity.TLoginActivity
import com.cloud.tmc.login.vtoken.AvatarUploadCallback
import com.cloud.tmc.login.vtoken.DeleteOauthProfileCallback
import com.cloud.tmc.login.vtoken.UserInfoCallback
import com.cloud.tmc.login.vtoken.VTokenAction
import com.tmc.network.HttpRequestor
import common.ApiCallback
import common.UserStore
import executor.LoginInitTask
import executor.TaskExecutor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import storage.SpUtils
import token.ResultUtils
import vtokenimpl.OauthProfileListCallback
import vtokenimpl.VTokenActionImpl
import java.io.File
import java.lang.reflect.Type
import java.util.HashMap
import java.util.Locale
import kotlin.properties.Delegates

class TLogin private constructor() {
    /**
     * Public for Java callers and null until init, so methods that use it check for null first.
     */
    @JvmField
    var vTokenAction: VTokenAction? = null

    internal fun getVtokenAction(): VTokenAction? {
        return vTokenAction
    }

    companion object {
        /**
         * Set only by init; reading it earlier throws UninitializedPropertyAccessException, as the
         * no-token branch of getLatestToken does.
         */
        lateinit var APPLICATION: Application
        /**
         * Delegates.notNull throws IllegalStateException if read before setBaseUrl, so every
         * request method below needs setBaseUrl called first.
         */
        internal var BASE_URL: String by Delegates.notNull()
        internal var H5_BASE_URL: String by Delegates.notNull()
        internal var USER_AGREEMENT_URL = ""
        internal var PRIVACY_URL = ""
        /**
         * -1 means no logo resource has been set.
         */
        internal var HOST_APP_LOGO: Int = -1
        internal var HOST_APP_NAME: String? = null

        private var privacyUrlCallback: LoginClickPrivacyUrlCallback? = null
        /**
         * Synchronized lazy initialization yields a single TLogin even when several threads touch
         * it first.
         */
        val instance: TLogin by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TLogin() }
    }

    fun setBaseUrl(baseUrl: String, h5BaseUrl: String) {
        BASE_URL = baseUrl
        H5_BASE_URL = h5BaseUrl
    }

    fun setHostName(name:String?){
        HOST_APP_NAME = name
    }

    fun setHostLogo(res:Int){
        HOST_APP_LOGO = res
    }

    fun setPrivacyUrlCallback(privacyUrlCallback: LoginClickPrivacyUrlCallback?) {
        Companion.privacyUrlCallback = privacyUrlCallback
    }

    fun resetPrivacyCallback(){
        Companion.privacyUrlCallback = null
    }

    fun getPrivacyUrlCallback(): LoginClickPrivacyUrlCallback?{
        return privacyUrlCallback
    }

    fun setPrivacyAndUserAgreement(privacy:String?, userAgreement:String?){
        // Null arguments are stored as empty strings so the fields stay non-null.
        USER_AGREEMENT_URL = userAgreement ?: ""
        PRIVACY_URL = privacy ?: ""
    }

    @JvmOverloads
    fun init(appId: String, context: Context,test:Boolean = false){
        // context must be the Application object itself; the cast throws ClassCastException for an
        // Activity or any other Context.
        APPLICATION = context as Application
        vTokenAction = VTokenActionImpl()

        // The init task goes to the executor, so init can return before that task has run.
        TaskExecutor.instance?.execute(LoginInitTask(context))
    }

    fun setAgreePolicy(privacyVersion:String, usrAgreementVersion:String, context: Context?) {
        TLoginHelper.setAgreePolicy(privacyVersion,usrAgreementVersion,context)
    }

    fun setBuriedPoint(records: HashMap<String, String>, context: Context?) {
        TLoginHelper.setBuriedPoint(records,context)
    }

    fun getUserId(): String{
        return UserStore.getUserId()
    }

    fun getLatestToken(vTokenListener: TLoginApiListener) {
        // There are three outcomes. A valid cached token goes straight to the listener on the
        // calling thread. An expired token passes the listener to refreshToken on the executor. No
        // token reports a fixed error code and opens the login screen. Nothing happens before
        // init.
        vTokenAction?.let {
            val accessToken = ResultUtils.getAccessToken()

            if (accessToken.isNotEmpty()) {
                if(!it.isTokenValid()){
                   TaskExecutor.instance?.execute { it.refreshToken(vTokenListener) }
                }else{
                   vTokenListener.onSuccess(accessToken)
                }
            }else{
                vTokenListener.onFailure(2001013,APPLICATION.resources.getString(R.string.login_http_refresh_token_error))
                TLoginActivity.start(APPLICATION)
            }

        }
    }

    fun refreshtokenNow(vTokenListener: TLoginApiListener?) {
        vTokenAction?.refreshToken(vTokenListener)
    }

    fun clearToken(){
        vTokenAction?.clearToken()
    }

    /**
     * Only checks that a token string is cached, so an expired token still counts as logged in.
     */
    fun isLogin(): Boolean {
        return ResultUtils.getAccessToken().isNotEmpty()
    }

    fun authorize(activity: Activity?) {
        activity?.let {
            vTokenAction?.let { action ->
                val accessToken = getSpUtils("loginVToken").getString("accessTokenInfo")
                ResultUtils.setAccessToken(accessToken)
                ResultUtils.setRefreshToken(getSpUtils("loginVToken").getString("refreshTokenInfo"))
                if (accessToken.isEmpty()) {
                    it.runOnUiThread { TLoginActivity.start(it) }
                    return
                }
                // For a valid token, each registered auth listener receives the token with the
                // stored user id and name. An expired token is refreshed on the executor with a
                // null listener, so the caller gets no direct callback from this method.
                if (action.isTokenValid()) {
                    for (listener in action.authListeners) {
                        listener.onSuccess(TokenInfo(accessToken, UserStore.getUserId(), UserStore.getUserName()))
                    }
                    return
                }
                TaskExecutor.instance?.execute { action.refreshToken(null) }
            }
        }
    }

    // Looks up the cached preferences wrapper, falling back to the default file for blank names
    private fun getSpUtils(name: String): SpUtils {
        var spName = name
        // For example, a name of "   " is replaced by "spUtils".
        if (spName.all { Character.isWhitespace(it) }) {
            spName = "spUtils"
        }
        val cache = SpUtils.SP_UTILS_MAP
        var spUtils = cache[spName]
        if (spUtils == null) {
            // The second lookup inside the lock stops two threads that both missed the cache from
            // creating and storing separate wrappers for the same name.
            synchronized(SpUtils::class.java) {
                spUtils = cache[spName]
                if (spUtils == null) {
                    spUtils = SpUtils(spName, Context.MODE_PRIVATE)
                    cache[spName] = spUtils!!
                }
            }
        }
        return spUtils!!
    }

    /**
     * Returns false whenever isLogin is false, even if the authorize call then finds a stored
     * token. Any result reaches the host later through registered auth listeners or the login
     * screen.
     */
    fun checkAndLogin(activity: Activity?):Boolean {
        if(!isLogin()){
            activity?.let {
                authorize(activity)
            }

            return false
        }
        return true
    }

    fun logout(listener: IVTokenLogoutListener?){
        vTokenAction?.apply {
            TaskExecutor.instance?.execute { this.logout(listener) }
        }
    }

    fun registerCallback(vTokenAuthListener: TLoginAuthListener?) {
        vTokenAuthListener?.run {
            // Null listeners are ignored. A listener registered before init is dropped, because
            // authListeners is reached through the still-null action.
            vTokenAction?.authListeners?.add(this)
        }
    }

    fun unregisterCallback(vTokenAuthListener: TLoginAuthListener?) {
        if (vTokenAction != null && vTokenAuthListener != null) {
            vTokenAction?.authListeners?.remove(vTokenAuthListener)
        }
    }

    fun getUserInfo(listener: IUserInfoListener){
        vTokenAction?.apply {
            val accessToken = ResultUtils.getAccessToken()
            // Sends the current access token through getTokenMap, and UserInfoCallback turns the
            // response into the listener's result.
            HttpRequestor.getInstance()?.postJSON(BASE_URL + "sunnbird/member/v1/consumer/consumer/query/consumerDetail",
                TLoginHelper.getTokenMap(
                    accessToken), null, null, UserInfoCallback(listener))
        }
    }
    fun <T> getOauthProfileList(type: Type,listener: IOauthProfileListener<T>){
        vTokenAction?.apply {
            val accessToken = ResultUtils.getAccessToken()
            // type is handed to OauthProfileListCallback so it can parse the response into T for
            // the listener.
            HttpRequestor.getInstance()?.postJSON(BASE_URL + "sunnbird/member/consumer/oauthprofile/query/oauthProfileList",
                TLoginHelper.getTokenMap(
                    accessToken), null, null, OauthProfileListCallback(listener,type))
        }
    }

    fun <T> addOauthProfile(nickname:String,avatarFilePath:String?,type: Type,listener: IOauthProfileListener<T>){
        // A null or empty path skips the upload and uses a fixed default avatar address.
        if(avatarFilePath.isNullOrEmpty()){
            vTokenAction?.addOauthProfile(nickname,"https://transsion-sunnbird-static.oss-eu-central-1.aliyuncs.com/member/default.webp",type,listener)

        }else{
            // This is a two-step flow: upload the file first, then add the profile using the
            // avatar URL parsed from the upload response.
            uploadOauthProfileAvatar(avatarFilePath, object : ApiCallback{
                override fun onApiFailure(tag: String?, responseCode: Int, errorCode: String?, errorMessage: String?, isManualHandle: Boolean) {
                    // A null error code falls back to TLoginError.TLOGIN_API_ERROR_CODE.
                    listener.onFailure(errorCode?.toInt() ?: TLoginError.TLOGIN_API_ERROR_CODE,errorMessage)
                }

                override fun onSuccess(responseCode: Int, response: String?) {
                    var uploadAvatarBean = GsonUtilNoURLFormat.createGson().fromJson(response,UploadProfileAvatarBean::class.java)
                    vTokenAction?.addOauthProfile(nickname,uploadAvatarBean.oauthProfileAvatarUrl,type,listener)
                }

            })
        }
    }

    fun uploadOauthProfileAvatar(avatarUrl: String,listener:ApiCallback){
        vTokenAction?.apply {
            val accessToken = ResultUtils.getAccessToken()
            // avatarUrl is opened as a local File, and its name and extension label the uploaded
            // part.
            val file = File(avatarUrl)
            val fileName = file.name
            // For example, "me.JPG" has extension "JPG", which is lowercased to "jpg" and sent as
            // image/jpeg, while "me.webp" falls through to image/png.
            val extension = file.extension
            // Map the file extension to an image MIME type, defaulting to PNG
            val contentType = when (extension.lowercase(Locale.ROOT)) {
                "bmp" -> "image/bmp"
                "gif" -> "image/gif"
                "jpg", "jpeg" -> "image/jpeg"
                "png" -> "image/png"
                else -> "image/png"
            }
            val body: RequestBody = RequestBody.create(
                contentType.toMediaTypeOrNull(), file)
            // Builds a multipart form with one part named "avatar" holding the file, and
            // AvatarUploadCallback forwards the response to the given ApiCallback.
            val requestBody: RequestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("avatar", fileName, body)
                .build()
            HttpRequestor.getInstance()?.postRequestBody(BASE_URL + "sunnbird/member/consumer/oauthprofile/cmd/uploadOauthProfileAvatar",
                TLoginHelper.getTokenMap(accessToken), null, requestBody,AvatarUploadCallback(listener))
        }
    }

    fun deletetOauthProfile(oauthProfileId:String,listener: IDeleteOauthProfileListener){
        vTokenAction?.apply {
            val accessToken = ResultUtils.getAccessToken()
            // The profile id is the only parameter sent along with the token map.
            val params = mutableMapOf(Pair("oauthProfileId",oauthProfileId))
            HttpRequestor.getInstance()?.postJSON(BASE_URL + "sunnbird/member/consumer/oauthprofile/cmd/deleteOauthProfile",
                TLoginHelper.getTokenMap(accessToken), null, params,DeleteOauthProfileCallback(listener))
        }
    }

}
