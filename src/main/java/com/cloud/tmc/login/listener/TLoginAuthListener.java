package com.cloud.tmc.login.listener;

import com.cloud.tmc.login.bean.TokenInfo;

/**
 * Outcome of a login: the token info, a failure, or a login left without result.
 */
public interface TLoginAuthListener {
    void onSuccess(TokenInfo tokenInfo);

    void onFailure(int code, String msg);

    void onCancel();
}
