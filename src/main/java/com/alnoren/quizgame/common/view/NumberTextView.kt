/*
 * A TextView base class that turns on the OpenType tnum feature in every constructor.
 */
package com.alnoren.quizgame.common.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A TextView for changing numbers: tabular digits keep every digit the same width. */
open class NumberTextView : AppCompatTextView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    init {
        // Runs after the superclass has applied the XML attributes, so it replaces any
        // fontFeatureSettings set in the layout.
        fontFeatureSettings = "tnum"
    }
}
