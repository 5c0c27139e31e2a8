/*
 * Reads only the first object of the cached array; a missing object or key leaves the flag false,
 * and any value other than 1 means off.
 */
package com.alnoren.quizgame.config.abtest

import org.json.JSONArray

/** Sid 1161, the ad-load config: whether the second splash ad is on ("ab_enable": 1). */
class AdLoadConfigBean(timeout: Long, callback: ConfigBean.ConfigCallback?) : ConfigBean(timeout, callback) {

    private var abEnabled = false

    fun isAbEnabled() = abEnabled

    override fun getConfigKey() = "key_ab_config_ad_load"

    override fun parseConfig(jsonArray: JSONArray) {
        abEnabled = jsonArray.optJSONObject(0)?.optInt("ab_enable", 0) == 1
    }

    override fun resetToDefaults() {
        abEnabled = false
    }
}
