package com.cloud.tmc.integration.proxy;

import a6.a_2;

import ad.e_2;

import i5.c_2;

import kd.l_2;

/**
 * 小程序预初始化
 */
@c_2("com.cloud.tmc.miniapp.defaultimpl.PreInitProxyImpl")
public interface IPreInitProxy extends a_2 {
    /**
     * 小程序卡片预初始化
     */
    boolean miniCardPreInit(l_2<? super Boolean, e_2> result);

}
