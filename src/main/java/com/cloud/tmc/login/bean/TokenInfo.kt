/*
 * Holds a nullable access token together with nullable openId and suid values.
 */
package com.cloud.tmc.login.bean

data class TokenInfo(
    val accessToken: String?,
    val openId: String?,
    val suid: String?,
)
