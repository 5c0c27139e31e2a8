package com.alnoren.quizgame.common.ad.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The view an ad (native, banner, splash) is shown in.
 */
class NativeAdContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
