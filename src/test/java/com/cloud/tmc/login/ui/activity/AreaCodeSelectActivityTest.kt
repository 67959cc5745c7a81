/*
 * Tests the area-code picker: the bundled list or a server copy cached from an earlier visit, the
 * index bar, the group titles, the search filter and the pick. Letters in the index bar follow
 * each entry's first letter. Entries that do not start with a plain letter go under "#" at the
 * end. A tap on a search result stores the code under "loginAreaCode" and finishes with a result.
 * setUp clears preferences and gives TLogin the application and a base URL no server here listens
 * on.
 */
package com.cloud.tmc.login.ui.activity

import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cloud.tmc.login.R
import com.cloud.tmc.login.TLogin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import storage.SpUtils
import java.io.File
import java.nio.file.Files
import testing.awaitMain
import testing.resetPreferences

@RunWith(RobolectricTestRunner::class)
class AreaCodeSelectActivityTest {
    @Before
    fun setUp() {
        resetPreferences()
        TLogin.APPLICATION = RuntimeEnvironment.getApplication()
        TLogin.instance.setBaseUrl("http://127.0.0.1:9/", "")
    }

    private fun open(): AreaCodeSelectActivity {
        val activity = Robolectric.buildActivity(AreaCodeSelectActivity::class.java).setup().get()
        // The adapter is set once the list has loaded, so the test waits for it.
        awaitMain { activity.mRvCodeList.adapter != null }
        return activity
    }

    private fun shown(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it) }

    private fun titles(activity: AreaCodeSelectActivity) = activity.mIndexBar.sourceData.map { it.areaTitle }

    @Test
    fun picksAnAreaCodeFromTheListOrTheSearch() {
        val activity = open()
        val list = activity.mRvCodeList
        // The English list gives these letters. "Åland Islands" does not start with a plain
        // letter, so it lands in "#" and sorts last.
        assertEquals(listOf("A", "B", "C", "E", "F", "G", "I", "K", "N", "U", "#"), activity.mIndexBar.indexData)
        assertEquals("Åland Islands", titles(activity).last())
        assertEquals("+93", shown(list).first().findViewById<TextView>(R.id.tv_area_code).text)

        val bar = activity.mIndexBar
        // The y value is the middle of the sixth index cell, index 5, which is "F". Touching there
        // must scroll the list so that item 8 is first visible.
        val y = bar.paddingTop + bar.gapHeight * 5 + bar.gapHeight / 2f
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(8, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())

        // A search with no match shows the empty group.
        activity.mEditSearch.setText("zzz")
        assertEquals(View.VISIBLE, activity.mGroupEmpty.visibility)
        // A matching search hides both the empty group and the main code group.
        activity.mEditSearch.setText("ken")
        assertEquals(View.GONE, activity.mGroupEmpty.visibility)
        assertEquals(View.GONE, activity.groupCode.visibility)
        shadowOf(Looper.getMainLooper()).idle()
        // "ken" matches a single entry, and tapping it picks that entry.
        shown(activity.mRvCodeSearchList).single().performClick()

        // The pick is stored in the "loginVToken" preferences, and the screen finishes with result
        // code 257.
        assertEquals("254", SpUtils.getInstance("loginVToken").getString("loginAreaCode"))
        assertEquals(257, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    /**
     * Under the French qualifier the French list is used: "Égypte" falls under "#", and R appears
     * among the letters.
     */
    @Test
    @Config(qualifiers = "fr")
    fun tagsFollowTheFirstLetterWithNonLettersLastAndATitleOverEachGroup() {
        val activity = open()
        val list = activity.mRvCodeList
        assertEquals(listOf("A", "B", "C", "F", "G", "I", "K", "N", "R", "#"), activity.mIndexBar.indexData)
        assertEquals(listOf("Afghanistan", "Afrique du Sud", "Algérie", "Allemagne", "Brésil"), titles(activity).take(5))
        assertEquals("Égypte", titles(activity).last())
        // Idling lets the list lay out its rows before their decoration offsets are read.
        shadowOf(Looper.getMainLooper()).idle()
        // A positive top offset means the decoration leaves room for a group title above that row.
        // So the first row of each group is true and the rows after it are false.
        val tops = shown(list).map { child ->
            Rect().also { list.getItemDecorationAt(0).getItemOffsets(it, child, list, RecyclerView.State()) }.top > 0
        }
        assertEquals(listOf(true, false, false, false, true, true, false), tops.take(7))
    }

    @Test
    fun theListRefreshedFromTheServerIsShownNextTimeBeforeTheAsset() {
        val dir = Files.createTempDirectory("codes").toFile()
        // The server serves a one-entry list under the same name as the English asset.
        File(dir, "code_list_en.json").writeText("""[{"areaTitle":"Testland","code":"999","firstLetter":"T"}]""")
        val server = stub.MemberServer(dir).apply { start(0) }
        try {
            TLogin.instance.setBaseUrl(server.baseUrl(), "")
            // The first open still shows the asset. The server copy is only fetched and cached in
            // the background under its file name.
            assertEquals("Afghanistan", titles(open()).first())
            awaitMain { SpUtils.getInstance("loginVToken").getString("code_list_en.json").isNotEmpty() }
            // The next open prefers the cached server list over the asset.
            assertEquals(listOf("Testland"), titles(open()))
        } finally {
            // The server is stopped even when an assertion fails, because it was started outside
            // the per-test fields.
            server.stop()
        }
    }
}
