/*
 * Turns the answer to a profile deletion into calls on an IDeleteOauthProfileListener: success
 * carries no data, and failure passes the bean's code and message.
 */
package com.cloud.tmc.login.vtoken

import callback.BeanCallback
import com.cloud.tmc.login.bean.BaseBean
import com.cloud.tmc.login.listener.IDeleteOauthProfileListener
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class DeleteOauthProfileCallback(private val listener: IDeleteOauthProfileListener) : BeanCallback<Any> {
    /**
     * The anonymous TypeToken subclass keeps the generic argument that erasure would drop.
     */
    override fun resolveType(): Type = object : TypeToken<BaseBean<Any>>() {}.type

    override fun onLoginSucceeded(bean: BaseBean<Any>) = listener.onSuccess()

    override fun onLoginFailed(fail: BaseBean<Any>) = listener.onFailure(fail.code, fail.message)
}
