/*
 * Parses the first object of the cached array into a crowd rule, coin value, coin rate and
 * recharge item, each falling back to the defaults that resetToDefaults also restores. Every
 * amount is derived through getCoinAmount, which multiplies by the configured rate and rounds. For
 * example, coin 33 at rate 1.5 and coin_rate 1 is 49.5, which rounds to 50.
 */
package com.alnoren.quizgame.config.abtest

import org.json.JSONArray
import kotlin.math.roundToInt

/** Sid 1171, the coin config: the user's crowd key, coin value and rate, the recharge item. */
class CoinConfigBean(timeout: Long, callback: ConfigBean.ConfigCallback?) : ConfigBean(timeout, callback) {

    class CoinRule(private val crowdKey: String) {
        fun getCrowdKey() = crowdKey
    }

    class Item(private val name: String) {
        fun getName() = name
    }

    private var coinRule: CoinRule? = null
    /**
     * The base for coinFor. For example, coinFor(0.5f, 2f) with coin value 100 and coin_rate 1.2
     * clamps the ad multiplier up to 1, giving 100 × 2 × 1 × 1.2 = 240.
     */
    private var coinValue = 100
    private var coinRate = 1f
    private var rechargeItem: Item? = null

    fun getCoinRule() = coinRule

    fun getCoinValue() = coinValue

    fun getRechargeItem() = rechargeItem

    /** coin × rate × the configured coin_rate, rounded. */
    fun getCoinAmount(rate: Float, coin: Int): Int = (coin * rate * coinRate).roundToInt()

    /** A meal pack's coins: the coin value × the pack's [multiplier] × the ad's (1 without an ad). */
    fun coinFor(adMultiplier: Float, multiplier: Float): Int = getCoinAmount(multiplier * adMultiplier.coerceAtLeast(1f), coinValue)

    override fun getConfigKey() = "key_ab_config_coin"

    override fun parseConfig(jsonArray: JSONArray) {
        // With no first object, the fields keep the values from resetToDefaults, which fetch calls
        // before parseConfig.
        val cfg = jsonArray.optJSONObject(0) ?: return
        // An empty or missing crowd_key leaves no rule, so getCoinRule() returns null.
        coinRule = cfg.optString("crowd_key").takeIf { it.isNotEmpty() }?.let { CoinRule(it) }
        coinValue = cfg.optInt("coin_value", 100)
        // optDouble falls back to 1.0 when coin_rate is missing or not a number.
        coinRate = cfg.optDouble("coin_rate", 1.0).toFloat()
        rechargeItem = cfg.optString("recharge_item").takeIf { it.isNotEmpty() }?.let { Item(it) }
    }

    override fun resetToDefaults() {
        coinRule = null
        coinValue = 100
        coinRate = 1f
        rechargeItem = null
    }
}
