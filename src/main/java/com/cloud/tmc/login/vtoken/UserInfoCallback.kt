/*
 * Hands answers that carry TUserInfo to an IUserInfoListener: success passes the bean's data, and
 * failure passes its code and message.
 */
package com.cloud.tmc.login.vtoken

import callback.BeanCallback
import com.cloud.tmc.login.bean.BaseBean
import com.cloud.tmc.login.bean.TUserInfo
import com.cloud.tmc.login.listener.IUserInfoListener
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class UserInfoCallback(private val listener: IUserInfoListener) : BeanCallback<TUserInfo> {
    /**
     * Returns BaseBean<TUserInfo> with its generic argument kept, which a plain class literal
     * cannot express.
     */
    override fun resolveType(): Type = object : TypeToken<BaseBean<TUserInfo>>() {}.type

    override fun onLoginSucceeded(bean: BaseBean<TUserInfo>) = listener.onSuccess(bean.data)

    override fun onLoginFailed(fail: BaseBean<Any>) = listener.onFailure(fail.code, fail.message)
}
