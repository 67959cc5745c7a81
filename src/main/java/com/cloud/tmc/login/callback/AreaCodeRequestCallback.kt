/*
 * Receives the answer through BeanCallback.onResponse, which decodes it with resolveType and
 * routes success or failure here. A failure only logs, so the cached list stays as it was.
 */
package com.cloud.tmc.login.callback

import callback.BeanCallback
import com.cloud.tmc.kernel.log.TmcLogger
import com.cloud.tmc.login.bean.BaseBean
import com.cloud.tmc.login.bean.SelectCodeBean
import com.cloud.tmc.login.ui.activity.AreaCodeSelectActivity
import com.google.gson.reflect.TypeToken
import json.JsonUtils
import storage.SpUtils
import java.lang.reflect.Type

/** Caches the server's area-code list under the screen's file name; the next opening shows it. */
class AreaCodeRequestCallback(private val activity: AreaCodeSelectActivity) : BeanCallback<List<SelectCodeBean>> {
    /**
     * The anonymous TypeToken keeps the list's element type, so Gson builds SelectCodeBean objects
     * rather than maps.
     */
    override fun resolveType(): Type = object : TypeToken<BaseBean<List<SelectCodeBean>>>() {}.type

    override fun onLoginSucceeded(bean: BaseBean<List<SelectCodeBean>>) {
        // A success without data writes nothing and leaves any earlier cache in place.
        bean.data?.let { SpUtils.getInstance("loginVToken").put(activity.fileName, JsonUtils.getInstance().toJson(it)) }
    }

    override fun onLoginFailed(fail: BaseBean<Any>) {
        TmcLogger.d("AreaCodeRequest", "area codes not refreshed: ${fail.code} ${fail.message}", null)
    }
}
