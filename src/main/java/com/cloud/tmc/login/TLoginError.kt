package com.cloud.tmc.login

/**
 * Codes of the member server's envelope, and the client's own.
 */
object TLoginError {
    const val SUCCESS_CODE = 0

    /** No answer, or one that is not the envelope. */
    const val TLOGIN_API_ERROR_CODE = -1

    /** sendSmsVerifyCode wants a graphic verify code first. */
    const val NEED_GRAPHIC_CODE = 2001001
}
