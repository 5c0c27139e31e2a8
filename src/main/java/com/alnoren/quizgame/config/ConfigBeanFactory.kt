/*
 * Maps a sid to a new ConfigBean on each call. Every bean is wired to a callback that, when its
 * cache expires, asks ConfigManager to request that sid again with the app context. All beans
 * share an eight-hour timeout. Unknown sids give null.
 */
package com.alnoren.quizgame.config

import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.config.abtest.AdLoadConfigBean
import com.alnoren.quizgame.config.abtest.CoinConfigBean
import com.alnoren.quizgame.config.abtest.ConfigBean
import com.alnoren.quizgame.config.abtest.FatTigerConfig
import com.alnoren.quizgame.config.abtest.NewUserConfig
import com.alnoren.quizgame.config.bean.AdConfigBean
import org.json.JSONArray

/** The bean of each sid the app requests; an expired one asks ConfigManager again. */
object ConfigBeanFactory {
    /**
     * 8 × 60 × 60 × 1000 = 28,800,000 ms, which is eight hours.
     */
    private const val TIMEOUT = 8 * 60 * 60 * 1000L

    fun forSid(sid: Int): ConfigBean? {
        val callback = object : ConfigBean.ConfigCallback {
            override fun onConfigExpired(configBean: ConfigBean) {
                ConfigManager.getInstance().requestConfig(QuizAppState.getContext(), sid)
            }
        }
        return when (sid) {
            // Each of the two sids gets its own cache key built from its number, for example
            // key_ab_config_931.
            931, 1177 -> UnreadConfigBean("key_ab_config_$sid", callback)
            1160 -> AdConfigBean(TIMEOUT, callback)
            1161 -> AdLoadConfigBean(TIMEOUT, callback)
            1171 -> CoinConfigBean(TIMEOUT, callback)
            1175 -> FatTigerConfig(TIMEOUT, callback)
            976 -> NewUserConfig(TIMEOUT, callback)
            else -> null
        }
    }

    /** A config the app requests but no screen reads: cached only. */
    private class UnreadConfigBean(private val key: String, callback: ConfigBean.ConfigCallback) :
        ConfigBean(TIMEOUT, callback) {
        override fun getConfigKey() = key
        /**
         * Parsing does nothing, so only the raw cached array, its version and its time are kept.
         */
        override fun parseConfig(jsonArray: JSONArray) {}
        override fun resetToDefaults() {}
    }
}
