/*
 * Shrinks its font for long amounts. Text of 7 or more characters scales the size by 36/42, and
 * shorter text later restores it by 42/36. The shrunk flag makes sure each step happens only once
 * per switch.
 */
package com.alnoren.quizgame.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.alnoren.quizgame.common.util.SizeUtils
import com.alnoren.quizgame.common.view.NumberTextView

/**
 *
 * @DESC 显示金币的自动调整字号的TextView
 *
 */
class CoinTextView : NumberTextView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(
            context,
            attributeSet,
            defStyle
    )

    private var shrunk = false

    override fun setText(text: CharSequence?, type: TextView.BufferType) {
        if (text == null) {
            super.setText(text, type)
            return
        }
        if (!shrunk) {
            if (text.length >= 7) {
                // textSize reads in pixels but the setter takes sp, hence px2sp; for example, 42
                // px becomes 36 px before the conversion.
                textSize = SizeUtils.px2sp(textSize * 36 / 42)
                shrunk = true
            }
        } else {
            if (text.length < 7) {
                textSize = SizeUtils.px2sp(textSize * 42 / 36)
                shrunk = false
            }
        }
        super.setText(text, type)
    }
}
