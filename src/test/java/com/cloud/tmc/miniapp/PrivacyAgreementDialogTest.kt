/*
 * Robolectric tests for the dialog that PrivacyAgreementDialog.Builder shows over a real
 * AppCompatActivity. One test checks that the prompt fits its TextView, reads as expected, and
 * that each clickable span opens WebViewActivity with a page URI ending in lang=en. The other test
 * checks that agree and cancel each reach only their own listener once, even on a double tap, and
 * leave the dialog dismissed.
 */
package com.cloud.tmc.miniapp

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.cloud.tmc.miniapp.dialog.PrivacyAgreementDialog
import com.cloud.tmc.miniapp.ui.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PrivacyAgreementDialogTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own freshly
     * set-up activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun textShowsBothLinksAndEachOpensItsPageWithLang() {
        val b = PrivacyAgreementDialog.Builder(activity).apply { show() }
        // Runs the work posted by show(), such as layout, before the view is read.
        shadowOf(Looper.getMainLooper()).idle()
        val tv = b.pleaseReadTextView!!
        // layout.height is the height the laid-out text needs, so a shorter view would clip lines.
        assertTrue("text cut off: ${tv.height} < ${tv.layout.height}", tv.height >= tv.layout.height)
        val text = tv.text as Spanned
        assertEquals("Please read the Privacy Policy and the User Agreement before you go on.", text.toString())
        // The expected list fixes the order, so getSpans must return the privacy span before the
        // agreement span.
        val pages = text.getSpans(0, text.length, ClickableSpan::class.java).map { span ->
            span.onClick(tv)
            // nextStartedActivity removes the intent it returns, so each click is checked on its
            // own.
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, started.component!!.className)
            text.substring(text.getSpanStart(span), text.getSpanEnd(span)) to started.getStringExtra("pageUri")
        }
        assertEquals(
            listOf(
                "Privacy Policy" to "https://h5.miniapp.example/outside/privacy-policy?lang=en",
                "User Agreement" to "https://h5.miniapp.example/outside/user-agreement?lang=en"
            ), pages
        )
    }

    @Test
    fun agreeAndCancelEachCallTheirListenerOnceThenDismiss() {
        // Each pair is a button id and its expected (agreed, cancelled) counts, for example
        // tv_cancel with (0, 1).
        for ((id, expected) in listOf(R.id.tv_agree to (1 to 0), R.id.tv_cancel to (0 to 1))) {
            // Moves the shadow clock on, so this pass's first click is not too close to the last
            // pass's click.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            var agreed = 0
            var cancelled = 0
            val b = PrivacyAgreementDialog.Builder(activity).apply {
                onAgreeClickListener = { agreed++ }
                onCancelClickListener = { cancelled++ }
                show()
            }
            val button = b.findViewById<View>(id)!!
            button.performClick()
            // The second tap comes at the same clock time, and the expected counts of one show
            // that it does not reach the listener again.
            button.performClick()
            assertEquals(expected, agreed to cancelled)
            assertFalse(b.dialog!!.isShowing)
        }
    }
}
