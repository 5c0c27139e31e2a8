/*
 * Tracks charging sessions and keeps per-day totals of charged minutes and completed charges,
 * persisted in PrefManager and published through LiveData for the UI. startMonitoring registers a
 * receiver for battery and power broadcasts, seeds the state from the sticky battery intent and
 * starts two main-thread Handler loops: a minute ticker that adds whole charged minutes while
 * charging, and a midnight task that clears the totals when the day changes. A charge counts in
 * two steps. updateBatteryState sets a finish flag once the level rises at least one point above
 * startPower, and commitChargeCount turns that flag into a count on unplug. Because setValue is
 * used, startMonitoring and the receiver must run on the main thread.
 */
package com.alnoren.quizgame.shop.charge

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.MutableLiveData

import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.common.util.ServerTime

import kotlin.LazyThreadSafetyMode

class BatteryMonitor {

    private val chargeCountLive = MutableLiveData<Int>()
    private val chargeMinuteLive = MutableLiveData<Int>()
    private val chargingLive = MutableLiveData<Boolean>()
    private val powerLevelLive = MutableLiveData<Int>(0)

    private val statusChargingLive = MutableLiveData<Boolean>()
    private val chargingStatus = MutableLiveData<Boolean>()

    private val temperatureLive = MutableLiveData<Int>()
    private val voltageLive = MutableLiveData<Float>()
    private val capacityLive = MutableLiveData<Int>()
    private val chargeCounterLive = MutableLiveData<Int>()
    private val healthLive = MutableLiveData<Int>()


    private val mainHandler = Handler(Looper.getMainLooper())
    private var charging = false
    /**
     * Server time in ms. The minute task moves it forward only by whole minutes, so it marks the
     * start of the minute that has not been counted yet.
     */
    private var chargeStartTime = 0L
    /**
     * Capacity percent at plug-in or at a day reset. It is the baseline for the one-point rise
     * that sets the finish flag.
     */
    private var startPower = 0
    private var lastPower = 0
    private var batteryReceived = false

    private val batteryManager: BatteryManager =
        QuizAppState.getContext().getSystemService(
            Context.BATTERY_SERVICE
        ) as BatteryManager

    private val context = QuizAppState.getContext()

    val chargeCountData
        get() = chargeCountLive
    val chargeMinuteData
        get() = chargeMinuteLive
    val chargingData
        get() = chargingLive
    val powerLevelData
        get() = powerLevelLive

