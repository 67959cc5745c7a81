package watchers

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.cloud.tmc.miniapp.ui.MiniCreateProfileActivity

/**
 * The clear icon shows while the name holds any text; save is enabled once the name holds more
 * than blanks.
 */
class ProfileInputWatcher(private val activity: MiniCreateProfileActivity) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        activity.ivInputClear?.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
        activity.btnSave?.isEnabled = !s.isNullOrBlank()
    }
}
