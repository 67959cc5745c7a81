/*
 * Holds nullable user profile fields that stay mutable after construction.
 */
package com.cloud.tmc.login.bean

data class TUserInfo(
    var nickname: String?,
    var username: String?,
    var avatarUrl: String?,
    var suid: String?,


)
