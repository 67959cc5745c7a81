package ext

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import common.SystemUtils

fun Int.dp2px(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun Context.getColorCompat(id: Int): Int = ContextCompat.getColor(this, id)

fun Context.showToast(resId: Int) = Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()

fun Context.showToast(text: CharSequence?) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

fun Context.hideKeyboard(view: View) = SystemUtils.hideSoftInput(view)

/** Lets a small control take taps 10 dp around it. */
fun View.expandClickArea() = expandTouchArea(10.dp2px())

/** Lets this view take taps [size] px around it, through its parent, once laid out. */
fun View.expandTouchArea(size: Int) {
    val parent = parent as View
    parent.post {
        val bounds = Rect()
        getHitRect(bounds)
        bounds.inset(-size, -size)
        val group = parent.touchDelegate as? TouchDelegates ?: TouchDelegates(parent).also { parent.touchDelegate = it }
        group.delegates += TouchDelegate(bounds, this)
    }
}

/** A parent holds one TouchDelegate: this one serves each child that widened its area. */
private class TouchDelegates(parent: View) : TouchDelegate(Rect(), parent) {
    val delegates = ArrayList<TouchDelegate>()

    override fun onTouchEvent(event: MotionEvent) = delegates.map { it.onTouchEvent(event) }.any { it }
}
