/*
 * A floating, draggable ball that shows a looping Lottie animation and a countdown label for the
 * online bonus. Callers drive it through setStatus, which swaps the animation and the label's
 * visibility, and through setTime and getTime, which write and read the label. The layout is
 * inflated once in init, and every later lookup finds child views by id inside it. Detaching from
 * the window cancels the animation.
 */
package com.alnoren.quizgame.function.online.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.alnoren.quizgame.common.util.DeviceIdUtil
import com.alnoren.quizgame.common.util.ScreenUtils
import com.alnoren.quizgame.function.floatwindow.FloatWindowManager
import com.alnoren.quizgame.function.floatwindow.view.FloatDraggableView
import com.alnoren.quizgame.view.StrokeTextView
import quizgame.app.R

class OnlineBonusFloatBall : FloatDraggableView {

    companion object

    /**
     * Starts at -1, which matches neither handled case, so the first setStatus call with 0 or 1
     * always applies its animation.
     */
    var status = -1
        private set

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs for each of the three constructors and inflates the layout into this view, so the
     * findViewById calls below search its children.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.online_bonus_float_ball, this)
    }

    override fun getStartXKey(): String {
        return "key_online_bonus_float_ball_start_x"
    }

    override fun getStartYKey(): String {
        return "key_online_bonus_float_ball_start_y"
    }

    /**
     * Default vertical position is half the screen height, so a 2400 px tall screen gives 1200.
     */
    override fun getDefaultY(): Int {
        return ScreenUtils.getScreenHeight() / 2
    }

    fun setStatus(status: Int, isVideo: Boolean? = null) {
        // Repeating the current status does nothing, so a new isVideo value is ignored while
        // status stays 1. Values other than 0 and 1 are stored but change no view.
        if (this.status == status) {
            return
        }
        this.status = status
        when (status) {
            0 -> {
                findViewById<LottieAnimationView>(R.id.imageView)?.apply {
                    setAnimation(R.raw.float_window_cool_down)
                    // A repeat count of -1 loops the animation without end, until another
                    // setAnimation or the cancel in onDetachedFromWindow.
                    repeatCount = -1
                    playAnimation()
                }
                val strokeTextView = findViewById<StrokeTextView>(R.id.txt_count_down)
                strokeTextView.visibility = View.VISIBLE
            }
            1 -> {
                findViewById<LottieAnimationView>(R.id.imageView)?.apply {
                    // On these ROMs the plain animation is used while the float window check fails
                    if ((DeviceIdUtil.isMiui() || DeviceIdUtil.isOppo() || DeviceIdUtil.isVivo()) &&
                        !FloatWindowManager.hasPermission(context)) {

                        setAnimation(R.raw.float_window_receive)
                    } else {
                        // isVideo == true selects float_window_video_receive. False or null selects
                        // float_window_receive.
                        if (isVideo == true) {
                            setAnimation(R.raw.float_window_video_receive)
                        } else {
                            setAnimation(R.raw.float_window_receive)
                        }
                    }
                    repeatCount = -1
                    playAnimation()
                }
                val strokeTextView = findViewById<StrokeTextView>(R.id.txt_count_down)
                // INVISIBLE rather than GONE keeps the label's space in the layout while hiding
                // it.
                strokeTextView.visibility = View.INVISIBLE
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        findViewById<LottieAnimationView>(R.id.imageView).cancelAnimation()
    }

    fun setTime(time: String) {
        val strokeTextView = findViewById<StrokeTextView>(R.id.txt_count_down)
        // Shows the label whatever the status, so calling this in status 1 reveals the text that
        // setStatus(1) hid.
        strokeTextView.visibility = View.VISIBLE
        strokeTextView.text = time
    }

    fun getTime(): String {
        val strokeTextView = findViewById<StrokeTextView>(R.id.txt_count_down)
        return strokeTextView.text.toString()
    }
}
