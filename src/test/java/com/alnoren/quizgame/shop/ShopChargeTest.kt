/*
 * Drives ShopActivity's charge tab through battery broadcasts and the looper clock. start() seeds
 * today's charge count, minutes, the finish-once flag and the last record time, then builds the
 * activity. power() sends a plug or unplug broadcast and drains the looper so receivers run. A
 * charge counts on unplug only if the battery level rose while plugged in, minutes accrue while
 * plugged in, and both totals go back to 0 at midnight.
 */
package com.alnoren.quizgame.shop

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.ServerTime
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class ShopChargeTest {

    private fun power(action: String) {
        // Sent on the application so any registered receiver gets it; the idle then delivers it.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(action))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun ShopActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun start(count: Int, minutes: Int, lastRecord: Long): ShopActivity {
        PrefManager.getInstance().put("key_today_charge_count", count).put("key_today_charge_minute", minutes)
            .put("key_is_finish_once_charge", false).put("key_last_charge_record_time", lastRecord)
        val activity = Robolectric.buildActivity(ShopActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun chargeTabShowsLevelChargingMinutesAndACompletedCharge() {
        val noon = shopNoon()
        shopBattery(15, BatteryManager.BATTERY_STATUS_CHARGING)
        // Two charges and 10 minutes already today, last recorded at noon.
        val activity = start(2, 10, noon)

        assertEquals("15%", activity.text(R.id.tv_battery_big))
        assertEquals("当前电量15%", activity.text(R.id.tv_battery_small))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_flash).visibility)
        // The completed-charge layer stays hidden until a charge completes.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.cl_charge).visibility)
        assertEquals("2", activity.text(R.id.tv_count))

        power(Intent.ACTION_POWER_CONNECTED)
        // Three minutes plugged in give 10 + 3 = 13.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * 60_000L + 100))
        assertEquals("13", activity.text(R.id.tv_duration))

        shopBattery(16, BatteryManager.BATTERY_STATUS_CHARGING)
        power(Intent.ACTION_POWER_DISCONNECTED)
        // The level rose from 15 to 16 while plugged in, so the unplug counts: 2 + 1 = 3.
        assertEquals("3", activity.text(R.id.tv_count))
        assertEquals("16%", activity.text(R.id.tv_battery_big))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.iv_flash).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cl_charge).visibility)

        // a battery update after the unplug, then a plug-in without a rise: no further charge
        shopBattery(16)
        power(Intent.ACTION_POWER_CONNECTED)
        power(Intent.ACTION_POWER_DISCONNECTED)
        assertEquals("3", activity.text(R.id.tv_count))
    }

    @Test
    fun totalsResetAtMidnightAndAChargeWithoutARiseIsNotCounted() {
        // Noon plus 12 hours minus a minute is one minute before midnight.
        val beforeMidnight = shopNoon() + 12 * 3600_000L - 60_000L
        ServerTime.helper.syncServerTime(beforeMidnight)
        shopBattery(50)
        val activity = start(4, 30, beforeMidnight)
        // An unplug comes first, so the next plug starts from a known state.
        power(Intent.ACTION_POWER_DISCONNECTED)
        val count = activity.text(R.id.tv_count)

        power(Intent.ACTION_POWER_CONNECTED)
        shopBattery(50, BatteryManager.BATTERY_STATUS_CHARGING)
        power(Intent.ACTION_POWER_DISCONNECTED)
        // The level stayed at 50 and no time passed, so this charge adds nothing.
        assertEquals(count, activity.text(R.id.tv_count))
        assertEquals("30", activity.text(R.id.tv_duration))

        // Two minutes of looper time carry the clock past midnight, and both totals reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertEquals("0", activity.text(R.id.tv_count))
        assertEquals("0", activity.text(R.id.tv_duration))
    }
}
