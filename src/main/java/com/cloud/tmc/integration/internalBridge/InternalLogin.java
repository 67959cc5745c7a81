/*
 * Bridge method registered as __internalLogin. It starts the host login flow from the app's
 * activity and forwards the outcome: openID, token and suid on success, and a bare fail on cancel,
 * on failure or on any exception thrown while starting the flow.
 */
package com.cloud.tmc.integration.internalBridge;

import androidx.fragment.app.FragmentActivity;

import annotation.BridgeMethod;
import annotation.Execute;

import appcontext.TmcAppContext;

import callback.BridgeCallback;

import com.cloud.tmc.integration.structure.App;
import com.cloud.tmc.kernel.executor.ExecutorType;
import com.cloud.tmc.kernel.extension.BridgeExtension;
import com.cloud.tmc.kernel.proxy.login.LoginProxy;

import json.ParamMap;

import logincallback.LoginCallback;

import param.Callback;
import param.Param;

import permission.BridgePermit;

import service.ServiceManager;

public class InternalLogin implements BridgeExtension {

    /**
     * Runs on the UI executor, because the login flow is started with the activity as its context.
     */
    @Execute(ExecutorType.UI)
    @BridgeMethod("__internalLogin")
    public void internalLogin(@Param(App.class) App app, @Callback BridgeCallback bridgeCallback) {
        if (app == null) {
            bridgeCallback.fail();
            return ;
        }
        // Checked before the cast, because reading activity from a null context would throw.
        if (app.getAppContext() == null) {
            bridgeCallback.fail();
            return;
        }
        try {
            FragmentActivity activity = ((TmcAppContext) app.getAppContext()).activity;
            // Looked up on every call; if no service comes back, calling login throws and the
            // catch reports fail.
            LoginProxy loginProxy = ServiceManager.getService(LoginProxy.class);
            // Each of the three outcomes maps to exactly one call on the captured bridgeCallback,
            // whenever the login flow delivers it.
            loginProxy.login(activity, new LoginCallback() {
                @Override
                public void onSuccess(String openID, String token, String suid) {
                    ParamMap p = new ParamMap();
                    p.put("openID", openID);
                    p.put("token", token);
                    p.put("suid", suid);
                    bridgeCallback.success(p);
                }

                @Override
                public void onCancel() {
                    bridgeCallback.fail();
                }

                @Override
                public void onFailure(int code, String message) {
                    bridgeCallback.fail();
                }
            });
        } catch (Exception e) {
            bridgeCallback.fail();
        }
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
