/*
 * Draws a stage label centred over a background drawable that switches between two looks. setState
 * picks the drawable and the text colour for the normal or highlight state and then invalidates.
 * dispatchDraw paints that drawable centred at its own size before the children, so the TextView
 * filled by setStage appears on top of it.
 */
package com.alnoren.quizgame.function.idiom.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import quizgame.app.R

class StageProgressView : FrameLayout {

    private var stateDrawable: Drawable? = null

    private val normalBgRes: Int = R.drawable.idiom_page_progress_item_normal_bg

    private val highlightBgRes: Int = R.drawable.idiom_page_progress_item_hightlight_bg

    private val normalTextColor: Int = Color.parseColor("#FFEDD4")

    private val highlightTextColor: Int = Color.parseColor("#C23C25")

    private val stageText: TextView = TextView(context)

    /**
     * Starts at -1 so that the first setState(STATE_NORMAL) in init is not skipped by the equality
     * guard.
     */
    private var state: Int = -1

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, i: Int) : super(context, attributeSet, i)

    init {
        // All properties are declared above init, so stageText and the colours already exist here
        // even though the TextView is added only below.
        setState(STATE_NORMAL)
        val layoutParams = LayoutParams(-2, -2).apply {
            gravity = Gravity.CENTER
        }
        stageText.setTextColor(normalTextColor)
        stageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sw_30sp))
        addView(stageText, layoutParams)
    }

    fun setStage(stage: Int) {
        stageText.setText(resources.getString(R.string.idiom_stage, stage))
    }

    /**
     * 设置闯关题目进度视图状态
     */
    fun setState(i: Int) {
        // Calling again with the current state returns at once, so the drawable is not reloaded
        // and the view is not invalidated.
        if(state == i) {
            return
        }
        state = i
        val resId = when(state) {
            STATE_NORMAL -> normalBgRes
            STATE_HIGHLIGHT -> highlightBgRes
            else -> 0
        }
        // Unknown states map to 0, which keeps the previous drawable while the text falls back to
        // the normal colour below.
        if(resId > 0) {
            stateDrawable = ResourcesCompat.getDrawable(resources, resId, null)?.apply {
                // Bounds are the intrinsic size so that dispatchDraw can centre it from the
                // bounds, whatever size the view has.
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            }
            invalidate()
        }
        stageText.setTextColor(when (state) {
            STATE_HIGHLIGHT -> highlightTextColor
            STATE_NORMAL -> normalTextColor
            else -> normalTextColor
        })
    }

    override fun dispatchDraw(canvas: Canvas) {
        stateDrawable?.let {
            val rect = it.bounds
            canvas.save()
            // For a 200x100 view and a 160x80 drawable this translates by (20, 10).
            canvas.translate((width - rect.width()) / 2f, (height - rect.height()) / 2f)
            it.draw(canvas)
            canvas.restore()
        }
        // The superclass draws the children after the background, so the stage text stays visible.
        super.dispatchDraw(canvas)
    }

    companion object {
        const val STATE_NORMAL = 0
        const val STATE_HIGHLIGHT = 1
    }
}
