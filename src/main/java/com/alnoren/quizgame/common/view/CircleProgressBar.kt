/*
 * Draws a gray full ring with a red arc over it. setProgress clamps the value and invalidates the
 * view. onDraw recomputes the ring rect from the current size on every draw, so size changes need
 * no extra handling.
 */
package com.alnoren.quizgame.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring that fills clockwise from the top with the progress, 0 to 100. */
class CircleProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var progress = 0
    private val ring = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4 * resources.displayMetrics.density
    }

    fun setProgress(progress: Int) {
        // Clamped, so 150 draws a full ring and -5 draws no arc.
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Inset by half the stroke width so the outer edge of the stroke stays inside the view
        // bounds.
        val inset = paint.strokeWidth / 2
        ring.set(inset, inset, width - inset, height - inset)
        paint.color = Color.LTGRAY
        canvas.drawArc(ring, 0f, 360f, false, paint)
        paint.color = Color.parseColor("#F04A4E")
        // Starts at -90 degrees (12 o'clock); progress 25 sweeps 360 × 25 / 100 = 90 degrees.
        canvas.drawArc(ring, -90f, 360f * progress / 100, false, paint)
    }
}
