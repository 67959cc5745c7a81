package com.cloud.tmc.miniapp.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.cloud.tmc.miniapp.R

/**
 * Title bar with a back button at its start; the layout puts the title inside it.
 */
class NativeTitleBar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val back = TextView(context).apply {
        setText(R.string.mini_title_back)
        gravity = Gravity.CENTER
        setPadding(32, 0, 32, 0)
    }

    init {
        addView(back, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START))
    }

    fun setOnBackClickListener(listener: View.OnClickListener) {
        back.setOnClickListener(listener)
    }
}
