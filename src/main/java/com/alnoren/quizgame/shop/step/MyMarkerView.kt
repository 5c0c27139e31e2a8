/*
 * Draws the bubble shown when a chart point is highlighted. refreshContent writes the entry's Y
 * value into the layout's text view as a whole number with thousands separators, before the base
 * class measures the marker, and getOffset places the bubble above the point.
 */
package com.alnoren.quizgame.shop.step

import android.content.Context
import android.view.View
import android.widget.TextView

import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils

import java.util.HashMap

import quizgame.app.R

class MyMarkerView(context: Context?) : MarkerView(context, R.layout.step_marker_layout) {
    private var viewCache: HashMap<Int, View?>? = null
    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        if (e != null) {
            val tvContent: TextView = findCachedView(R.id.tv_content) as TextView
            tvContent.setText(Utils.formatNumber(e.getY(), 0, true))
        }
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF? {
        // Shifting left by half the width and up by the full height centres the bubble
        // horizontally, with its bottom edge on the point.
        return MPPointF(-(width / 2).toFloat(), -height.toFloat())
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A lookup that found no view is stored as null, so the next call searches again.
        var childAt = viewCache!![id]
        if (childAt == null) {
            childAt = findViewById(id)
            viewCache!![id] = childAt
        }
        return childAt
    }
}
