/*
 * Holds the nullable interval between SMS verification code requests as an integer.
 */
package com.cloud.tmc.login.bean

data class SmsCodeBean(
    val verifyCodeIntervalTime: Int?,
)
