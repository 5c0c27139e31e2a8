/*
 * Keeps a clock anchored to server time. syncServerTime records the server value together with the
 * monotonic elapsedRealtime. getServerTimeMillis then adds the time elapsed since that sync, and
 * falls back to the device wall clock until a positive value has been synced. The first synced
 * value is also saved in preferences. The day helpers use the default time zone.
 */
package com.alnoren.quizgame.common.util

import android.os.SystemClock
import com.alnoren.quizgame.common.pref.PrefManager
import java.util.Calendar
import java.util.Date

object ServerTime {

    private var serverTimeMillis: Long = 0
    /**
     * elapsedRealtime is monotonic, so later readings are not thrown off by changes to the device
     * clock.
     */
    private var elapsedRealtimeBase: Long = 0

    class ServerTimeHelper {
        /**
         * 设置服务器时间
         *
         * @param serverTimeMillis 服务器当前时间
         */
        fun syncServerTime(serverTimeMillis: Long) {
            ServerTime.serverTimeMillis = serverTimeMillis
            // A non-positive value keeps the old base and makes getServerTimeMillis fall back to
            // the device clock.
            if (ServerTime.serverTimeMillis > 0) {
                elapsedRealtimeBase = SystemClock.elapsedRealtime()
            }

            // 保存首次获取的服务器时间
            val firstServerTime = PrefManager.getInstance().get("key_first_server_time", 0L)
            // Passing 0 leaves the key at 0, so a later sync still fills it.
            if (firstServerTime == 0L) {
                PrefManager.getInstance().put("key_first_server_time", serverTimeMillis).apply()
            }
        }

        /**
         * 获取当前时间，如果存在服务器时间，则优先使用
         *
         * @return 当前的时间
         */
        fun getServerTimeMillis(): Long =
            if (serverTimeMillis > 0) serverTimeMillis + SystemClock.elapsedRealtime() - elapsedRealtimeBase else System.currentTimeMillis()

        /**
         * 获取所在当天零点的时间
         */
        fun getStartOfDay(time: Long): Long {
            val calendar = Calendar.getInstance()
            calendar.setTimeInMillis(time)
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            return calendar.getTimeInMillis()
        }

        /**
         * 是否是同一天
         */
         fun isSameDay(time: Long, startOfDayTime: Long): Boolean {
            val d1 = Date(time)
            val d2 = Date(startOfDayTime)
            val c1 = Calendar.getInstance()
            c1.setTime(d1)
            val c2 = Calendar.getInstance()
            c2.setTime(d2)
            // Compares calendar dates in the default zone, so startOfDayTime may be any instant of
            // that day, not only midnight.
            return (c1[Calendar.YEAR] == c2[Calendar.YEAR]
                    && c1[Calendar.MONTH] == c2[Calendar.MONTH]
                    && c1[Calendar.DAY_OF_MONTH] == c2[Calendar.DAY_OF_MONTH])
        }
    }

    /**
     * This is the single shared instance; any helper would read and write the same object fields
     * anyway.
     */
    val helper = ServerTimeHelper()
}
