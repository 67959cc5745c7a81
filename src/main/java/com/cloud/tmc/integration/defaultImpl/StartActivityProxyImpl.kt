/*
 * Answers the platform's request for its web-view activity class with WebViewActivity.
 */
package com.cloud.tmc.integration.defaultImpl

import android.app.Activity
import com.cloud.tmc.integration.proxy.StartActivityProxy
import com.cloud.tmc.miniapp.ui.WebViewActivity

class StartActivityProxyImpl : StartActivityProxy {
    override fun getWebViewActivity(): Class<out Activity> = WebViewActivity::class.java
}
