/*
 * openUrl puts the address into the intent under the same key that onCreate reads. The screen then
 * loads it into a WebView that fills the window; without that extra, nothing is loaded.
 */
package com.cloud.tmc.miniapp.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/**
 * The web page screen: shows the "pageUri" it is given.
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        intent.getStringExtra("pageUri")?.let { webView.loadUrl(it) }
    }

    companion object {
        @JvmStatic
        fun openUrl(context: Context, url: String) {
            val intent = Intent(context, WebViewActivity::class.java).putExtra("pageUri", url)
            // Starting an activity from a context that is not an activity requires a new task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
