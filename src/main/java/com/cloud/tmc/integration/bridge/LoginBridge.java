/*
 * Bridge method that sends the nickname and avatar of the app model's stored user info back to the
 * caller, then clears that info so it is handed out only once.
 */
package com.cloud.tmc.integration.bridge;

import androidx.fragment.app.FragmentActivity;

import annotation.BridgeMethod;
import annotation.Execute;

import appcontext.TmcAppContext;

import callback.BridgeCallback;

import com.cloud.tmc.integration.model.AppModel;
import com.cloud.tmc.integration.structure.App;
import com.cloud.tmc.kernel.executor.ExecutorType;
import com.cloud.tmc.kernel.extension.BridgeExtension;
import com.cloud.tmc.kernel.proxy.login.TmcUserInfoBean;

import context.AppContext;

import json.ParamMap;

import param.Callback;
import param.Param;

import permission.BridgePermit;

public class LoginBridge implements BridgeExtension {
    @Execute(ExecutorType.UI)
    @BridgeMethod
    public void getUserInfo(@Param(App.class) App app, @Callback BridgeCallback bridgeCallback) {
        // Any missing link (the app, its context, the context's activity, the model or the info
        // bean) ends in fail with no payload.
        if (app != null) {
            AppContext appContext = app.getAppContext();
            if (appContext == null) {
                bridgeCallback.fail();
                return;
            }
            // The cast requires the context to be a TmcAppContext; any other AppContext type
            // throws ClassCastException out of this method.
            FragmentActivity activity = ((TmcAppContext) appContext).activity;
            if (activity == null) {
                bridgeCallback.fail();
                return;
            }
            AppModel appModel = app.getAppModel();
            if (appModel == null) {
                bridgeCallback.fail();
                return;
            }
            TmcUserInfoBean tmcUserInfoBean = appModel.getInfoBean();
            if (tmcUserInfoBean == null) {
                bridgeCallback.fail();
                return;
            }
            String userName = tmcUserInfoBean.getNickname();
            String avatarUrl = tmcUserInfoBean.getAvatar();

            // A null nickname or avatar is put as is; only a missing bean makes the call fail.
            ParamMap p = new ParamMap();
            p.put("userName", userName);
            p.put("avatarUrl", avatarUrl);
            bridgeCallback.success(p);
            // Cleared only after success is reported, so a second call fails until new info is set
            // on the model.
            appModel.setInfoBean(null);
            return;
        }
        bridgeCallback.fail();
    }

    @Override
    public void onFinalized() {
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public BridgePermit permit() {
        return null;
    }
}
