/*
 * A text view whose compound drawables, whether from the dtv_left/top/right/bottom attributes or
 * set later, are always drawn as squares of iconSize pixels instead of at their own size. Every
 * path, including setIconSize and setTopDrawable, funnels into the overridden
 * setCompoundDrawablesWithIntrinsicBounds, which sets the bounds and hands off to
 * setCompoundDrawables.
 */
package com.alnoren.quizgame.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.alnoren.quizgame.common.ad.util.DensityHelper
import quizgame.app.R

class DrawableTextView @JvmOverloads constructor(context: Context, set: AttributeSet? = null, defStyle: Int = 0)
    : AppCompatTextView(context, set, defStyle) {
    private var iconSize: Int = 0

    init {
        val attr = context.obtainStyledAttributes(set, R.styleable._DrawableTextView)
        // The default size is 32 dp, or a fixed 64 px in the layout editor, where the density
        // helper is not used.
        val defSize = if (isInEditMode) 16 * 4 else DensityHelper.dp2px(this.context, 16f * 2f)
        iconSize = attr.getDimensionPixelSize(R.styleable._DrawableTextView_dtv_size, defSize)
        val left = attr.getDrawable(R.styleable._DrawableTextView_dtv_left)
        val top = attr.getDrawable(R.styleable._DrawableTextView_dtv_top)
        val right = attr.getDrawable(R.styleable._DrawableTextView_dtv_right)
        val bottom = attr.getDrawable(R.styleable._DrawableTextView_dtv_bottom)
        attr.recycle()
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
    }

    override fun setCompoundDrawablesWithIntrinsicBounds(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
        //这一步必须要做,否则不会显示
        left?.setBounds(0, 0, iconSize, iconSize)
        right?.setBounds(0, 0, iconSize, iconSize)
        top?.setBounds(0, 0, iconSize, iconSize)
        bottom?.setBounds(0, 0, iconSize, iconSize)
        this.setCompoundDrawables(left, top, right, bottom)
    }

    /**
     * Re-applies the new size to the drawables already set, read from compoundDrawables in the
     * order left, top, right, bottom.
     */
    fun setIconSize(size: Int): DrawableTextView {
        this.iconSize = size
        val drawables = compoundDrawables
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3])
        return this
    }

    /**
     * Index 1 is the top slot; the other three drawables are kept.
     */
    fun setTopDrawable(topDrawable: Drawable): DrawableTextView {
        val drawables = compoundDrawables
        drawables[1] = topDrawable
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3])
        return this
    }
}
