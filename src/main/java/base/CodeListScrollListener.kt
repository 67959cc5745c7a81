/*
 * Keeps the area-code screen's keyboard and index bar in step with the list's scrolling, reaching
 * into the activity's search field and index bar. codeList must be the same list, in the same
 * order, that the observed RecyclerView shows.
 */
package base

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cloud.tmc.login.bean.SelectCodeBean
import com.cloud.tmc.login.ui.activity.AreaCodeSelectActivity
import common.SystemUtils

/** Hides the keyboard when the list is dragged and marks the tag of the first visible entry. */
class CodeListScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val codeList: List<SelectCodeBean>,
    private val activity: AreaCodeSelectActivity,
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) SystemUtils.hideSoftInput(activity.mEditSearch)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val position = layoutManager.findFirstVisibleItemPosition()
        // The range check skips NO_POSITION (-1), which is returned when no row is visible.
        if (position in codeList.indices) activity.mIndexBar.selectTag(codeList[position].baseIndexTag)
    }
}
