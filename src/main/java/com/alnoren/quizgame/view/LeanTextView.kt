/*
 * A centred text view drawn rotated by degrees, taken from the lean_degrees attribute (default 0)
 * or from setDegrees, which also redraws. Gravity is forced to CENTER in init, after the
 * superclass has read the XML, so any gravity given there is replaced.
 */
package com.alnoren.quizgame.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.alnoren.quizgame.common.util.Logger
import quizgame.app.R

/**
 *
 * @DESC 展示倾斜文本的TextView
 *
 */
class LeanTextView @JvmOverloads constructor(context: Context, set: AttributeSet? = null, defStyle: Int = android.R.attr.textViewStyle) : AppCompatTextView(context, set, defStyle) {
    companion object {
        const val TAG: String = "LeanTextView"
    }

    // textView 文本倾斜的角度
    private var degrees = 0f

    init {
        applyAttributes(set)
    }

    private fun applyAttributes(set: AttributeSet?) {
        gravity = Gravity.CENTER

        val attributes = context.obtainStyledAttributes(set, R.styleable._LeanTextView)
        degrees = attributes.getFloat(R.styleable._LeanTextView_lean_degrees, 0f)

        attributes.recycle()
    }


    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.translate(compoundPaddingLeft.toFloat(), extendedPaddingTop.toFloat())
        // The rotation pivots on the view's centre, after a shift by the left compound padding and
        // the top extended padding; the layout size is still measured unrotated.
        canvas.rotate(degrees, this.width / 2f, this.height / 2f)

        super.onDraw(canvas)
        canvas.restore()
        // Logs on every draw.
        Logger.debug(TAG, "$TAG:$degrees")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Stores the same size that super measured, so measuring matches TextView's.
        setMeasuredDimension(measuredWidth, measuredHeight)

    }

    fun setDegrees(degrees: Float) {
        this.degrees = degrees
        invalidate()
    }

}
