package style

import android.view.Gravity

/**
 * Placement of a BaseDialog; a dialog with no style sits in the middle at its own width.
 */
enum class DialogStyle(val gravity: Int) {
    /** A sheet of choices across the bottom of the screen. */
    SELECT(Gravity.BOTTOM)
}
