/*
 * Keeps sid 1160's answer cached under key_ab_config_ad with an empty parse and reset, so fetch
 * can refresh it but no field changes.
 */
package com.alnoren.quizgame.config.bean

import com.alnoren.quizgame.config.abtest.ConfigBean
import org.json.JSONArray

/** Sid 1160, the ad config: cached; no screen reads a field of it. */
class AdConfigBean(timeout: Long, callback: ConfigBean.ConfigCallback?) : ConfigBean(timeout, callback) {

    override fun getConfigKey() = "key_ab_config_ad"

    override fun parseConfig(jsonArray: JSONArray) {}

    override fun resetToDefaults() {}
}
