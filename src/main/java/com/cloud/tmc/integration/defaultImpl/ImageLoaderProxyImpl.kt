/*
 * Starts a new thread for each request. The image comes from the network when url begins with
 * "http" and from a file otherwise, and the circular drawable is posted back to the view.
 */
package com.cloud.tmc.integration.defaultImpl

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.cloud.tmc.kernel.log.TmcLogger
import com.cloud.tmc.kernel.proxy.imageloader.ImageLoaderProxy
import java.net.URL
import kotlin.concurrent.thread

/**
 * Decodes the image off the main thread, then shows it cut to a circle.
 */
class ImageLoaderProxyImpl : ImageLoaderProxy {

    override fun loadImgCircle(context: Context, url: String, imageView: ImageView) {
        thread {
            // A thrown error is logged. Both that and a decode that returns null end the thread
            // and leave the view unchanged.
            val bitmap = runCatching {
                if (url.startsWith("http")) URL(url).openStream().use(BitmapFactory::decodeStream)
                else BitmapFactory.decodeFile(url)
            }.onFailure { TmcLogger.d("ImageLoaderProxyImpl", "cannot load $url", it) }.getOrNull()
                ?: return@thread
            // post moves the update onto the view's UI thread, where views may be changed.
            imageView.post {
                imageView.setImageDrawable(
                    RoundedBitmapDrawableFactory.create(context.resources, bitmap).apply { isCircular = true }
                )
            }
        }
    }
}
