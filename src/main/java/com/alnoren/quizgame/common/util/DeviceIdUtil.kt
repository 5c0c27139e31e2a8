/*
 * Builds a device identity from the Android id and, when that is empty, from a random id stored
 * once in its own preferences file. The result is cached in a volatile field for the rest of the
 * process. Locale and manufacturer checks are read fresh on each call.
 */
package com.alnoren.quizgame.common.util

import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.core.os.ConfigurationCompat
import java.util.UUID

/** Device identity: the Android id, a stored install id as fallback, the locale and the ROM family. */
object DeviceIdUtil {
    private const val PREFS = "device_id"
    private const val KEY_DEVICE_ID = "key_device_id"

    @Volatile
    private var deviceId: String? = null

    /** True once the device id has been read in this process. */
    fun isReady(): Boolean = deviceId != null

    /** The Android id, or an id made once per install and kept in preferences when there is none. */
    fun getDeviceId(context: Context): String {
        // Returns the cached id after the first call, so later calls return the same value even if
        // the Android id changes.
        deviceId?.let { return it }
        // An empty Android id (null is read as empty) selects the fallback: a stored id, or else a
        // new random UUID with its dashes removed (32 hex characters), saved with apply.
        val id = getAndroidId(context).ifEmpty {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            prefs.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().replace("-", "").also {
                prefs.edit().putString(KEY_DEVICE_ID, it).apply()
            }
        }
        deviceId = id
        return id
    }

    fun getAndroidId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** The current locale as language_COUNTRY, e.g. zh_CN. */
    fun getLocale(context: Context): String {
        val locale = ConfigurationCompat.getLocales(context.resources.configuration)[0]
        // A locale with no country yields just the language, for example en.
        return if (locale.country.isEmpty()) locale.language else "${locale.language}_${locale.country}"
    }

    /**
     * Checks only Build.MANUFACTURER, ignoring case; it does not inspect the ROM itself.
     */
    fun isMiui(): Boolean = isManufacturer("xiaomi")

    fun isOppo(): Boolean = isManufacturer("oppo")

    fun isVivo(): Boolean = isManufacturer("vivo")

    private fun isManufacturer(name: String) = Build.MANUFACTURER.equals(name, ignoreCase = true)
}
