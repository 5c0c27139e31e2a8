/*
 * Shared helpers for the shop tests. shopBattery sets the battery state, shopNoon pins the server
 * clock to midday, and shopWaitUntil polls until a result produced off the main thread shows up.
 * All three act on the Robolectric application and its main looper, so they belong on the test
 * thread.
 */
package com.alnoren.quizgame.shop

import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import com.alnoren.quizgame.common.util.ServerTime
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The device battery as the broadcasts and BatteryManager report it; sticky, as Android keeps it. */
fun shopBattery(level: Int, status: Int = BatteryManager.BATTERY_STATUS_DISCHARGING) {
    val context = RuntimeEnvironment.getApplication()
    // The level is set both as BatteryManager's capacity property and in a sticky
    // ACTION_BATTERY_CHANGED broadcast. Code reading either source, or registering a receiver
    // later, then sees the same value. A scale of 100 makes the level a percentage.
    shadowOf(context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
        .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level)
    @Suppress("DEPRECATION")
    context.sendStickyBroadcast(
        Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, level)
            .putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, status)
    )
    // Idling lets receivers that are already registered handle the broadcast before the caller
    // continues.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Server time at noon today, so minute steps in a test never cross midnight. */
fun shopNoon(): Long {
    val noon = ServerTime.helper.getStartOfDay(System.currentTimeMillis()) + 12 * 3600_000L
    ServerTime.helper.syncServerTime(noon)
    return noon
}

/** Runs the main looper until the condition holds (work started on other threads posts back). */
fun shopWaitUntil(condition: () -> Boolean) {
    // Runs at most 500 rounds of 10 ms, about 5 seconds. Each round first runs what other threads
    // have posted to the main looper and then checks the condition, and the test fails if the
    // condition never holds.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("condition not reached")
}
