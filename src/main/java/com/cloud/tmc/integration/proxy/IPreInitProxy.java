package com.cloud.tmc.integration.proxy;

import service.BaseProxy;

import kotlin.Unit;

import annotation.ProxyImpl;

import kotlin.jvm.functions.Function1;

/**
 * 小程序预初始化
 */
@ProxyImpl("com.cloud.tmc.miniapp.defaultimpl.PreInitProxyImpl")
public interface IPreInitProxy extends BaseProxy {
    /**
     * 小程序卡片预初始化
     */
    boolean miniCardPreInit(Function1<? super Boolean, Unit> result);

}
