/*
 * A screen that grants coins when the accelerometer reports a strong shake or the button is
 * tapped, up to a daily cap kept in preferences. The sensor listener is registered only between
 * onResume and onPause. Each accepted shake records the use, refreshes the counter text and opens
 * an AddCoinDialog with a random amount. Days are counted from the server's start of day.
 */
package com.alnoren.quizgame.function.shake

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.widget.TextView
import com.alnoren.quizgame.BaseAppActivity
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.ServerTime
import com.alnoren.quizgame.dialog.AddCoinDialog
import com.alnoren.quizgame.livedata.showToastResource
import quizgame.app.R
import kotlin.random.Random

/** Shake the phone (or tap the button) for coins, a few times a day. */
class ShakeActivity : BaseAppActivity(), SensorEventListener {

    private lateinit var sensorManager: SensorManager
    private var coinDialog: AddCoinDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shake)
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        findViewById<TextView>(R.id.tv_shake_now).setOnClickListener { shake() }
        showTimes()
    }

    override fun onResume() {
        super.onResume()
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
    }

    override fun onPause() {
        super.onPause()
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        // Compares squared values so no square root is needed. The raw reading includes gravity of
        // about 9.8, so the device must be jerked hard enough for the total to pass 25.
        if (x * x + y * y + z * z > SHAKE_FORCE * SHAKE_FORCE) {
            shake()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private fun shake() {
        // one shake sends many readings: the first opens the coin dialog, the rest wait for it
        if (isFinishing || coinDialog?.isShowing == true) return
        if (getRemainingTimes() <= 0) {
            showToastResource(R.string.shake_no_times)
            return
        }
        // The day and the incremented count are written together. On the first shake of a new day,
        // usedToday returns 0, so 1 is stored rather than yesterday's count plus one.
        PrefManager.getInstance().put(KEY_DAY, today()).put(KEY_USED, usedToday() + 1)
        showTimes()
        // nextInt excludes its upper bound, so the reward is 10 to 50 coins.
        coinDialog = AddCoinDialog(this, getPageTag(), Random.nextInt(10, 51), 1).also { it.show() }
    }

    private fun showTimes() {
        findViewById<TextView>(R.id.tv_shake_times).text = getString(R.string.shake_remaining, getRemainingTimes())
    }

    companion object {
        private const val TIMES_PER_DAY = 5
        private const val SHAKE_FORCE = 25f
        private const val KEY_DAY = "key_shake_day"
        private const val KEY_USED = "key_shake_used"

        fun start(context: Context, entrance: String) {
            context.startActivity(Intent(context, ShakeActivity::class.java).putExtra("entrance", entrance))
        }

        /**
         * shake treats any result of 0 or less as no shakes left.
         */
        fun getRemainingTimes() = TIMES_PER_DAY - usedToday()

        /**
         * If the stored day differs from today's start, nothing counts as used. After the server
         * day changes, the count reads 0 until the next shake.
         */
        private fun usedToday() =
            if (PrefManager.getInstance().get(KEY_DAY, 0L) == today()) PrefManager.getInstance().get(KEY_USED, 0) else 0

        private fun today() = ServerTime.helper.getStartOfDay(ServerTime.helper.getServerTimeMillis())
    }
}
