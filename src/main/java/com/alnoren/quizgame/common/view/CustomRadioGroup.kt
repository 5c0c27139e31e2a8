package com.alnoren.quizgame.common.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioGroup

/** The group of the feedback type buttons: one checked at a time. */
class CustomRadioGroup(context: Context, attrs: AttributeSet?) : RadioGroup(context, attrs)
