/*
 * Holds a single nullable oauth profile avatar URL string.
 */
package com.cloud.tmc.login.bean

data class UploadProfileAvatarBean(
    val oauthProfileAvatarUrl: String?,
)
