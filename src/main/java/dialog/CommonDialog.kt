package dialog

import android.app.Dialog
import android.content.Context

/** A dialog showing the layout [contentId] in the theme [themeId]. */
class CommonDialog(context: Context, contentId: Int, themeId: Int) : Dialog(context, themeId) {
    init {
        setContentView(contentId)
    }
}
