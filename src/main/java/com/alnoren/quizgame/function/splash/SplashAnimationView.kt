/*
 * An image view whose start runs one 1.2-second animator that takes alpha from 0 to 1 and both
 * scales from 0.6 to 1 together. Each start builds a new animator and adds the listener present at
 * that moment, so the listener must be set before start to be called.
 */
package com.alnoren.quizgame.function.splash

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** The splash logo: fades and grows in once started, then tells the listener. */
class SplashAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    private var animatorListener: Animator.AnimatorListener? = null

    fun setAnimatorListener(listener: Animator.AnimatorListener) {
        animatorListener = listener
    }

    fun start() {
        // ALPHA, SCALE_X and SCALE_Y are View property constants; driving them in one
        // ObjectAnimator keeps all three in step.
        ObjectAnimator.ofPropertyValuesHolder(
            this,
            PropertyValuesHolder.ofFloat(ALPHA, 0f, 1f),
            PropertyValuesHolder.ofFloat(SCALE_X, 0.6f, 1f),
            PropertyValuesHolder.ofFloat(SCALE_Y, 0.6f, 1f)
        ).apply {
            duration = 1200L
            animatorListener?.let { addListener(it) }
        }.start()
    }
}
