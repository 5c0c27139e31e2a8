/*
 * A tab item that inflates tab_coin_layout into itself and configures its DrawableTextView from
 * the same dtv_ attributes plus mti_text. A second text view, tab_coin_tv, can be resized
 * separately.
 */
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
        // Same default as DrawableTextView: 32 dp, or 64 px in the layout editor.
        val defSize = if (isInEditMode) 16 * 4 else DensityHelper.dp2px(this.context, 16f * 2f)
        iconSize = attr.getDimensionPixelSize(R.styleable._MainTabItemView_dtv_size, defSize)
        val left = attr.getDrawable(R.styleable._MainTabItemView_dtv_left)
        val top = attr.getDrawable(R.styleable._MainTabItemView_dtv_top)
        val right = attr.getDrawable(R.styleable._MainTabItemView_dtv_right)
        val bottom = attr.getDrawable(R.styleable._MainTabItemView_dtv_bottom)
        val text = attr.getString(R.styleable._MainTabItemView_mti_text)
        attr.recycle()
        inflate(context,R.layout.tab_coin_layout,this)
        findViewById<DrawableTextView>(R.id.drawable_textview).setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
        findViewById<DrawableTextView>(R.id.drawable_textview).text = text
        // Comes after the drawables are set, since setIconSize only re-bounds drawables already on
        // the child; if it ran earlier, they would keep the child's own size.
        findViewById<DrawableTextView>(R.id.drawable_textview).setIconSize(iconSize)
    }

    fun setDrawableTextSize(textSize:Float): Unit {
        findViewById<DrawableTextView>(R.id.drawable_textview).setTextSize(textSize)
    }

    fun setBadgeTextSize(textSize:Float): Unit {
        // As with setDrawableTextSize, the value goes to TextView.setTextSize and so is read as
        // sp.
        findViewById<TextView>(R.id.tab_coin_tv).setTextSize(textSize)
    }
}
