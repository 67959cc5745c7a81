/*
 * Adapts a profile listener to BeanCallback, parsing answers with the caller's type and passing on
 * the data or the failure code and message.
 */
package vtokenimpl

import callback.BeanCallback
import com.cloud.tmc.login.bean.BaseBean
import com.cloud.tmc.login.listener.IOauthProfileListener
import java.lang.reflect.Type

/**
 * Profile answers parsed as the caller's [type], the full BaseBean<T>.
 */
class OauthProfileListCallback<T>(private val listener: IOauthProfileListener<T>, private val type: Type) : BeanCallback<T> {
    /**
     * The type must describe the whole BaseBean wrapper, not just T.
     */
    override fun resolveType(): Type = type

    override fun onLoginSucceeded(bean: BaseBean<T>) = listener.onSuccess(bean.data)

    override fun onLoginFailed(fail: BaseBean<Any>) = listener.onFailure(fail.code, fail.message)
}
