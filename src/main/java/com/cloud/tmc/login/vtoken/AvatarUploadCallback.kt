package com.cloud.tmc.login.vtoken

import callback.BeanCallback
import com.cloud.tmc.login.GsonUtilNoURLFormat
import com.cloud.tmc.login.bean.BaseBean
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import common.ApiCallback
import java.lang.reflect.Type

/**
 * Hands the upload's data object to the [ApiCallback] as JSON text, a refusal as its code.
 */
class AvatarUploadCallback(private val listener: ApiCallback) : BeanCallback<JsonElement> {
    override fun resolveType(): Type = object : TypeToken<BaseBean<JsonElement>>() {}.type

    override fun onLoginSucceeded(bean: BaseBean<JsonElement>) =
        listener.onSuccess(200, GsonUtilNoURLFormat.createGson().toJson(bean.data))

    override fun onLoginFailed(fail: BaseBean<Any>) =
        listener.onApiFailure(null, 200, fail.code.toString(), fail.message, false)
}
