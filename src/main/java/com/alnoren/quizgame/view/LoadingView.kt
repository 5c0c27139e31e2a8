/*
 * Builds its content in code: one wrap-content ProgressBar centred in the frame.
 */
package com.alnoren.quizgame.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/** A spinner over the screen part it covers; while shown it takes the touches meant for the views below. */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {
    init {
        // Being clickable makes the frame consume touch events, and that is what blocks the views
        // under it.
        isClickable = true
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
