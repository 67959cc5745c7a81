/*
 * Callback carrying a TUserInfo on success, or an error code and message.
 */
package com.cloud.tmc.login.listener;

import com.cloud.tmc.login.bean.TUserInfo;

public interface IUserInfoListener {
    void onSuccess(TUserInfo userInfo);

    void onFailure(int errcode, String errmsg);
}
