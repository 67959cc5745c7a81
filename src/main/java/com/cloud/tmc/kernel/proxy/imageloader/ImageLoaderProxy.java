package com.cloud.tmc.kernel.proxy.imageloader;

import android.content.Context;
import android.widget.ImageView;

import annotation.ProxyImpl;

import service.BaseProxy;

@ProxyImpl("com.cloud.tmc.integration.defaultImpl.ImageLoaderProxyImpl")
public interface ImageLoaderProxy extends BaseProxy {
    /** Draws the image at url (a file path or an http(s) URL) as a circle in imageView. */
    void loadImgCircle(Context context, String url, ImageView imageView);
}
