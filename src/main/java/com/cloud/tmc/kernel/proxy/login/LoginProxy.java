/*
 * Host login service contract that the annotation maps to a default implementation. Bridges fetch
 * it from ServiceManager and call login with an activity context. The other methods cover logout,
 * host branding, the privacy page, and listing, deleting and adding profiles, each asynchronous
 * one reporting through its own callback type.
 */
package com.cloud.tmc.kernel.proxy.login;

import android.content.Context;

import annotation.ProxyImpl;

import logincallback.AddProfileCallback;
import logincallback.LoginCallback;
import logincallback.OauthProfileDeleteCallback;
import logincallback.UserInfoListCallback;

import service.BaseProxy;

@ProxyImpl("com.cloud.tmc.integration.defaultImpl.TmcLoginImpl")
public interface LoginProxy extends BaseProxy {

    void init(String packageName, Context context);

    void login(Context activity, LoginCallback callback);

    void logout();

    void setHostLogo(int logo);

    void setHostAppName(String name);

    void clearCallback();

    void startPrivacyActivity(Context context, String url);

    String getUserId();

    void getUserInfoList(UserInfoListCallback callback);

    void delOauthProfile(String oauthProfileId, OauthProfileDeleteCallback callback);

    void addProfile(String nickName, String avatarFilePath, AddProfileCallback callback);
}
