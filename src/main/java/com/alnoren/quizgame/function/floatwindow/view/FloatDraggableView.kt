/*
 * A FrameLayout base that the user moves with a finger and that restores its position from
 * preferences. When attached, it reads x and y under keys that subclasses may override, with x
 * defaulting to 0 and y to getDefaultY. During a drag it follows the raw touch point, and on
 * release it stores the whole-pixel position and reports a click.
 */
package com.alnoren.quizgame.function.floatwindow.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.alnoren.quizgame.common.pref.PrefManager

/** A view the user drags; its last position is kept under the subclass's keys. */
abstract class FloatDraggableView : FrameLayout {
    /**
     * These hold the gap between the touch point and the view's position at ACTION_DOWN, so the
     * view keeps that gap while moving instead of jumping under the finger.
     */
    private var downX = 0f
    private var downY = 0f

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    open fun getStartXKey(): String = "key_float_view_start_x"
    open fun getStartYKey(): String = "key_float_view_start_y"
    open fun getDefaultY(): Int = 0

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        x = PrefManager.getInstance().get(getStartXKey(), 0).toFloat()
        y = PrefManager.getInstance().get(getStartYKey(), getDefaultY()).toFloat()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downX = event.rawX - x; downY = event.rawY - y }
            MotionEvent.ACTION_MOVE -> { x = event.rawX - downX; y = event.rawY - downY }
            MotionEvent.ACTION_UP -> {
                // The position is truncated to Int before storing, so x 12.7 is saved and later
                // restored as 12.
                PrefManager.getInstance().put(getStartXKey(), x.toInt()).put(getStartYKey(), y.toInt())
                performClick()
            }
        }
        // Returning true claims the gesture, so the MOVE and UP events of the same touch keep
        // arriving here.
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
