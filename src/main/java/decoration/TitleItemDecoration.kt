/*
 * Both hooks rely on isFirstOfTag. getItemOffsets reserves titleHeight pixels above each row whose
 * tag differs from the previous row's, and onDraw paints a grey band with the tag text into that
 * gap. Positions outside dataList, including -1 for detached rows, get no title.
 */
package decoration

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cloud.tmc.login.bean.SelectCodeBean

/** Draws the index tag as a title over the first entry of each tag. */
class TitleItemDecoration : RecyclerView.ItemDecoration() {
    var dataList: List<SelectCodeBean> = emptyList()
    private val density = Resources.getSystem().displayMetrics.density
    /**
     * On a density-3 screen this is 84 px, and the text size below is 42 px.
     */
    private val titleHeight = (28 * density).toInt()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 14 * density }

    private fun isFirstOfTag(position: Int) = position in dataList.indices &&
        (position == 0 || dataList[position].baseIndexTag != dataList[position - 1].baseIndexTag)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, if (isFirstOfTag(parent.getChildAdapterPosition(view))) titleHeight else 0, 0, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (!isFirstOfTag(position)) continue
            val top = child.top - titleHeight
            paint.color = Color.parseColor("#F2F2F2")
            c.drawRect(parent.paddingLeft.toFloat(), top.toFloat(), (parent.width - parent.paddingRight).toFloat(), child.top.toFloat(), paint)
            paint.color = Color.parseColor("#333333")
            // The baseline sits (titleHeight - textSize) / 2 above the row top: with 84 and 42 px,
            // that is 21 px, which roughly centres the text in the band.
            c.drawText(dataList[position].baseIndexTag, parent.paddingLeft + 16 * density, child.top - (titleHeight - paint.textSize) / 2, paint)
        }
    }
}
