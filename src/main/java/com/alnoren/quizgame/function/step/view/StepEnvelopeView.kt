/*
 * Text view for one envelope's coin amount, shown only while enabled. It starts INVISIBLE, which
 * keeps its layout space, and setEnable changes visibility together with the flag that isEnable
 * reports; e.g. a value of 300 shows "+300".
 */
package com.alnoren.quizgame.function.step.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/** An envelope on the step page showing its coins; shown only while enabled. */
open class StepEnvelopeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var enable = false

    init {
        visibility = View.INVISIBLE
    }

    fun setRewardValue(value: Int) {
        text = "+$value"
    }

    fun isEnable() = enable

    fun setEnable(enable: Boolean) {
        this.enable = enable
        visibility = if (enable) View.VISIBLE else View.INVISIBLE
    }
}
