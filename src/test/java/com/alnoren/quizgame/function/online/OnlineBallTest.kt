/*
 * Under status 0 the countdown text is visible, and setTime and getTime return the same value.
 * Switching to status 1 with a video hides the countdown with INVISIBLE, so it keeps its space in
 * the layout.
 */
package com.alnoren.quizgame.function.online

import android.view.View
import org.robolectric.RuntimeEnvironment
import com.alnoren.quizgame.function.online.view.OnlineBonusFloatBall
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class OnlineBallTest {
    @Test
    fun countsDownThenSwitchesToReceive() {
        val ball = OnlineBonusFloatBall(RuntimeEnvironment.getApplication())
        val count = ball.findViewById<View>(R.id.txt_count_down)
        ball.setStatus(0)
        ball.setTime("04:59")
        assertEquals("04:59", ball.getTime())
        assertEquals(View.VISIBLE, count.visibility)
        ball.setStatus(1, isVideo = true)
        assertEquals(1, ball.status)
        assertEquals(View.INVISIBLE, count.visibility)
    }
}
