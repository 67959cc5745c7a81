/*
 * Three request steps of a phone-number login. The graphic verify code comes back as a string
 * through the callback, feeds requestSmsCode, and the SMS code then goes to
 * requestLoginWithSmsCode.
 */
package com.cloud.tmc.login.listener;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public interface LoginRequestAction {
    void requestGraphicVerifyCode(String phoneCode, String phoneNumber,
                                  Function1<? super String, Unit> callback);

    void requestLoginWithSmsCode(String phoneCode, String phoneNumber,
                                 String verifyCode);

    void requestSmsCode(String phoneCode, String phoneNumber, String graphicVerifyCode);
}
