/*
 * Wraps one process-wide SharedPreferences file, built lazily with double-checked locking from the
 * app context. Each put opens its own editor, applies it at once and returns this, so chained puts
 * are separate writes. get and put dispatch on the runtime type of the value. BooleanPref lets a
 * class delegate a Boolean property to a key.
 */
package com.alnoren.quizgame.common.pref

import android.content.Context
import android.content.SharedPreferences
import com.alnoren.quizgame.common.QuizAppState
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The app's SharedPreferences. Each put writes through at once (callers chain puts and may end
 * with apply or commit, or with neither); get reads by the type of the default.
 */
class PrefManager private constructor(private val sp: SharedPreferences) {

    fun contains(key: String): Boolean = sp.contains(key)

    /**
     * The type comes from defValue: get(key, 0) reads an Int and get(key, 0L) reads a Long. If the
     * stored value has another type, SharedPreferences throws ClassCastException. A null default
     * falls into else and throws, so use getString for nullable strings.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, defValue: T): T = when (defValue) {
        is Boolean -> sp.getBoolean(key, defValue)
        is Int -> sp.getInt(key, defValue)
        is Long -> sp.getLong(key, defValue)
        is Float -> sp.getFloat(key, defValue)
        is String -> sp.getString(key, defValue)
        else -> throw IllegalArgumentException("unsupported pref type for $key")
    } as T

    fun put(key: String, value: Any?): PrefManager {
        val editor = sp.edit()
        when (value) {
            // null removes the key, so putString(key, null) deletes the entry.
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is String -> editor.putString(key, value)
            else -> throw IllegalArgumentException("unsupported pref type for $key")
        }
        // apply() updates the in-memory map at once and writes to disk later, so a get right after
        // this call already sees the value.
        editor.apply()
        return this
    }

    fun getBoolean(key: String, defValue: Boolean) = sp.getBoolean(key, defValue)
    fun getString(key: String, defValue: String?): String? = sp.getString(key, defValue)
    fun putBoolean(key: String, value: Boolean) = put(key, value)
    fun putInt(key: String, value: Int) = put(key, value)
    fun putLong(key: String, value: Long) = put(key, value)
    fun putString(key: String, value: String?) = put(key, value)

    /** Puts are written at once; kept for the callers that end a chain with it. */
    fun apply() {}

    /**
     * Always true, because every put has already been applied by the time this is called.
     */
    fun commit(): Boolean = true

    /** A Boolean property stored under [key]. */
    class BooleanPref(private val key: String, private val defValue: Boolean) :
        ReadWriteProperty<Any?, Boolean> {
        override fun getValue(thisRef: Any?, property: KProperty<*>) = getInstance().get(key, defValue)
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
            getInstance().put(key, value)
        }
    }

    companion object {
        private const val PREF_NAME = "quiz_game_pref"

        @Volatile
        private var sInstance: PrefManager? = null

        @JvmStatic
        fun getInstance(): PrefManager = sInstance ?: synchronized(this) {
            sInstance ?: PrefManager(QuizAppState.getContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)).also { sInstance = it }
        }
    }
}
