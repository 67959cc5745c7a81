package com.cloud.tmc.login.listener;

import functions.Function1;

import types.Unit;

/**
 * Steps of a phone login. requestSmsCode takes a graphic verify code, so it follows
 * requestGraphicVerifyCode.
 */
public interface LoginRequestAction {
    void requestGraphicVerifyCode(String phoneCode, String phoneNumber,
                                  Function1<? super String, Unit> callback);

    void requestLoginWithSmsCode(String phoneCode, String phoneNumber,
                                 String verifyCode);

    void requestSmsCode(String phoneCode, String phoneNumber, String graphicVerifyCode);
}
