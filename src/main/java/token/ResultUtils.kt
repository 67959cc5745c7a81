package token

import storage.SpUtils

/**
 * The access and refresh tokens, held in memory and kept in the "loginVToken" file as
 * "accessTokenInfo" and "refreshTokenInfo".
 */
object ResultUtils {
    private var accessToken: String? = null
    private var refreshToken: String? = null
    private val sp get() = SpUtils.getInstance("loginVToken")

    @JvmStatic
    fun getAccessToken(): String = accessToken ?: sp.getString("accessTokenInfo").also { accessToken = it }

    @JvmStatic
    fun setAccessToken(token: String?) {
        accessToken = token ?: ""
        sp.put("accessTokenInfo", accessToken!!)
    }

    @JvmStatic
    fun getRefreshToken(): String = refreshToken ?: sp.getString("refreshTokenInfo").also { refreshToken = it }

    @JvmStatic
    fun setRefreshToken(token: String?) {
        refreshToken = token ?: ""
        sp.put("refreshTokenInfo", refreshToken!!)
    }
}
