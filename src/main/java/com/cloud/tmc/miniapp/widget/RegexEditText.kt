/*
 * The pattern is compiled once, at construction, and its filter is appended after any existing
 * filters. Each insertion is tested as a whole, so pasting "a1" against [a-z]* drops both
 * characters.
 */
package com.cloud.tmc.miniapp.widget

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.cloud.tmc.miniapp.R

/**
 * EditText that drops typed or pasted text not matching the regex of its `mini_regex` attribute.
 */
class RegexEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.MiniRegexEditText)
        a.getString(R.styleable.MiniRegexEditText_mini_regex)?.let { pattern ->
            val regex = Regex(pattern)
            filters += InputFilter { source, start, end, _, _, _ ->
                if (regex.matches(source.subSequence(start, end))) null else ""
            }
        }
        // Recycling returns the typed array once the attribute has been read.
        a.recycle()
    }
}
