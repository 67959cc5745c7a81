package com.cloud.tmc.integration.proxy;

import android.app.Activity;

import annotation.ProxyImpl;

import imageselect.ImageSelectCallback;

import service.BaseProxy;

/**
 * Lets the user pick up to count images and hands back their file paths.
 */
@ProxyImpl("com.cloud.tmc.integration.defaultImpl.ImageSelectProxyImpl")
public interface ImageSelectProxy extends BaseProxy {
    void imageSelect(Activity activity, int count, ImageSelectCallback callback);
}
