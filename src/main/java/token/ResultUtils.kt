package token

import storage.SpUtils

/**
 * The access and refresh tokens, kept in the "loginVToken" file as "accessTokenInfo" and
 * "refreshTokenInfo".
 */
object ResultUtils {
    private val sp get() = SpUtils.getInstance("loginVToken")

    @JvmStatic
    fun getAccessToken(): String = sp.getString("accessTokenInfo")

    @JvmStatic
    fun setAccessToken(token: String?) = sp.put("accessTokenInfo", token ?: "")

    @JvmStatic
    fun getRefreshToken(): String = sp.getString("refreshTokenInfo")

    @JvmStatic
    fun setRefreshToken(token: String?) = sp.put("refreshTokenInfo", token ?: "")
}
