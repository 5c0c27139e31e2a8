/*
 * Leaves start and repeat as empty callbacks, so subclasses implement only onAnimationEnd, which
 * stays abstract.
 */
package com.alnoren.quizgame.utils

import android.view.animation.Animation

/** An AnimationListener for those who only need onAnimationEnd. */
abstract class AnimationEndListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}
}
