package com.cloud.tmc.login.vtoken

import com.cloud.tmc.login.listener.IOauthProfileListener
import com.cloud.tmc.login.listener.IVTokenLogoutListener
import com.cloud.tmc.login.listener.TLoginApiListener
import com.cloud.tmc.login.listener.TLoginAuthListener
import java.lang.reflect.Type

/**
 * The token side of TLogin: the auth listeners, the stored token's validity, refresh, clear,
 * logout, and the profile that needs a token.
 */
interface VTokenAction {
    val authListeners: MutableList<TLoginAuthListener>

    fun isTokenValid(): Boolean

    fun refreshToken(listener: TLoginApiListener?)

    fun clearToken()

    fun logout(listener: IVTokenLogoutListener?)

    fun <T> addOauthProfile(nickname: String, avatarUrl: String?, type: Type, listener: IOauthProfileListener<T>)
}
