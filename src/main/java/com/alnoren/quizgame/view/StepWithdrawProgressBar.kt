package com.alnoren.quizgame.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The horizontal bar of coins gathered towards the smallest withdrawal. */
class StepWithdrawProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal)
