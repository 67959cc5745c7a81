/*
 * Callback with no success data, or an error code and message.
 */
package com.cloud.tmc.login.listener;

public interface IDeleteOauthProfileListener {
    void onSuccess();

    void onFailure(int errcode, String errmsg);
}
