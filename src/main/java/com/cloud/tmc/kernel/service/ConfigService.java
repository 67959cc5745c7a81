package com.cloud.tmc.kernel.service;

import annotation.ProxyImpl;

import service.BaseProxy;

/**
 * The host's configuration: a configured value, else the default.
 */
@ProxyImpl("com.cloud.tmc.integration.defaultImpl.ConfigServiceImpl")
public interface ConfigService extends BaseProxy {
    String getConfigString(String key, String defaultValue);
}
