/*
 * Gson-mapped Config list under a biz code, with crowd-based selection of one entry.
 */
package com.alnoren.quizgame.net.bean

import com.google.gson.annotations.SerializedName
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.abtest.CoinConfigBean

open class CustomizeConfig {
    @SerializedName("biz_code")
    var bizCode: Int? = null

    @SerializedName("configs")
    var configs: List<Config>? = null

    override fun toString(): String {
        return "CustomizeConfig(bizCode=$bizCode, configs=$configs)"
    }

    /**
     * 按人群 key 匹配配置，匹配不到时取第一个
     */
    fun getConfigByCrowd(): Config? {
        // 1171: coin config
        val coinConfig = ConfigManager.getInstance().getConfigBean(1171) as CoinConfigBean
        val crowdKey = coinConfig.getCoinRule()?.getCrowdKey()
        // E.g. entries [A(keyI=x), B(keyI=y)]: key y gives B; key z or no key falls back to A;
        // null or empty configs give null. With duplicate keyI values, the first match wins.
        var validConfig = crowdKey?.let {
            configs?.find { config ->
                it == config.keyI
            }
        }
        if (validConfig == null) {
            validConfig = configs?.getOrNull(0)
        }
        return validConfig
    }
}
