/*
 * Caches a sid's config in PrefManager under three keys: the array under getConfigKey(), its
 * abtest_id under _version, and the store time under _time. fetch reparses only when the stored
 * time differs from the last one parsed, and may ask the callback for a refresh. fetchFrom writes
 * a new answer and clears the loading mark, so the next fetch reparses.
 */
package com.alnoren.quizgame.config.abtest

import com.alnoren.quizgame.common.pref.PrefManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * The AB config of one sid. fetchFrom caches the answer's "cfgs" array under getConfigKey();
 * fetch parses the cache (resetToDefaults while there is none) and, asked with fromNetwork, tells
 * the callback once the cache is older than timeout ms.
 */
abstract class ConfigBean(private val timeout: Long, private val callback: ConfigCallback?) {

    interface ConfigCallback {
        fun onConfigExpired(configBean: ConfigBean)
    }

    /** The abtest_id of the cached answer. */
    var configVersion = 0
        private set

    @Volatile
    private var loadingUntil = 0L
    /**
     * -1 never equals a stored time, and a missing time reads as 0, so the first fetch always
     * parses.
     */
    private var parsedTime = -1L

    abstract fun getConfigKey(): String

    abstract fun parseConfig(jsonArray: JSONArray)

    abstract fun resetToDefaults()

    /** While loading, fetch asks for no refresh (for at most timeout ms). */
    fun setLoading(loading: Boolean) {
        loadingUntil = if (loading) System.currentTimeMillis() + timeout else 0L
    }

    suspend fun fetch(fromNetwork: Boolean) {
        val pref = PrefManager.getInstance()
        val savedTime = pref.get(getConfigKey() + "_time", 0L)
        synchronized(this) {
            if (savedTime != parsedTime) {
                parsedTime = savedTime
                configVersion = pref.get(getConfigKey() + "_version", 0)
                val cached = pref.getString(getConfigKey(), null)
                resetToDefaults()
                if (cached != null) parseConfig(JSONArray(cached))
            }
        }
        val now = System.currentTimeMillis()
        // A key that was never cached has time 0, so the first networked fetch always asks.
        // Otherwise, with an eight-hour timeout, an answer stored nine hours ago asks once.
        // setLoading(true) then blocks repeat requests for another timeout, unless fetchFrom
        // clears it first.
        if (fromNetwork && now - savedTime > timeout && now >= loadingUntil) {
            setLoading(true)
            callback?.onConfigExpired(this)
        }
    }

    suspend fun fetchFrom(datas: JSONObject) {
        PrefManager.getInstance()
            .put(getConfigKey(), (datas.optJSONArray("cfgs") ?: JSONArray()).toString())
            .put(getConfigKey() + "_version", datas.optInt("abtest_id"))
            .put(getConfigKey() + "_time", System.currentTimeMillis())
        setLoading(false)
    }
}
