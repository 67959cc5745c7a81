package com.cloud.tmc.login.listener;

/**
 * Result of a profile request, parsed as the type the caller gives.
 */
public interface IOauthProfileListener<T> {
    void onSuccess(T oauthProfile);

    void onFailure(int errcode, String errmsg);
}
