/*
 * Checks under Robolectric that the app's FileProvider serves files inside its configured paths
 * and refuses others.
 */
package com.cloud.h5update.utils

import androidx.core.content.FileProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UpdateFileProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val authority = "com.cloud.tmc.login.h5update.fileprovider"

    @Test
    fun servesFileUnderItsPaths() {
        // Creates update/app.zip under the cache dir, making the folder first.
        val file = File(app.cacheDir, "update/app.zip").apply { parentFile!!.mkdirs(); writeText("pkg") }
        val uri = FileProvider.getUriForFile(app, authority, file)
        // The cache root appears as the cache segment of the content URI, and reading that URI
        // returns the written text.
        assertEquals("content://$authority/cache/update/app.zip", uri.toString())
        assertEquals("pkg", app.contentResolver.openInputStream(uri)!!.reader().readText())
    }

    @Test(expected = IllegalArgumentException::class)
    fun refusesFileOutsideItsPaths() {
        // The database dir lies outside the paths, so getUriForFile throws.
        FileProvider.getUriForFile(app, authority, app.getDatabasePath("x.db"))
    }
}
