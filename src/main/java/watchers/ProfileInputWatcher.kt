package watchers

import android.text.Editable
import android.view.View
import com.cloud.tmc.miniapp.ui.MiniCreateProfileActivity
import handler.AfterTextWatcher

/**
 * The clear icon shows while the name holds any text; save is enabled once the name holds more
 * than blanks.
 */
class ProfileInputWatcher(private val activity: MiniCreateProfileActivity) : AfterTextWatcher() {

    override fun afterTextChanged(s: Editable?) {
        activity.ivInputClear?.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
        activity.btnSave?.isEnabled = !s.isNullOrBlank()
    }
}
