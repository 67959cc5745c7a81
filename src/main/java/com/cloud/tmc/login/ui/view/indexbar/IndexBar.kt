/*
 * Draws the index tags in equal slots down its height and turns a touch into a jump in the list.
 * The owner fills indexData and sourceData, and sourceData must be the list that layoutManager's
 * RecyclerView shows, because a tag maps to the first entry in sourceData that carries it.
 * CodeListScrollListener calls selectTag while the list moves, so the highlight follows scrolling.
 */
package com.cloud.tmc.login.ui.view.indexbar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.cloud.tmc.login.bean.SelectCodeBean

/**
 * A column of the index tags; touching a tag scrolls the list to the first entry of that tag.
 */
class IndexBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var layoutManager: LinearLayoutManager? = null
    var sourceData: List<SelectCodeBean> = emptyList()
    /** The tags come from the data rather than a fixed alphabet. */
    var needRealIndex = true
    val indexData: MutableList<String> = ArrayList()
    /**
     * Height of one tag slot, set in onSizeChanged. It is zero until then, and touches are passed
     * on while it is zero.
     */
    var gapHeight = 0
    var barHeight = 0
    private var selectedTag: String? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        barHeight = h
        // gapHeight is computed only here, so it reflects indexData as it was at the last size
        // change. With 300 px, no padding and 26 tags, each slot is 11 px after integer division.
        if (indexData.isNotEmpty()) gapHeight = (h - paddingTop - paddingBottom) / indexData.size
    }

    override fun onDraw(canvas: Canvas) {
        val metrics = paint.fontMetrics
        indexData.forEachIndexed { i, tag ->
            paint.color = if (tag == selectedTag) Color.parseColor("#1E6FFF") else Color.parseColor("#666666")
            // Centres the text in slot i. Ascent is negative, so subtracting half of ascent plus
            // descent moves the baseline to the slot's middle.
            val y = paddingTop + gapHeight * i + gapHeight / 2f - (metrics.ascent + metrics.descent) / 2
            canvas.drawText(tag, width / 2f, y, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (gapHeight <= 0 || indexData.isEmpty()) return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            // With paddingTop 10 and gapHeight 11, y 60 gives (60 - 10) / 11 = 4, the fifth tag.
            // Touches above or below the tags clamp to the first or last one.
            val tag = indexData[((event.y.toInt() - paddingTop) / gapHeight).coerceIn(0, indexData.size - 1)]
            val position = sourceData.indexOfFirst { it.baseIndexTag == tag }
            // A tag with no entry in sourceData is still highlighted but does not scroll the list.
            if (position >= 0) layoutManager?.scrollToPositionWithOffset(position, 0)
            selectTag(tag)
        }
        // Returning true claims the gesture, so the later MOVE events keep arriving.
        return true
    }

    /** Marks the tag of the entries shown at the top of the list. */
    fun selectTag(tag: String?) {
        // Redraws only when the tag changes, since onScrolled calls this on every scroll step.
        if (tag != selectedTag) {
            selectedTag = tag
            invalidate()
        }
    }
}
