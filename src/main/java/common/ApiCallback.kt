package common

/**
 * Answer of a request given as the raw body of its data.
 */
interface ApiCallback {
    fun onApiFailure(tag: String?, responseCode: Int, errorCode: String?, errorMessage: String?, isManualHandle: Boolean)

    fun onSuccess(responseCode: Int, response: String?)
}
