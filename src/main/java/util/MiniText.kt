package util

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import common.SystemUtils
import com.cloud.tmc.miniapp.R

/**
 * Appends [text] to [builder] as a link in [color], underlined when [underline], that runs [onClick]
 * when tapped (the TextView needs LinkMovementMethod).
 */
fun applyClickSpan(
    builder: SpannableStringBuilder,
    text: CharSequence,
    color: Int,
    underline: Boolean,
    onClick: () -> Unit
) {
    val start = builder.length
    builder.append(text)
    builder.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) = onClick()

        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            ds.isUnderlineText = underline
        }
    }, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/** Language of the context's configuration, such as "en"; empty when it names none. */
fun currentLanguage(context: Context): String = SystemUtils.getLanguage(context)

/** The language that pages get when the configuration names none. */
fun defaultLanguage(context: Context): String = context.getString(R.string.mini_default_language)
