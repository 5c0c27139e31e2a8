/*
 * Image view that shows a closed or open envelope drawable, chosen by its state property. The
 * setter skips values equal to the current one. It leaves the image unchanged for anything other
 * than CLOSED or OPEN. init sets CLOSED, so a new view starts with the closed image.
 */
package com.alnoren.quizgame.function.idiom.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import quizgame.app.R

class EnvelopeProgressView : AppCompatImageView {

    companion object {
        const val CLOSED = 0
        const val OPEN = 1
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, i: Int) : super(context, attributeSet, i)

    private val closedResId = R.drawable.idiom_page_progress_envelope_close

    private val openResId = R.drawable.idiom_page_progress_envelope_open

    /**
     * Starts at -1 so that the CLOSED assignment in init differs from it and loads the image.
     */
    var state = -1
        set(value) {
            if (field == value) {
                return
            }
            field = value
            val res = when (field) {
                CLOSED -> closedResId
                OPEN -> openResId
                else -> 0
            }
            if (res > 0) {
                setImageResource(res)
            }
        }

    init {
        state = CLOSED
    }
}
