/*
 * Carries nullable login results: access and refresh tokens, several identifiers and a
 * welcome-page flag.
 */
package com.cloud.tmc.login.bean

data class LoginBean(
    val accessToken: String?,
    val jumpWelcomePage: Boolean?,
    val refreshToken: String?,
    val vuid: String?,
    val suid: String?,
    val openId: String?,
)
