/*
 * Opens the system's content picker from the given activity and waits for its answer through the
 * activity result registry. The callback receives paths of private copies in the cache. The
 * activity must be a ComponentActivity. Each call registers a launcher under the key "imageSelect"
 * and removes it when the answer arrives.
 */
package com.cloud.tmc.integration.defaultImpl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import com.cloud.tmc.integration.proxy.ImageSelectProxy
import imageselect.ImageSelectCallback
import java.io.File

/**
 * Picks images with the system's picker and copies each into the cache, so the callback gets file
 * paths. A picker closed without a choice reaches onCancel.
 */
class ImageSelectProxyImpl : ImageSelectProxy {

    private val contract = object : ActivityResultContract<Int, List<Uri>>() {
        // Multiple selection is requested only when more than one image is wanted. The picker may
        // still return more than count, and imageSelect trims the extra.
        override fun createIntent(context: Context, input: Int): Intent =
            Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, input > 1)

        override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> {
            // A multi-select answer arrives as clip data and a single one as the intent's data. A
            // cancel, or an answer with neither, gives an empty list.
            val clip = intent?.clipData
            return when {
                resultCode != Activity.RESULT_OK -> emptyList()
                clip != null -> List(clip.itemCount) { clip.getItemAt(it).uri }
                else -> listOfNotNull(intent?.data)
            }
        }
    }

    override fun imageSelect(activity: Activity, count: Int, callback: ImageSelectCallback) {
        var launcher: ActivityResultLauncher<Int>? = null
        // This register variant is not tied to a lifecycle, so it may be called outside onCreate,
        // but it must be unregistered by hand. The callback does that first.
        launcher = (activity as ComponentActivity).activityResultRegistry.register("imageSelect", contract) { uris ->
            launcher?.unregister()
            if (uris.isEmpty()) {
                callback.onCancel()
            } else {
                // With count 3 and five images chosen, only the first three are copied.
                callback.onSelected(uris.take(count).mapTo(ArrayList()) { copyToCache(activity, it) })
            }
        }
        launcher.launch(count)
    }

    private fun copyToCache(context: Context, uri: Uri): String {
        // nanoTime gives each copy its own name inside the imageselect folder.
        val file = File(context.cacheDir, "imageselect/${System.nanoTime()}")
        file.parentFile?.mkdirs()
        // The copy runs inside the result callback. A provider that returns no stream makes this
        // throw.
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.path
    }
}
