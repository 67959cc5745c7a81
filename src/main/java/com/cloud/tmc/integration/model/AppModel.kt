package com.cloud.tmc.integration.model

import com.cloud.tmc.kernel.proxy.login.TmcUserInfoBean

/**
 * A mini app's data; infoBean is the profile the user chose for it.
 */
class AppModel {
    var infoBean: TmcUserInfoBean? = null
}
