/*
 * Odid service contract that the annotation maps to OdIdManager; init starts the binding that both
 * getters read through.
 */
package com.cloud.tmc.integration.proxy;

import android.app.Application;

import annotation.ProxyImpl;

import service.BaseProxy;

@ProxyImpl("com.cloud.tmc.integration.athena.odid.OdIdManager")
public interface OdIdManagerProxy extends BaseProxy {
    void init(Application application);

    String getMiniOdId();

    String getAdOdId();
}
