/*
 * Grid cell view that draws its bound GridItem and plays feedback animations. render picks the
 * text, text colour and background from the item's state. With no item bound, it only sets null
 * text. playScaleAnimation runs a pulse that the animating flag guards, and playShakeAnimation
 * rocks the cell and then calls ActionGuard.play().
 */
package com.alnoren.quizgame.function.idiom.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.alnoren.quizgame.sound.ActionGuard
import com.alnoren.quizgame.function.idiom.GridItem
import com.alnoren.quizgame.utils.AnimationEndListener
import com.alnoren.quizgame.view.StrokeTextView
import quizgame.app.R

class GridItemView : ConstraintLayout {

    companion object {}

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, i: Int) : super(context, attributeSet, i)

    private val normalColor = Color.parseColor("#5C3317")

    /**
     * Stays 0, a fully transparent colour int, so BLANK text would be invisible even before it is
     * cleared.
     */
    private var blankColor = 0

    private val correctColor = Color.parseColor("#1B7F3B")

    private val wrongColor = Color.parseColor("#D93025")

    /**
     * Set when a pulse starts and cleared by its end listener, so calls made during a pulse are
     * ignored.
     */
    private var animating = false

    /**
     * Looked up by id on every access instead of being cached.
     */
    private val tv_idiom_word: StrokeTextView
        get() = findViewById(R.id.tv_idiom_word)

    var gridItem: GridItem? = null

    fun render() {
        tv_idiom_word.text = gridItem?.word
        when (gridItem?.state) {
            GridItem.ItemState.NORMAL -> {
                tv_idiom_word.setTextColor(normalColor)
                background = ResourcesCompat.getDrawable(resources, R.drawable.idiom_page_grid_item_bg_normal, null)
            }
            GridItem.ItemState.BLANK -> {
                tv_idiom_word.setTextColor(blankColor)
                tv_idiom_word.text = ""
                background = ResourcesCompat.getDrawable(resources, R.drawable.idiom_page_grid_item_bg_normal, null)
            }
            // The answered states show the player's answer instead of the word.
            GridItem.ItemState.ANSWERED_CORRECT -> {
                tv_idiom_word.setTextColor(correctColor)
                tv_idiom_word.text = gridItem?.answer
                background = ResourcesCompat.getDrawable(resources, R.drawable.idiom_page_grid_item_bg_correct, null)
            }
            GridItem.ItemState.ANSWERED_WRONG -> {
                tv_idiom_word.setTextColor(wrongColor)
                tv_idiom_word.text = gridItem?.answer
                background = ResourcesCompat.getDrawable(resources, R.drawable.idiom_page_grid_item_bg_incorrect, null)
            }
            GridItem.ItemState.IDIOM_CORRECT -> {
                tv_idiom_word.setTextColor(correctColor)
                background = ResourcesCompat.getDrawable(resources, R.drawable.idiom_page_grid_item_bg_correct, null)
            }
            else -> {
            }
        }
    }

    fun playScaleAnimation(delay: Long) {
        if (animating) {
            return
        }
        animating = true
        // Scales from 1 to 1.5 about the centre. CycleInterpolator(0.5f) traces half a sine, so
        // the size peaks at 1.5 at 150 ms and is back to 1 at 300 ms.
        val scaleAnimation = ScaleAnimation(1f, 1.5f, 1f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 300
        scaleAnimation.interpolator = CycleInterpolator(0.5f)
        // animating is already true during this delay, so the delay also blocks new pulses.
        scaleAnimation.startOffset = delay
        scaleAnimation.setAnimationListener(object: AnimationEndListener() {
            override fun onAnimationEnd(animation: Animation?) {
                animating = false
            }
        })
        startAnimation(scaleAnimation)
    }

    fun playShakeAnimation() {
        // Pivots at bottom centre. One sine cycle swings 0 to +7 to −7 to 0 degrees in 200 ms, and
        // repeatCount 2 plays it three times.
        val rotateAnimation = RotateAnimation(0f, 7f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 1f)
        rotateAnimation.duration = 200
        rotateAnimation.interpolator = CycleInterpolator(1f)
        rotateAnimation.repeatCount = 2
        startAnimation(rotateAnimation)
        // Called right away, not when the shake ends.
        ActionGuard.play()
    }
}
