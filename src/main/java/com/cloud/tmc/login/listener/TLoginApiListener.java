package com.cloud.tmc.login.listener;

/**
 * Result of a token request: the access token, or the error code and message.
 */
public interface TLoginApiListener {
    void onSuccess(String vtoken);

    void onFailure(int errcode, String msg);
}
