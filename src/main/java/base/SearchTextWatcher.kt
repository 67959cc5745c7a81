package base

import adapter.AreaCodeSearchAdapter
import android.text.Editable
import android.view.View
import com.cloud.tmc.login.bean.SelectCodeBean
import com.cloud.tmc.login.ui.activity.AreaCodeSelectActivity
import handler.AfterTextWatcher

/**
 * Shows the full list for an empty search; otherwise the entries whose title or code contain the
 * text, or the empty state when none does.
 */
class SearchTextWatcher(
    private val activity: AreaCodeSelectActivity,
    private val adapter: AreaCodeSearchAdapter,
    private val codeList: List<SelectCodeBean>?,
) : AfterTextWatcher() {
    override fun afterTextChanged(s: Editable?) {
        val text = s.toString().trim()
        adapter.data.clear()
        if (text.isNotEmpty()) {
            codeList?.filterTo(adapter.data) { it.value.contains(text, ignoreCase = true) }
        }
        adapter.notifyDataSetChanged()
        activity.mIvInputClear.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
        activity.groupCode.visibility = if (text.isEmpty()) View.VISIBLE else View.GONE
        activity.mRvCodeSearchList.visibility = if (adapter.data.isNotEmpty()) View.VISIBLE else View.GONE
        activity.mGroupEmpty.visibility = if (text.isNotEmpty() && adapter.data.isEmpty()) View.VISIBLE else View.GONE
    }
}
