/*
 * Draws a turntable as one reward bitmap stretched over the padded area and rotated about its
 * centre, and spins it to a chosen sector. onMeasure sets the centre and target rectangle that
 * onDraw uses. setIndex sets the angle at once, while spinToIndex drives the same rotationAngle
 * through one reused ValueAnimator and calls back when the spin ends.
 */
package com.alnoren.quizgame.function.turntable

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import quizgame.app.R

class TurntableView : View {
    private var centerX = 0f
    private var centerY = 0f
    private var radius = 0f
    private val bitmapSrcRect = Rect()
    private val wheelRect = RectF()
    /**
     * Degrees for Canvas.rotate, where positive is clockwise; after a spin it holds the animator's
     * last value, far past 360.
     */
    private var rotationAngle = 0f

    // 转盘奖励
    private var labels: Array<String> = arrayOf("1", "2", "1", "3", "1", "3")
    /**
     * Fixed at construction: six labels give 60-degree sectors, and reassigning labels later
     * changes neither value.
     */
    private val sectorCount = labels.size
    private val sectorAngle = 360f / sectorCount
    private val rewardBitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_turntable_reward)

    /**
     * Placed after rewardBitmap because initialisers run in declaration order.
     */
    init {
        bitmapSrcRect.set(0, 0, rewardBitmap.width, rewardBitmap.height)
    }

    private val sectorBitmaps = arrayOf<Bitmap>()
    private var sectorColors = arrayOf(
        Color.parseColor("#ffffc049"),
        Color.parseColor("#ffffea8a"),
        Color.parseColor("#ffffc049"),
        Color.parseColor("#ffffea8a"),
        Color.parseColor("#ffffc049"),
        Color.parseColor("#ffffea8a")
    )

    private val textPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        isAntiAlias = true
        textSize = resources.getDimension(R.dimen.sw_50sp)
        textAlign = Paint.Align.CENTER
        color = Color.parseColor("#ffb14f52")
    }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isAntiAlias = true
    }
    private val spinAnimator = ValueAnimator().apply {
        interpolator = AccelerateDecelerateInterpolator()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    /**
     * Height becomes width unless the parent fixes it exactly. For example, width 600 with 20
     * padding per side gives radius 280, centre (300, 300) and wheelRect 20..580. A fixed height
     * that differs from the width distorts the bitmap.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val mode = MeasureSpec.getMode(heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        var height =  MeasureSpec.getSize(heightMeasureSpec)
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
            height = width
        }
        radius = (width - paddingLeft - paddingRight) / 2f
        centerX = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        wheelRect.set(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            (width - paddingRight).toFloat(),
            (height - paddingBottom).toFloat()
        )
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.apply {
            save()
            rotate(rotationAngle, centerX, centerY)
            drawBitmap(rewardBitmap, bitmapSrcRect, wheelRect, bitmapPaint)
            restore()
        }
    }

    fun setIndex(index: Int) {
        // Index 2 turns the wheel 120 degrees counter-clockwise, where a spin to it rests (240).
        rotationAngle = -index * sectorAngle
        invalidate()
    }

    /**
     * Only index 0 through sectorCount passes; for any other value nothing animates and
     * endCallBack is never called.
     */
    fun spinToIndex(index: Int, endCallBack: () -> Unit) {
        if (index >= 0 && index <= sectorCount) {
            val targetAngle = index * sectorAngle
            // Starting from the angle mod 360 avoids a visible jump, and the end adds 15 full
            // turns. Index 1 ends at 5340, resting at -60 like setIndex(1), and index sectorCount
            // rests where index 0 does.
            spinAnimator.setFloatValues(rotationAngle % 360, -targetAngle + 360 * 15)
            spinAnimator.duration = 5000
            // The animator is reused, so old listeners are cleared to keep earlier callbacks from
            // firing again.
            spinAnimator.removeAllUpdateListeners()
            spinAnimator.removeAllListeners()
            spinAnimator.addUpdateListener {
                rotationAngle = it.animatedValue as Float
                invalidate()
            }
            spinAnimator.addListener(AnimationEndListener(endCallBack))
            spinAnimator.start()
        }
    }

    /**
     * onAnimationEnd also fires after a cancel, so endCallBack runs then too.
     */
    private class AnimationEndListener(private val endCallBack: () -> Unit) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            endCallBack.invoke()
        }
    }
}
