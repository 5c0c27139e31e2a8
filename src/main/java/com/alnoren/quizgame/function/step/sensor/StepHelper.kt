/*
 * Turns the step counter's since-boot totals into per-day step counts. getStepLiveData registers
 * this object with the sensor and queues a record(0), so observers get today's row at once. Each
 * sensor event stores the new raw total in PrefManager and queues the increase over the previous
 * one. All database work runs in order on one executor thread, which posts the updated row to the
 * LiveData.
 */
package com.alnoren.quizgame.function.step.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.common.util.ServerTime
import com.alnoren.quizgame.data.AppDatabase
import com.alnoren.quizgame.function.step.model.StepChangeEvent
import java.util.concurrent.Executors

/**
 * Today's step count from the step-counter sensor. The sensor counts since boot, so each reading
 * adds its difference to the last one to today's row of the step table.
 */
object StepHelper : SensorEventListener {

    private const val TAG = "StepHelper"
    private const val KEY_LAST_COUNTER = "key_step_last_counter"

    private val stepData = MutableLiveData<StepChangeEvent>()
    private val dbThread = Executors.newSingleThreadExecutor()
    private var sensorManager: SensorManager? = null

    /** Registers with the sensor on first use (again if the sensor was missing before). */
    fun getStepLiveData(): LiveData<StepChangeEvent> {
        val manager = QuizAppState.getContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // When the sensor was missing, sensorManager stays null, so the next call looks again and
        // queues another record(0).
        if (manager !== sensorManager) {
            val sensor = manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
            if (sensor == null) {
                Logger.warn(TAG, "no step counter")
            } else {
                sensorManager = manager
                manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
            }
            dbThread.execute { record(0) }
        }
        return stepData
    }

    override fun onSensorChanged(event: SensorEvent) {
        val counter = event.values[0].toLong()
        val pref = PrefManager.getInstance()
        // -1 marks that no earlier reading is stored, so the first event only sets the baseline
        // and adds nothing.
        val last = pref.get(KEY_LAST_COUNTER, -1L)
        pref.put(KEY_LAST_COUNTER, counter)
        // a counter below the last one means the device restarted and counts from 0 again
        val delta = when {
            last < 0 -> 0L
            // E.g. last 5000 and counter 5120 add 120; after a restart, last 5000 and counter 30
            // add 30.
            counter >= last -> counter - last
            else -> counter
        }
        dbThread.execute { record(delta) }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private fun record(delta: Long) {
        // The database must be open before the first queued record runs, or the !! throws on the
        // executor thread.
        val dao = AppDatabase.database!!.stepRecordDao
        val today = ServerTime.helper.getStartOfDay(ServerTime.helper.getServerTimeMillis())
        // the generated DAO returns null when today has no row yet
        val stored: StepChangeEvent? = dao.getRecordToday(today)
        val row = stored ?: StepChangeEvent().apply { dateTime = today }
        // A row is written when today has none yet, so the day starts at the delta, or when steps
        // were added. A zero delta on an existing row writes nothing but still posts the row.
        if (stored == null || delta > 0) {
            row.stepCount += delta
            dao.insert(row)
        }
        // postValue is used because this runs on the executor thread, not the main thread.
        stepData.postValue(row)
    }
}