    companion object {
        private const val TAG = "BatteryMgr"

        /**
         * Process-wide singleton created on first access, with synchronized initialisation.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BatteryMonitor()
        }
    }

    fun startMonitoring() {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_BATTERY_CHANGED)
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }

        // Because ACTION_BATTERY_CHANGED is sticky, the call returns the latest battery intent at
        // once, so the state can be seeded without waiting for a broadcast.
        val intent = context.registerReceiver(batteryReceiver, filter)!!

        val status = intent.getIntExtra(
            BatteryManager.EXTRA_STATUS,
            -1
        )
        val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL

        // This seeds the level from BatteryManager capacity. updateBatteryState below then
        // recomputes it from the intent's level and scale.
        powerLevelLive.postValue(readCapacity())
        charging = isCharging
        chargingLive.value = isCharging
        startPower = readCapacity()
        chargeStartTime = ServerTime.helper.getServerTimeMillis()
        Logger.info(
            TAG,
            "启动电量监听: 是否正在充电${charging} 开始时间$chargeStartTime 开始电量$startPower"
        )

        // The day reset runs before the stored totals are read, so a new day shows zeros rather
        // than yesterday's values.
        resetExpiredData()
        chargeCountLive.value=PrefManager.getInstance().get("key_today_charge_count", 0)
        chargeMinuteLive.value=PrefManager.getInstance().get("key_today_charge_minute", 0)

        // 初始处理第一次电量数据
        updateBatteryState(intent)

        // This runs one check right away. The task reposts itself only while charging, so if the
        // device is unplugged the loop ends after this run.
        mainHandler.postDelayed(minuteCheckTask, 0)
        scheduleMidnightCheck()
    }

    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            when (action) {
                Intent.ACTION_BATTERY_CHANGED -> {
                    batteryReceived = true
                    updateBatteryState(intent)
                }

                Intent.ACTION_POWER_CONNECTED -> {
                    Logger.info(TAG, "插入电源")
                    charging = true
                    chargingLive.value = true
                    chargeStartTime = ServerTime.helper.getServerTimeMillis()
                    startPower = readCapacity()
                    // The pending run is removed first, so reposting does not leave two minute
                    // loops running in parallel.
                    mainHandler.removeCallbacks(minuteCheckTask)
                    mainHandler.postDelayed(minuteCheckTask, 0)
                }

                Intent.ACTION_POWER_DISCONNECTED -> {
                    Logger.info(TAG, "拔出电源")
                    charging = false
                    chargingLive.value = false
                    // The flag is committed on unplug. The minute task sees charging as false on
                    // its next run and stops rescheduling.
                    commitChargeCount()
                }

                else -> {
                    updateBatteryState(intent)
                }

            }
        }
    }

    private val minuteCheckTask = object : Runnable {
        override fun run() {
            Logger.debug(TAG, "[每分钟检查] 每分钟刷新充电时间 是否在充电${charging}")
            if (charging) {
                resetExpiredData()
                Logger.debug(
                    TAG,
                    "当前时间和开始充电时间差值 ${(ServerTime.helper.getServerTimeMillis() - chargeStartTime) / 1000}秒"
                )
                // Minutes are counted only once at least 60 s have passed since chargeStartTime.
                if (ServerTime.helper.getServerTimeMillis() - chargeStartTime >= 60000) {
                    val addMinute =
                        ((ServerTime.helper.getServerTimeMillis() - chargeStartTime) / 60000).toInt()
                    // Example: with 150000 ms elapsed, addMinute is 2 and chargeStartTime moves
                    // forward 120000 ms. The spare 30 s carry into the next minute, and the repost
                    // below waits 60000 - 30000 + 10 = 30010 ms.
                    chargeStartTime = chargeStartTime + addMinute * 60000L
                    // The persisted total is used as the base, so minutes add onto what earlier
                    // sessions stored today.
                    val preMinute = PrefManager.getInstance().get("key_today_charge_minute", 0)
                    val newMinute = preMinute + addMinute
                    chargeMinuteLive.postValue(newMinute)

                    PrefManager.getInstance().put("key_today_charge_minute", newMinute)
                        .put(
                            "key_last_charge_record_time",
                            ServerTime.helper.getServerTimeMillis()
                        )
                        .apply()
                    mainHandler.postDelayed(
                        this, 60000 - (ServerTime.helper.getServerTimeMillis() - chargeStartTime) % 60000 + 10
                    )
                } else {
                    // When less than a minute has passed, the task waits until the minute boundary
                    // plus 10 ms. With 20000 ms elapsed, the delay is 40010 ms.
                    mainHandler.postDelayed(
                        this, 60000 - (ServerTime.helper.getServerTimeMillis() - chargeStartTime) + 10
                    )
                }
            }
        }
    }

    private val crossDayTask = object : Runnable {
        override fun run() {
            Logger.debug(TAG, "[跨天检查] 触发跨天检查")
            // The task clears stale totals first and then schedules the next midnight run, so it
            // repeats once per day.
            resetExpiredData()
            scheduleMidnightCheck()
        }
    }

    /**
     * A day counts as expired when the last record time is not on the same server day as now. Any
     * write to key_last_charge_record_time therefore keeps today's data alive.
     */
    private fun resetExpiredData() {
        val isSameDay = ServerTime.helper.isSameDay(
            ServerTime.helper.getServerTimeMillis(),
            PrefManager.getInstance().get("key_last_charge_record_time", 0L)
        )
        if (!isSameDay) {
            Logger.info(TAG, "隔天，数据过期，重置数据")
            PrefManager.getInstance()
                .put("key_is_finish_once_charge", false)
                .put("key_today_charge_count", 0)
                .put("key_today_charge_minute", 0)
                .put(
                    "key_last_charge_record_time",
                    ServerTime.helper.getServerTimeMillis()
                )
                .apply()
            // A session that crosses midnight restarts its baseline, so minutes and the finish
            // flag for the new day count only charging done after the reset.
            if (charging) {
                chargeStartTime = ServerTime.helper.getServerTimeMillis()
                startPower = readCapacity()
            }
            chargeCountLive.value=0
            chargeMinuteLive.value=0

        }
    }

    private fun scheduleMidnightCheck() {
        val now = ServerTime.helper.getServerTimeMillis()
        val startOfDay = ServerTime.helper.getStartOfDay(now)
        // The next day is taken to start exactly 24 h after startOfDay. At 22:00, this gives
        // 7200000 ms.
        val millisecondsUntilNextDay = startOfDay + 24 * 60 * 60 * 1000 - now

        // Any pending midnight task is removed first, so repeated calls keep a single scheduled
        // run.
        mainHandler.removeCallbacks(crossDayTask)
        // If the computed time is already up, the task runs after 10 ms. Otherwise it runs 1 ms
        // past the boundary, so resetExpiredData sees the new day.
        if (millisecondsUntilNextDay <= 0) {
            mainHandler.postDelayed(crossDayTask, 10)
        } else {
            mainHandler.postDelayed(crossDayTask, millisecondsUntilNextDay + 1)
        }
    }

    /**
     * The count goes up only if updateBatteryState set the finish flag during this session. The
     * flag is then cleared, so one plug-in cycle adds at most one. The current count is posted
     * even when nothing changed.
     */
    private fun commitChargeCount() {
        var chargeCount = PrefManager.getInstance().get("key_today_charge_count", 0)
        val isFinishOnceCharge = PrefManager.getInstance().get("key_is_finish_once_charge", false)
        if (isFinishOnceCharge) {
            chargeCount += 1
            PrefManager.getInstance().put("key_today_charge_count", chargeCount)
                .put(
                    "key_last_charge_record_time",
                    ServerTime.helper.getServerTimeMillis()
                )
                .put("key_is_finish_once_charge", false).apply()
        }
        chargeCountLive.postValue(chargeCount)
    }

    private fun readCapacity(): Int {
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }

    private fun updateBatteryState(intent: Intent) {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        val status = intent.getIntExtra(
            BatteryManager.EXTRA_STATUS,
            BatteryManager.BATTERY_STATUS_UNKNOWN
        )
        // EXTRA_VOLTAGE is in millivolts, so 3850 becomes 3.85 V.
        val voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000f
        val capacity = readCapacity()
        val chargeCounter =
            batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)
        val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
        val health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)
        healthLive.postValue(health)
        temperatureLive.postValue(temperature)
        voltageLive.postValue(voltage)
        // Unlike isCharging below, this is false when the status is FULL.
        statusChargingLive.postValue(status == BatteryManager.BATTERY_STATUS_CHARGING)
        chargeCounterLive.postValue(chargeCounter)
        capacityLive.postValue(capacity)
        val isCharging = BatteryManager.BATTERY_STATUS_CHARGING == status ||
                BatteryManager.BATTERY_STATUS_FULL == status
        if (chargingStatus.value != isCharging) {
            chargingStatus.postValue(isCharging)
        }
        //电量
        val newCurrPower = (level * 100f / scale).toInt()
        val powerLevel = powerLevelLive.value
        // A new value is posted only when the percent changes, and the previous value is kept in
        // lastPower.
        if (powerLevel == null || newCurrPower != powerLevelLive.value) {
            lastPower = powerLevelLive.value!!
            powerLevelLive.postValue(newCurrPower)
        }
        Logger.info(TAG, "Battery: newCurrPower $newCurrPower% | startChargePower $startPower")
        // Sets the flag once the level, while charging, is at least 1 point above startPower. The
        // count itself is added later, by commitChargeCount.
        if (charging && newCurrPower - startPower >= 1 && !PrefManager.getInstance().get(
                "key_is_finish_once_charge",
                false
            )
        ) {
            // The flag is set at most once per session, because the condition requires that it is
            // not already set.
            Logger.info(TAG, "充电电量比开始大于1%，记录完成一次充电次数(断电或者冷启动添加)")
            PrefManager.getInstance()
                .put("key_is_finish_once_charge", true)
                .put(
                    "key_last_charge_record_time",
                    ServerTime.helper.getServerTimeMillis()
                )
                .apply()
        }
    }
}
