/*
 * Holds a single nullable graphic verification code string, which has no default value.
 */
package com.cloud.tmc.login.bean

data class GraphicCodeBean(
    val graphicVerifyCode: String?,
)
