package common

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

object SystemUtils {
    /** The language code of the app's locale, e.g. "en", "zh", "fr". */
    @JvmStatic
    fun getLanguage(context: Context): String = context.resources.configuration.locale.language

    /** While pressed the view shrinks when [scale] is not 0 and dims when [dim] is not 0. */
    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    fun addClickEffect(view: View, scale: Int, dim: Int) {
        view.setOnTouchListener { v, event ->
            val pressed = event.action == MotionEvent.ACTION_DOWN
            if (pressed || event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                if (scale != 0) v.scaleX = if (pressed) 0.9f else 1f
                if (scale != 0) v.scaleY = v.scaleX
                if (dim != 0) v.alpha = if (pressed) 0.5f else 1f
            }
            false
        }
    }

    @JvmStatic
    fun hideSoftInput(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
