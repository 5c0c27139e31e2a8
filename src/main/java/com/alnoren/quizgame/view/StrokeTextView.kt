/*
 * Draws the text twice per frame: first an outline pass with a wide stroke and a white shader,
 * then the normal fill pass on top of it.
 */
package com.alnoren.quizgame.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A TextView whose text has a white outline (2dp) under the fill. */
class StrokeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyle) {
    /**
     * 2dp in pixels, so on a screen of density 3 this is 6px.
     */
    private val strokeWidth = 2 * resources.displayMetrics.density
    // TextView resets the paint colour in onDraw, so the outline colour goes through a shader.
    private val strokeShader = LinearGradient(0f, 0f, 0f, 1f, Color.WHITE, Color.WHITE, Shader.TileMode.CLAMP)

    override fun onDraw(canvas: Canvas) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        paint.strokeJoin = Paint.Join.ROUND
        paint.shader = strokeShader
        super.onDraw(canvas)
        // Restoring fill and dropping the shader lets the second pass use the text colour and
        // cover the outline's inner half.
        paint.style = Paint.Style.FILL
        paint.shader = null
        super.onDraw(canvas)
    }
}
