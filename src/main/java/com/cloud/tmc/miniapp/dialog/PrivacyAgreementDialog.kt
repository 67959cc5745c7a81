/*
 * Builds a cancelable privacy agreement dialog whose intro text has two tappable links and agree
 * and cancel buttons. The links open the privacy policy and user agreement pages in a web view.
 * The init block builds the intro text once: it cuts the localized string at marker characters and
 * splices in the two link labels as click spans. The buttons drop fast repeated taps, call the
 * caller's optional callback and then dismiss. Callbacks are read at click time, so they can be
 * set after construction.
 */
package com.cloud.tmc.miniapp.dialog

import android.content.Context
import android.graphics.Color
import android.text.BidiFormatter
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cloud.tmc.miniapp.ui.WebViewActivity
import com.cloud.tmc.miniapp.R
import util.applyClickSpan
import util.currentLanguage
import util.defaultLanguage
import ext.isFastClick

class PrivacyAgreementDialog {

    /**
     * Builder for the privacy agreement dialog.
     *
     * @param context The context of the caller.
     */
    class Builder constructor(context: Context) :
        BaseDialog.Builder<Builder>(context) {

        private val tvPrivacyAgreementPleaseRead by lazy {
            findViewById<TextView>(R.id.tv_privacy_agreement_please_read)
        }

        private val tvCancel by lazy {
            findViewById<TextView>(R.id.tv_cancel)
        }

        private val tvAgree by lazy {
            findViewById<TextView>(R.id.tv_agree)
        }

        /**
         * Get please read textview
         */
        val pleaseReadTextView: TextView?
            get() = tvPrivacyAgreementPleaseRead


        /**
         * on agree click event listener.
         */
        var onAgreeClickListener: ((View) -> Unit)? = null

        /**
         * on cancel click event listener.
         */
        var onCancelClickListener: ((View) -> Unit)? = null

        init {
            setContentView(R.layout.mini_layout_privacy_agreement_dialog)
            setCancelable(true)
            setCanceledOnTouchOutside(false)

            val pleaseRead: String? = getString(R.string.mini_privacy_agreement_please_read)
            val privacyPolicy: String? =
                getString(R.string.mini_privacy_agreement_please_read_privacy_policy)
            val userAgreement: String? =
                getString(R.string.mini_privacy_agreement_please_read_user_agreement)
            pleaseRead?.apply {
                // The privacy policy link is marked with '#', the user agreement link with '*'.
                val start = indexOf("#")
                // Needs both marker pairs, with the '#' pair before the '*' pair, or the
                // subSequence ranges become invalid. Example: "Read #x# and *y*" gives start=5,
                // end=7, start2=13, end2=15, so "Read ", the policy label, " and " and the
                // agreement label are kept, and the marked words x and y are dropped.
                val end = lastIndexOf("#")
                val start2 = indexOf("*")
                val end2 = lastIndexOf("*")
                pleaseReadTextView?.apply {
                    val spannableStringBuilder = SpannableStringBuilder()
                    spannableStringBuilder.append(subSequence(0, start))
                    // The label is wrapped with BidiFormatter so it keeps its own direction inside
                    // right-to-left text.
                    applyClickSpan(
                        spannableStringBuilder,
                        BidiFormatter.getInstance().unicodeWrap(privacyPolicy),
                        ContextCompat.getColor(context, R.color.mini_color_0081ff),
                        false
                    ) {
                        WebViewActivity.openUrl(
                            context,
                            "https://h5.miniapp.example/outside/privacy-policy?lang=" +
                                currentLanguage(context).let {
                                    // Falls back to the default language when the current one is
                                    // empty, so the URL is not sent with an empty lang value.
                                    if (it.isNotEmpty()) it else defaultLanguage(context)
                                }
                        )
                    }
                    spannableStringBuilder.append(subSequence(end + 1, start2))
                    applyClickSpan(
                        spannableStringBuilder,
                        BidiFormatter.getInstance().unicodeWrap(userAgreement),
                        ContextCompat.getColor(context, R.color.mini_color_0081ff),
                        false
                    ) {
                        WebViewActivity.openUrl(
                            context,
                            "https://h5.miniapp.example/outside/user-agreement?lang=" +
                                currentLanguage(context).let {
                                    if (it.isNotEmpty()) it else defaultLanguage(context)
                                }
                        )
                    }
                    spannableStringBuilder.append(subSequence(end2 + 1, length))
                    // Stored as an immutable SpannedString copy rather than the mutable builder.
                    text = SpannedString(spannableStringBuilder)
                }
                // LinkMovementMethod lets the click spans react to taps, and the transparent
                // highlight hides the pressed-link background.
                pleaseReadTextView?.movementMethod = LinkMovementMethod.getInstance()
                pleaseReadTextView?.highlightColor = Color.TRANSPARENT
            }

            tvAgree?.setOnClickListener {
                // Taps that isFastClick flags are dropped, so the callback and dismiss do not run
                // twice.
                if (isFastClick()) {
                    return@setOnClickListener
                }
                onAgreeClickListener?.invoke(it)
                dismiss()
            }

            tvCancel?.setOnClickListener {
                if (isFastClick()) {
                    return@setOnClickListener
                }
                onCancelClickListener?.invoke(it)
                dismiss()
            }
        }
    }
}
