/*
 * Plays a coin burst. launchCoins creates one Coin per bonus value at a start point and animates
 * each one outward to a random spot, then on to a target point, while onDraw paints the list on
 * every invalidate. Each arrival publishes that coin's bonus through animationStateData and
 * removes the coin. Once the list is empty, tryFinish runs the stored callback and hides the
 * layer. Touches pass through the layer except between launchCoins and the landing of the last
 * coin.
 */
package com.alnoren.quizgame.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.alnoren.quizgame.sound.ActionGuard
import quizgame.app.R
import java.util.Random
import kotlin.math.cos
import kotlin.math.sin

/**
 *
 * @DESC Coin漂浮动画
 *
 */
class CoinAnimationLayer : View {
    companion object {
        const val TYPE_COIN = 0
    }

    var showCoinToFloat: Boolean = false
    private var onFinished: (() -> Unit)? = null
    private val coinSize = resources.getDimensionPixelSize(R.dimen.sw_66dp)
    /**
     * Set to each landing coin's bonus, then reset to 0 once the batch ends.
     */
    val animationStateData = MutableLiveData<Float>(0f)
    private val random = Random()
    /**
     * Coins still in flight, drawn by onDraw and removed one by one as their animations end; an
     * empty list is what ends a batch.
     */
    private val coins = ArrayList<Coin>()
    /**
     * One drawable serves every coin, so onDraw sets its alpha again before each draw.
     */
    private val coinDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_money_small)!!

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(
            context,
            attributeSet
    )

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(
            context,
            attributeSet,
            defStyle
    )


    private var interactive = false

    init {
        coinDrawable.setBounds(0, 0, coinSize, coinSize)
    }

    /**
     * While not interactive, returning false leaves the touch unconsumed, so it goes to the views
     * underneath.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (interactive) {
            return super.dispatchTouchEvent(ev)
        }
        return false
    }

    /**
     * Each coin gets its own start delay of 30 to 600 ms in 30 ms steps, a direction from 20 to
     * 360 degrees in 20-degree steps, and a distance of sw_70dp plus up to sw_100dp. With an empty
     * bonusArray no coin is made and tryFinish never runs, so the callback is not called and the
     * layer stays visible and interactive. Calling again mid-flight replaces the callback, which
     * then fires only after the coins of both batches have landed.
     */
    fun launchCoins(coin1x: Int, coin1y: Int, coin2x: Int, coin2y: Int, bonusArray: FloatArray, callback: () -> Unit) {
        setInteractive(true)
        onFinished = callback

        ActionGuard.play()
        for (bonus in bonusArray) {
            val delay = 30 * (random.nextInt(20) + 1).toLong()
            val angle = 20 * (random.nextInt(18) + 1)
            val distance =
                    resources.getDimensionPixelSize(R.dimen.sw_70dp) + random.nextInt(
                            resources.getDimensionPixelSize(
                                    R.dimen.sw_100dp
                            )
                    )
            // Screen y grows downward, so an angle of 90 puts the first stop straight below the
            // start: a start of (100, 200) with a distance of 250 gives (100, 450).
            val end1x = (coin1x + distance * cos(Math.toRadians(angle.toDouble()))).toFloat()
            val end1y = (coin1y + distance * sin(Math.toRadians(angle.toDouble()))).toFloat()
            val coin1 = Coin(TYPE_COIN).apply {
                posX = coin1x.toFloat()
                posY = coin1y.toFloat()
            }
            this.coins.add(coin1)
            // First leg: a 400 ms linear move outward with a fade-in from transparent. The second
            // leg is only built once this one ends.
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 400
                addUpdateListener {
                    coin1.posX = coin1x + (end1x - coin1x) * animatedFraction
                    coin1.posY = coin1y + (end1y - coin1y) * animatedFraction
                    coin1.alpha = animatedFraction
                    invalidate()
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        invalidate()
                        coin1.posX = coin1x + (end1x - coin1x)
                        coin1.posY = coin1y + (end1y - coin1y)
                        coin1.alpha = 1f
                        val startX = coin1.posX
                        val startY = coin1.posY
                        ValueAnimator.ofFloat(0f, 1f).apply {
                            interpolator = DecelerateInterpolator()
                            duration = 700
                            addUpdateListener {
                                // startX equals end1x, so at fraction 1 the coin sits exactly on
                                // coin2x, coin2y.
                                coin1.posX = startX + (coin2x - end1x) * animatedFraction
                                coin1.posY = startY + (coin2y - end1y) * animatedFraction
                                invalidate()
                            }
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    invalidate()
                                    animationStateData.value = bonus
                                    coins.remove(coin1)
                                    tryFinish()
                                }
                            })
                            start()
                        }
                    }
                })
                startDelay = delay
                start()
            }
        }

    }

    private fun setInteractive(interactive: Boolean) {
        this.interactive = interactive
        visibility = View.VISIBLE
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        for (coin in coins) {
            if (!coin.visible) continue
            val drawable = when (coin.type) {
                TYPE_COIN -> coinDrawable
                else -> null
            }
            drawable?.let {
                canvas.save()
                // Shifts by half the coin size so that posX, posY mark the coin's centre.
                canvas.translate(
                        coin.posX - (if (coin.type == TYPE_COIN) coinSize else 0) / 2f,
                        coin.posY - (if (coin.type == TYPE_COIN) coinSize else 0) / 2f
                )
                (255 * coin.alpha).toInt().let { alpha ->
                    it.alpha = alpha
                }
                it.draw(canvas)
                canvas.restore()
            }
        }
    }

    private fun tryFinish() {
        if (coins.isEmpty()) {
            onFinished?.invoke()
            visibility = View.INVISIBLE
            interactive = false
            animationStateData.value = 0f
        }
    }

    inner class Coin(val type: Int) {
        var posX = 0f
        var posY = 0f
        val visible = true
        var alpha = 0f
    }
}
