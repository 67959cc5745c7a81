/*
 * Callback with an empty success, or an error code and message.
 */
package com.cloud.tmc.login.listener;

public interface IVTokenLogoutListener {
    void onSuccess();

    void onFailure(int errcode, String errmsg);
}
