package com.cloud.tmc.miniapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.recyclerview.widget.RecyclerView
import com.cloud.tmc.kernel.proxy.login.TmcUserInfoBean
import com.cloud.tmc.miniapp.ui.MiniCreateProfileActivity
import com.cloud.tmc.miniapp.ui.adapter.UserSelectAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import res.R
import testing.awaitMain
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MiniCreateProfileActivityTest {
    private val activity = Robolectric.buildActivity(MiniCreateProfileActivity::class.java).setup().get()
    private val avatar get() = activity.ivProfileImg!!

    /** Opens the image-select dialog, checks "recover default" is enabled as expected, taps [id]. */
    private fun choose(id: Int, recoverEnabled: Boolean) {
        avatar.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(recoverEnabled, dialog.findViewById<View>(R.id.tv_recover_default).isEnabled)
        dialog.findViewById<View>(id).performClick()
        if (id == R.id.tv_choose_library) {
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_GET_CONTENT, request.action)
            val png = File(activity.cacheDir, "pick.png")
            png.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            val picked = if (recoverEnabled) null else Intent().setData(Uri.fromFile(png))
            shadowOf(activity).receiveResult(request, if (picked == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, picked)
        }
        assertFalse(dialog.isShowing)
    }

    @Test
    fun pickedImageBecomesTheAvatarAndRecoverDefaultPutsTheHeadBack() {
        val head = activity.getDrawable(R.drawable.mini_ic_head_default)!!.constantState
        choose(R.id.tv_choose_library, recoverEnabled = false)
        val path = activity.avatarPath!!
        assertTrue(File(path).length() > 0)
        awaitMain { avatar.drawable is RoundedBitmapDrawable }
        // A picker closed without a choice keeps the avatar.
        choose(R.id.tv_choose_library, recoverEnabled = true)
        assertEquals(path, activity.avatarPath)
        choose(R.id.tv_recover_default, recoverEnabled = true)
        assertEquals("", activity.avatarPath)
        assertEquals(head, avatar.drawable.constantState)
        choose(R.id.tv_choose_cancel, recoverEnabled = false)
    }

    @Test
    fun clearIconAndSaveFollowTheName() {
        val input = activity.editUsernameInput!!
        input.setText("  ")
        assertEquals(View.VISIBLE, activity.ivInputClear!!.visibility)
        assertFalse(activity.btnSave!!.isEnabled)
        input.setText("Ann")
        assertTrue(activity.btnSave!!.isEnabled)
        activity.ivInputClear!!.performClick()
        assertEquals("", input.text.toString())
        assertEquals(View.GONE, activity.ivInputClear!!.visibility)
        assertFalse(activity.btnSave!!.isEnabled)
    }

    @Test
    fun userRowsShowNameSelectedMarkAndRecentlyUsedTag() {
        val adapter = UserSelectAdapter(activity)
        adapter.dataList = listOf(
            TmcUserInfoBean().apply { nickname = "Ann"; setSelect(true); setRecentlyUsed(true) },
            TmcUserInfoBean().apply { nickname = "Bo" })
        val rows = (0..1).map { adapter.createViewHolder(RecyclerView(activity), 0).also { h -> adapter.bindViewHolder(h, it) }.itemView }
        val shown = rows.map {
            listOf(it.findViewById<android.widget.TextView>(R.id.tv_username).text.toString(),
                it.findViewById<View>(R.id.iv_select_status).visibility, it.findViewById<View>(R.id.tv_recently_used).visibility)
        }
        assertEquals(listOf(listOf("Ann", View.VISIBLE, View.VISIBLE), listOf("Bo", View.INVISIBLE, View.GONE)), shown)
    }
}
