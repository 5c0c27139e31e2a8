/*
 * Runs 800 ms after a solved puzzle: it posts a Marker on the default EventBus, then hides the
 * block view.
 */
package com.alnoren.quizgame.function.idiom.view

import com.alnoren.quizgame.function.idiom.event.Marker
import com.alnoren.quizgame.view.BlockView
import org.greenrobot.eventbus.EventBus

internal object PostDelayedRefreshRunnable : Runnable {
    override fun run() {
        EventBus.getDefault().post(Marker())
        BlockView.hideBlock()
    }
}
