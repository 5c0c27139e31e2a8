package com.alnoren.quizgame.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.alnoren.quizgame.common.ad.util.DensityHelper
import quizgame.app.R

class MainTabItemView @JvmOverloads constructor(context: Context, set: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, set, defStyle) {
    private var iconSize: Int = 0

    init {
        val attr = context.obtainStyledAttributes(set, R.styleable._MainTabItemView)
        val defSize = if (isInEditMode) 16 * 4 else DensityHelper.dp2px(this.context, 16f * 2f)
        iconSize = attr.getDimensionPixelSize(3, defSize)
        val left = attr.getDrawable(1)
        val top = attr.getDrawable(4)
        val right = attr.getDrawable(2)
        val bottom = attr.getDrawable(0)
        val text = attr.getString(5)
        attr.recycle()
        inflate(context,R.layout.tab_coin_layout,this)
        findViewById<DrawableTextView>(R.id.drawable_textview).setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
        findViewById<DrawableTextView>(R.id.drawable_textview).text = text
        findViewById<DrawableTextView>(R.id.drawable_textview).setIconSize(iconSize)
    }

    fun setDrawableTextSize(textSize:Float): Unit {
        findViewById<DrawableTextView>(R.id.drawable_textview).setTextSize(textSize)
    }

    fun setBadgeTextSize(textSize:Float): Unit {
        findViewById<TextView>(R.id.tab_coin_tv).setTextSize(textSize)
    }
}
