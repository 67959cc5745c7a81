package helper

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/** Watches the window's visible frame and tells [callback] when the soft keyboard opens. */
class KeyboardWatcher(activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {
    interface Callback {
        fun onKeyboardOpened(keyboardHeight: Int)
    }

    var callback: Callback? = null
    private val root = activity.window.decorView
    private var keyboardOpen = false

    init {
        root.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val frame = Rect()
        root.getWindowVisibleDisplayFrame(frame)
        val hidden = root.height - frame.bottom
        // a keyboard covers more than a quarter of the window
        val open = hidden > root.height / 4
        if (open && !keyboardOpen) callback?.onKeyboardOpened(hidden)
        keyboardOpen = open
    }
}
