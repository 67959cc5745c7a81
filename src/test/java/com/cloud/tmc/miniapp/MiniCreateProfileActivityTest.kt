/*
 * Tests MiniCreateProfileActivity, which edits a new profile's name and avatar and saves it,
 * together with SelectUserInfoDialog. choose() opens the image dialog, checks whether "recover
 * default" is enabled, and taps an option; for the library option it also answers the picker with
 * a small PNG or a cancel. Saving adds the profile through LoginProxy and returns the saved bean
 * in the result intent. setUp clears preferences, starts a MemberServer and points LoginProxy at
 * it. The activity itself is built as a field, before setUp runs.
 */
package com.cloud.tmc.miniapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.recyclerview.widget.RecyclerView
import com.cloud.tmc.kernel.proxy.login.LoginProxy
import com.cloud.tmc.kernel.proxy.login.TmcUserInfoBean
import com.cloud.tmc.kernel.utils.AppDynamicBuildConfig
import com.cloud.tmc.miniapp.dialog.SelectUserInfoDialog
import com.cloud.tmc.miniapp.ui.MiniCreateProfileActivity
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import service.ServiceManager
import stub.MemberServer
import testing.awaitMain
import testing.click
import testing.logIn
import testing.resetPreferences
import token.ResultUtils
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MiniCreateProfileActivityTest {
    /**
     * The activity is created before setUp, so its onCreate sees whatever state the previous test
     * left behind.
     */
    private val activity = Robolectric.buildActivity(MiniCreateProfileActivity::class.java).setup().get()
    private val avatar get() = activity.ivProfileImg!!
    private val app = RuntimeEnvironment.getApplication()
    private val server = MemberServer(File("src/main/assets"))

    @Before
    fun setUp() {
        resetPreferences()
        server.start(0)
        AppDynamicBuildConfig.loginBaseUrl.value = server.baseUrl()
        ServiceManager.get(LoginProxy::class.java).init(app.packageName, app)
    }

    @After
    fun tearDown() = server.stop()

    /** Posts to the stand-in with the stored token; gives back its "data". */
    private fun post(path: String, json: String) = JsonParser.parseString(OkHttpClient().newCall(Request.Builder()
        .url(server.baseUrl() + "sunnbird/member/" + path).header("access-token", ResultUtils.getAccessToken())
        .post(json.toRequestBody()).build()).execute().body!!.string()).asJsonObject["data"]

    /** Opens the image-select dialog, checks "recover default" is enabled as expected, taps [id]. */
    private fun choose(id: Int, recoverEnabled: Boolean) {
        avatar.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(recoverEnabled, dialog.findViewById<View>(R.id.tv_recover_default).isEnabled)
        dialog.findViewById<View>(id).performClick()
        // Only the library option starts a picker. The other options act inside the activity.
        if (id == R.id.tv_choose_library) {
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_GET_CONTENT, request.action)
            val png = File(activity.cacheDir, "pick.png")
            png.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            // Recover is enabled only once a custom avatar exists, so here that state also chooses
            // a cancelled picker; otherwise a 4x4 PNG file URI comes back.
            val picked = if (recoverEnabled) null else Intent().setData(Uri.fromFile(png))
            shadowOf(activity).receiveResult(request, if (picked == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, picked)
        }
        // Every option, including a cancelled picker, must close the dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun pickedImageBecomesTheAvatarAndRecoverDefaultPutsTheHeadBack() {
        // Comparing constantState tells whether the avatar drawable was built from the default
        // head resource.
        val head = activity.getDrawable(R.drawable.mini_ic_head_default)!!.constantState
        choose(R.id.tv_choose_library, recoverEnabled = false)
        // The picked image is copied to a non-empty file, and the avatar then shows it rounded.
        val path = activity.avatarPath!!
        assertTrue(File(path).length() > 0)
        awaitMain { avatar.drawable is RoundedBitmapDrawable }
        // A picker closed without a choice keeps the avatar.
        choose(R.id.tv_choose_library, recoverEnabled = true)
        assertEquals(path, activity.avatarPath)
        choose(R.id.tv_recover_default, recoverEnabled = true)
        // Recover default clears the path to "" and restores the default head.
        assertEquals("", activity.avatarPath)
        assertEquals(head, avatar.drawable.constantState)
        // After a recover, recover is disabled again; cancel just closes the dialog.
        choose(R.id.tv_choose_cancel, recoverEnabled = false)
    }

    @Test
    fun clearIconAndSaveFollowTheName() {
        val input = activity.editUsernameInput!!
        // A name of spaces shows the clear icon but leaves save disabled, so blank text does not
        // count as a name.
        input.setText("  ")
        assertEquals(View.VISIBLE, activity.ivInputClear!!.visibility)
        assertFalse(activity.btnSave!!.isEnabled)
        input.setText("Ann")
        assertTrue(activity.btnSave!!.isEnabled)
        // Clearing empties the field, hides the icon and disables save again.
        activity.ivInputClear!!.performClick()
        assertEquals("", input.text.toString())
        assertEquals(View.GONE, activity.ivInputClear!!.visibility)
        assertFalse(activity.btnSave!!.isEnabled)
    }

    @Test
    fun saveAddsTheProfileWithTheChosenImageAndReturnsIt() {
        logIn(server)
        choose(R.id.tv_choose_library, recoverEnabled = false)
        activity.editUsernameInput!!.setText("Ann")
        click(activity.btnSave!!)
        awaitMain { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The saved profile comes back as a Parcelable extra with a server id and an uploaded
        // avatar URL.
        val bean = shadowOf(activity).resultIntent.getParcelableExtra<TmcUserInfoBean>("profileAddBean")!!
        assertEquals("Ann", bean.nickname)
        assertTrue(bean.oauthProfileId.isNotEmpty())
        assertTrue(bean.avatar.startsWith(server.baseUrl() + "avatar/"))
    }

    @Test
    fun aRefusedSaveHidesTheLoadingForAnotherTry() {
        activity.editUsernameInput!!.setText("Ann") // not logged in: the server refuses
        click(activity.btnSave!!)
        // The latest dialog is the loading indicator shown during the save. It must close after
        // the refusal, while the screen stays open.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        awaitMain { !loading.isShowing }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun selectUserInfoDialogListsTheServersProfilesAndCloses() {
        logIn(server)
        // Ann gets an avatar URL and Bo has none, so only Ann's row should load a rounded image.
        val ann = post("consumer/oauthprofile/cmd/addOauthProfile",
            """{"nickname":"Ann","avatar":"${server.baseUrl()}avatar/default.png"}""").asJsonObject["oauthProfileId"].asString
        post("consumer/oauthprofile/cmd/addOauthProfile", """{"nickname":"Bo"}""")
        val dialog = SelectUserInfoDialog.Builder(activity).apply { show() }
        val list = dialog.findViewById<RecyclerView>(R.id.rv_userinfo_list)!!
        // Each row becomes name, select-icon visibility, recently-used visibility, and whether the
        // image loaded as a rounded bitmap.
        fun rows() = (0 until list.childCount).map { list.getChildAt(it) }.map {
            listOf(it.findViewById<TextView>(R.id.tv_username).text.toString(),
                it.findViewById<View>(R.id.iv_select_status).visibility, it.findViewById<View>(R.id.tv_recently_used).visibility,
                it.findViewById<ImageView>(R.id.iv_profile_image).drawable is RoundedBitmapDrawable)
        }
        // Waits until both rows are bound and Ann's image has loaded.
        awaitMain { rows().size == 2 && rows()[0][3] == true }
        // Bo starts selected and marked recently used.
        assertEquals(listOf(listOf("Ann", View.INVISIBLE, View.GONE, true), listOf("Bo", View.VISIBLE, View.VISIBLE, false)), rows())
        // Tapping Ann moves the selection to her and clears Bo's.
        list.getChildAt(0).performClick()
        awaitMain { rows()[0][1] == View.VISIBLE }
        assertEquals(View.INVISIBLE, rows()[1][1])
        dialog.findViewById<View>(R.id.tv_userinfo_close)!!.performClick()
        // The close button dismisses the dialog the Builder made.
        assertFalse(dialog.dialog!!.isShowing)
        // Shown again it lists anew; Bo, who has no avatar, shows the default head in the row Ann had.
        post("consumer/oauthprofile/cmd/deleteOauthProfile", """{"oauthProfileId":"$ann"}""")
        dialog.show()
        // Showing the dialog again fetches the list anew, so only Bo is left.
        awaitMain { rows().size == 1 }
        assertEquals(listOf(listOf("Bo", View.VISIBLE, View.VISIBLE, false)), rows())
    }
}
