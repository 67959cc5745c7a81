package com.cloud.tmc.integration.proxy;

import android.app.Activity;

import annotation.ProxyImpl;

import service.BaseProxy;

/**
 * The activities the platform starts for the host.
 */
@ProxyImpl("com.cloud.tmc.integration.defaultImpl.StartActivityProxyImpl")
public interface StartActivityProxy extends BaseProxy {
    Class<? extends Activity> getWebViewActivity();
}
