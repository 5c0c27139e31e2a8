/*
 * A touch blocker: the view swallows all touches while shown. The static showBlock and hideBlock
 * post a VisibilityEvent on the default EventBus, and every BlockView attached to a window
 * receives it, so one call toggles all of them. A view registers on attach and unregisters on
 * detach, so it misses any events sent while it is detached.
 */
package com.alnoren.quizgame.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 *
 * @DESC 屏蔽透传事件的空View
 *
 */
class BlockView : View {
    companion object {
        private var instance: WeakReference<BlockView>? = null

        fun showBlock() {
            EventBus.getDefault().post(VisibilityEvent(VisibilityEvent.VISIBLE))
        }

        fun hideBlock() {
            EventBus.getDefault().post(VisibilityEvent(VisibilityEvent.INVISIBLE))
        }
    }

    class VisibilityEvent(val state: Int) {
        companion object {
            const val INVISIBLE = 2
            const val VISIBLE = 1
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(
            context,
            attributeSet,
            defStyle
    )

    /**
     * Claiming every event without calling super keeps touches from reaching the views behind this
     * one.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
        instance = WeakReference(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
        // only clear the reference if it still points to this view
        instance?.let {
            if (it.get() == this) {
                instance = null
            }
        }
    }

    /**
     * Under EventBus's default mode this runs on the thread that posted the event. Any state other
     * than VISIBLE hides the view with GONE.
     */
    @Subscribe
    fun onBlockViewEvent(event: VisibilityEvent) {
        visibility = if (event.state == VisibilityEvent.VISIBLE) VISIBLE else GONE
    }
}
