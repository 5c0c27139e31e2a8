/*
 * Reads install facts from PackageManager on every call and caches nothing. It gives the channel
 * from the CHANNEL meta-data entry, with organic as the fallback, whole days since first install,
 * and the version code of any package.
 */
package com.alnoren.quizgame.common.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import java.util.concurrent.TimeUnit

/** The install channel (manifest meta-data CHANNEL), install age and version code. */
object ChannelUtil {
    const val ORGANIC_CHANNEL = "organic"
    private const val META_CHANNEL = "CHANNEL"

    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // Missing meta-data, a missing key and a blank value all yield organic; reading with get()
        // and toString() also accepts a numeric entry.
        return info.metaData?.get(META_CHANNEL)?.toString()?.takeIf { it.isNotBlank() } ?: ORGANIC_CHANNEL
    }

    fun isFromOrganicChannel(context: Context): Boolean = getChannel(context) == ORGANIC_CHANNEL

    /** Whole days since the app was first installed. */
    fun getInstallDays(context: Context): Long {
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        // Whole days, rounded down: 30 hours since install gives 1. The result is clamped at 0
        // when the clock is set earlier than the install time.
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - installed).coerceAtLeast(0)
    }

    /** The version code of an installed package, -1 when it is not installed. */
    fun getVersionCode(context: Context, packageName: String): Int = try {
        // The long version code is narrowed to Int.
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(packageName, 0)).toInt()
    } catch (e: PackageManager.NameNotFoundException) {
        -1
    }
}
