package com.alnoren.quizgame.function.feedback.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton

/** One feedback type in the CustomRadioGroup. */
class FeedbackTypeButton(context: Context, attrs: AttributeSet?) : AppCompatRadioButton(context, attrs)
