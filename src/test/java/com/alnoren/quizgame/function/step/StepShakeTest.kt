/*
 * Drives ShakeActivity with a shadow accelerometer. A weak reading does nothing, five strong
 * shakes each open an AddCoinDialog and use one of the day's five tries, and a sixth only shows
 * the no-more-times toast. The stored use count is cleared first, so earlier runs don't use up
 * tries.
 */
package com.alnoren.quizgame.function.step

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.dialog.AddCoinDialog
import com.alnoren.quizgame.dialog.idle
import com.alnoren.quizgame.dialog.latestDialog
import com.alnoren.quizgame.function.shake.ShakeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class StepShakeTest {

    @Test fun aShakeOpensTheCoinDialogFiveTimesADay() {
        PrefManager.getInstance().put("key_shake_used", null)
        val controller = Robolectric.buildActivity(ShakeActivity::class.java)
        // The sensor manager comes from the activity before setup, so the accelerometer is added
        // before setup() runs the lifecycle.
        val manager = controller.get().application.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(manager).addSensor(sensor)
        val activity = controller.setup().get()
        // x carries the force while z stays near gravity at 9.8.
        fun shake(force: Float) = shadowOf(manager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(force, 0f, 9.8f)).build())

        // A force of 3 is too weak to count as a shake, so all 5 tries remain.
        shake(3f)
        assertEquals(5, ShakeActivity.getRemainingTimes())
        repeat(5) {
            shake(30f)
            shake(30f) // the same shake still going: the open dialog holds it back
            idle()
            val dialog = latestDialog()
            assertTrue(dialog is AddCoinDialog && dialog.isShowing)
            // Dismissing the dialog lets the next shake open a new one.
            dialog!!.dismiss()
        }
        // Five shakes have used all five tries.
        assertEquals(0, ShakeActivity.getRemainingTimes())
        shake(30f)
        assertEquals(activity.getString(R.string.shake_no_times), ShadowToast.getTextOfLatestToast())
    }
}
