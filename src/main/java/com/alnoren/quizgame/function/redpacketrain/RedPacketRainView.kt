/*
 * A FrameLayout that turns an adapter's page list into falling child views. start inflates one
 * child per page, has the adapter bind it and build its ObjectAnimator, then starts that animator
 * after the delay the adapter wrote into the holder's Motion. Every animator is kept, so pause,
 * resume and reset act on the whole round at once.
 */
package com.alnoren.quizgame.function.redpacketrain

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Path
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes

/** The rain: one child per page of the adapter, each falling on the animator the adapter makes for it. */
class RedPacketRainView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var adapter: BaseRedPacketAdapter<*>? = null
    private val animators = ArrayList<Animator>()

    fun setAdapter(adapter: BaseRedPacketAdapter<*>) {
        this.adapter = adapter
    }

    /** Drops the last round and lets every page fall after its start delay. */
    fun start() {
        val adapter = adapter ?: return
        // Cancels the earlier round first, so animators and children never pile up across calls.
        reset()
        for (position in 0 until (adapter.getPages()?.size ?: 0)) {
            // With attachToRoot false, layout params come from this parent but the view is only
            // added by the explicit addView below.
            val view = LayoutInflater.from(context).inflate(adapter.layoutId, this, false)
            // above the top edge until its animator moves it
            view.translationY = -height.toFloat()
            addView(view)
            val holder = RedPacketHolder(view, position)
            adapter.onBindViewHolder(this, holder)
            val animator = adapter.createAnimator(this, holder)
            // Read only after binding and createAnimator, since either may call
            // Motion.setStartDelay; if neither does, the delay is 0.
            animator.startDelay = holder.motion.delay
            animators.add(animator)
            animator.start()
        }
    }

    fun pause() = animators.forEach { it.pause() }

    fun resume() = animators.forEach { it.resume() }

    fun reset() {
        animators.forEach { it.cancel() }
        animators.clear()
        removeAllViews()
    }

    class RedPacketHolder(val view: View, val position: Int) {
        val motion = Motion()
    }

    /** Where and when a packet falls. */
    class Motion {
        var path: Path? = null
        /**
         * Being internal, code outside the module can only set this through setStartDelay.
         */
        internal var delay = 0L

        fun setStartDelay(delay: Long) {
            this.delay = delay
        }
    }

    abstract class BaseRedPacketAdapter<T>(@LayoutRes val layoutId: Int) {
        private var pages: List<T>? = null

        fun setPages(pages: List<T>) {
            this.pages = pages
        }

        fun getPages() = pages

        abstract fun onBindViewHolder(parent: ViewGroup, holder: RedPacketHolder)

        abstract fun createAnimator(parent: ViewGroup, holder: RedPacketHolder): ObjectAnimator
    }
}
