/*
 * Checks TurntableView's spin timing and resting angle by reading its private rotationAngle
 * through reflection, both after an animated spin and after setIndex.
 */
package com.alnoren.quizgame.function.turntable

import android.os.Looper
import android.os.SystemClock
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WheelViewTest {

    @Test
    fun spinCallsBackAfterFiveSecondsAndRestsOnTheSlot() {
        val view = TurntableView(RuntimeEnvironment.getApplication(), null)
        val start = SystemClock.uptimeMillis()
        var endedAfter = -1L
        // The callback records how long after start the spin ended.
        view.spinToIndex(2) { endedAfter = SystemClock.uptimeMillis() - start }
        // Six seconds of looper time run past the spin's end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue("ended after $endedAfter ms", endedAfter >= 5000)
        // After full turns the angle is 360 × n + 240, and the % 360 below leaves 240.
        val angle = TurntableView::class.java.getDeclaredField("rotationAngle").apply { isAccessible = true }.getFloat(view)
        // slot 2 rests at -2 * 60 degrees
        assertEquals(240f, angle % 360, 0.01f)
        // shown without a spin, slot 2 rests there too
        view.setIndex(2)
        val shown = TurntableView::class.java.getDeclaredField("rotationAngle").apply { isAccessible = true }.getFloat(view)
        // A negative -120 gives (-120 % 360 + 360) % 360 = 240, so either sign compares as 240.
        assertEquals(240f, (shown % 360 + 360) % 360, 0.01f)
    }
}
