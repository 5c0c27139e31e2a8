/*
 * Shows one card as two stacked images and flips it once per face-down state. A tap calls flip(),
 * which, when allowed, runs an out animation on the front image and an in animation on the back
 * image together, and reports to the FlipCallback with the card's index. Clicks are disabled from
 * the out animation's start until the in animation ends. setFlopState sets the shown side
 * directly, without animation, and is how the parent restores or resets cards.
 */
package com.alnoren.quizgame.function.flopcard

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import quizgame.app.R

class FlopItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var frontImage: ImageView
    private lateinit var backImage: ImageView
    private lateinit var clickArea: FrameLayout

    private lateinit var mRightOutSet: AnimatorSet
    private lateinit var mLeftInSet: AnimatorSet

    private var isFlipped = false
    private var callback: FlipCallback? = null
    private var position = 0

    /**
     * FlopView clears this while another card animates or the shake sequence runs; only flip()
     * checks it.
     */
    private var canFlop = true

    fun setCanFlop(canFlop: Boolean) {
        this.canFlop = canFlop
    }

    fun isFlipped() = isFlipped

    init {
        LayoutInflater.from(context).inflate(R.layout.flop_item_view, this, true)

        clickArea = findViewById(R.id.cl_flop)
        backImage = findViewById(R.id.iv_card_back)
        frontImage = findViewById(R.id.iv_card_front)

        clickArea.setOnClickListener { flip() }

        setupAnimators()
        setupCameraDistance()
    }

    private fun setupAnimators() {
        // 从XML加载动画
        mRightOutSet = AnimatorInflater.loadAnimator(context, R.animator.anim_flop_out) as AnimatorSet
        mLeftInSet = AnimatorInflater.loadAnimator(context, R.animator.anim_flop_in) as AnimatorSet

        // 动画监听器
        mRightOutSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // This blocks repeat taps until the in animation's end listener makes the area
                // clickable again.
                clickArea.isClickable = false
                callback?.onFlipStart()
            }
        })

        mLeftInSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                clickArea.isClickable = true
                callback?.onFlipEnd(position)
            }
        })
    }

    private fun setupCameraDistance() {
        // 设置相机距离以获得更好的3D效果
        val cameraDistance = 8000 * resources.displayMetrics.density
        // For example, at density 2 the distance is 8000 × 2 = 16000, doubled to 32000, and a
        // larger camera distance gives less perspective distortion during the rotation.
        frontImage.cameraDistance = 2 * cameraDistance
        backImage.cameraDistance = 2 * cameraDistance
    }

    fun flip() {
        if (!canFlop) return
        // Flipping is one-way: a flipped card ignores taps until setFlopState(false) resets it.
        if (!isFlipped) {
            callback?.onFlip(position)

            // 正确关联动画对象和视图
            mRightOutSet.setTarget(frontImage)
            mLeftInSet.setTarget(backImage)

            mRightOutSet.start()
            mLeftInSet.start()

            // This is set as soon as the animations start, so FlopView's filter in onFlipEnd
            // already treats this card as flipped.
            isFlipped = true
        }
    }

    fun setCallback(callback: FlipCallback, position: Int) {
        this.callback = callback
        this.position = position
    }

    fun setFlopState(isFlipped: Boolean) {
        if (isFlipped) {
            this.isFlipped = true
            backImage.alpha = 1f
            frontImage.alpha = 0f
        } else {
            this.isFlipped = false
            backImage.alpha = 0f
            frontImage.alpha = 1f
            // Besides alpha, the front image's scale and rotationY are reset, so any transform
            // left on it by an earlier flip is cleared.
            frontImage.scaleX = 1f
            frontImage.scaleY = 1f
            frontImage.rotationY = 0f
        }
    }
}
