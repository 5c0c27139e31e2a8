/*
 * Feeds raw step counter readings into StepHelper and checks how they add up, both in the LiveData
 * and in today's step record in AppDatabase. counter() sends one reading, waits through
 * stepWaitUntil until the LiveData holds a new object, and returns its step count. A reading above
 * the last one adds the difference; a lower one is taken as a restart and added whole.
 */
package com.alnoren.quizgame.function.step

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import com.alnoren.quizgame.common.util.ServerTime
import com.alnoren.quizgame.data.AppDatabase
import com.alnoren.quizgame.function.step.sensor.StepHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class StepSensorTest {

    @Test fun sensorReadingsAddUpInTodaysRow() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
        shadowOf(manager).addSensor(sensor)
        val steps = StepHelper.getStepLiveData()
        val earlier = steps.value // left by an earlier test: wait for this app's first row
        // Waits for a fresh non-null value rather than the one left behind.
        stepWaitUntil { steps.value != null && steps.value !== earlier }
        fun counter(value: Float): Long {
            val before = steps.value
            shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(value)).build())
            stepWaitUntil { steps.value != null && steps.value !== before }
            return steps.value!!.stepCount
        }

        val start = counter(1000f)
        // 1250 - 1000 adds 250.
        assertEquals(start + 250, counter(1250f))
        // after a restart the counter begins at 0 again: all of it is new
        assertEquals(start + 290, counter(40f))
        val today = ServerTime.helper.getStartOfDay(ServerTime.helper.getServerTimeMillis())
        // The query runs on Dispatchers.IO while runBlocking holds the test thread until it
        // returns.
        val row = runBlocking(Dispatchers.IO) { AppDatabase.database!!.stepRecordDao.getRecordToday(today) }
        // The stored row matches the LiveData: 250 + 40 = 290 over start.
        assertEquals(start + 290, row!!.stepCount)
    }
}

/** Runs the main looper until the condition holds (database work posts back from its thread). */
fun stepWaitUntil(condition: () -> Boolean) {
    // Runs at most 500 rounds of idle followed by a 10 ms sleep, about five seconds of sleeping,
    // before giving up with an AssertionError.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not met")
}
