package com.alnoren.quizgame.function.step.view

import android.content.Context
import android.util.AttributeSet

/** A floating envelope of the step page (EnvFloatMgr). */
class FloatEnvelopeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    StepEnvelopeView(context, attrs)
