package callback

import com.cloud.tmc.login.GsonUtilNoURLFormat
import com.cloud.tmc.login.TLoginError
import com.cloud.tmc.login.bean.BaseBean
import com.cloud.tmc.login.bean.GatwayBean
import java.lang.reflect.Type

/**
 * Answer of a request: the body is read as the [BaseBean] envelope of [resolveType]; code
 * [TLoginError.SUCCESS_CODE] succeeds, any other code, a gateway error or no answer fails.
 */
interface BeanCallback<T> {
    /** The full type of the envelope, BaseBean<T>. */
    fun resolveType(): Type

    fun onLoginSucceeded(bean: BaseBean<T>)

    fun onLoginFailed(fail: BaseBean<Any>)

    fun onResponse(httpCode: Int, body: String) {
        val gson = GsonUtilNoURLFormat.createGson()
        if (httpCode !in 200..299) {
            val gateway = runCatching { gson.fromJson(body, GatwayBean::class.java) }.getOrNull()
            onLoginFailed(BaseBean(gateway?.error_code?.toIntOrNull() ?: httpCode, null, gateway?.error_msg ?: "HTTP $httpCode"))
            return
        }
        val bean = runCatching { gson.fromJson<BaseBean<T>>(body, resolveType()) }.getOrNull()
        when {
            bean == null -> onError("unreadable answer: $body")
            bean.code == TLoginError.SUCCESS_CODE -> onLoginSucceeded(bean)
            else -> onLoginFailed(BaseBean(bean.code, null, bean.message))
        }
    }

    fun onError(message: String) {
        onLoginFailed(BaseBean(TLoginError.TLOGIN_API_ERROR_CODE, null, message))
    }
}
