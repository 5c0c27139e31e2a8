/*
 * Holds A/B-tested settings for the new-user gift, sign-in widgets, floating bubble, withdraw-page
 * ads, plugin download time and interstitial ads, filled from a JSON array of candidate configs.
 * parseConfig first picks one candidate by matching its keywords against the current campaign
 * through selectByKeyword. It then lets any candidate whose step_user_sort equals the crowd key
 * from the coin config bean override that choice. Both paths end in applyConfig, which writes
 * every field at once and falls back to resetToDefaults when given null. Other code reads the
 * values through public getters, while the setters stay private.
 */
package com.alnoren.quizgame.config.abtest

import android.util.Log
import com.alnoren.quizgame.common.abtest.AbTests
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.config.ConfigManager
import org.json.JSONArray
import org.json.JSONObject

class FatTigerConfig(timeout: Long, callback: ConfigBean.ConfigCallback?) : ConfigBean(timeout, callback) {

  companion object {
    private const val TAG = "FatTigerConfig"
    private const val KEY = "key_ab_config_fat_tiger"
  }

  /**
   * Set to true only when the config's jiguang value is 0, so an absent key leaves it false.
   */
  private var enableJiGuang: Boolean = false

  /** 新人礼的金币数. */
  var newGiftCoins: Long = 2888L
    private set

  /** 新人礼的广告类型. */
  var newGiftAdType: Int = 0
    private set

  /** 新人礼挂件是否劫持返回. */
  var newGiftHijackBack: Boolean = true
    private set

  /** 新人礼挂件是否自动展开. */
  var newGiftAutoOpen: Boolean = true
    private set

  /** 签到挂件是否劫持返回. */
  var signInHijackBack: Boolean = true
    private set

  /** 签到挂件是否自动展开. */
  var signInAutoOpen: Boolean = true
    private set

  /** 悬浮球的出现间隔. */
  private var bubbleInterval: Int = 300

  /** 悬浮球的出现间隔. */
  fun getBubbleInterval() = bubbleInterval
  /**
   * Caps the interval at 3600 with no lower bound: 5000 becomes 3600, while 0 or a negative value
   * passes through unchanged.
   */
  private fun setBubbleInterval(interval: Int) {
    bubbleInterval = interval.coerceAtMost(3600)
  }

  /** 提现页面广告观看次数. */
  var withdrawAdTimes: Int = 100
    private set

  /** 插件下载的时间(毫秒). */
  private var plugDownloadMs: Long = 7200000L

  /** 视频后插屏. */
  var interstitialAfterVideo: Boolean = true
    private set

  /** 签到后插屏. */
  var interstitialSignIn: Boolean = true
    private set

  /** 首页插屏. */
  var interstitialHomepage: Boolean = true
    private set

  /** 分层逻辑. */
  private var stepUserSort: String = ""

  private fun getCampaign(): String {
    val campaign = AbTests.AbSwitch.campaign
    Logger.info(TAG, "campaign = $campaign")
    return campaign
  }

  override fun getConfigKey(): String {
    return KEY
  }

  override fun resetToDefaults() {
    // 开关
    enableJiGuang = false
    // 新人礼
    newGiftCoins = 2888L
    newGiftAdType = 0
    newGiftHijackBack = true
    newGiftAutoOpen = true
    // 签到
    signInHijackBack = true
    signInAutoOpen = true
    // 悬浮球
    setBubbleInterval(300)
    // 提现页面广告观看次数
    withdrawAdTimes = 100
    // 插件下载
    plugDownloadMs = 7200 * 1000L
    // 插屏广告
    interstitialAfterVideo = true
    interstitialSignIn = true
    interstitialHomepage = true
  }

  override fun parseConfig(jsonArray: JSONArray) {
    // 获取金币配置中的关键字
    val coinConfigBean = ConfigManager.getInstance().getConfigBean(1171) as CoinConfigBean
    // May be null, and then no step_user_sort entry can match in the loop below.
    val newFansKeyword = coinConfigBean.getCoinRule()?.getCrowdKey()

    // 按照关键字匹配
    run {
      // Candidates are sorted by cfg_id, highest first, with a missing id counting as 0, and then
      // keyed by keywords in a LinkedHashMap. With duplicate keywords the map keeps the slot of
      // the highest id but holds the object of the lowest, because later puts overwrite the value.
      // For example, ids 5 and 3 both keyed "a" leave id 3's object in first place.
      val tripleList = mutableListOf<Triple<Int, String, JSONObject>>()
      val cfgMap = LinkedHashMap<String, JSONObject>()
      for (i in 0 until jsonArray.length()) {
        val globalConfig = jsonArray.optJSONObject(i) ?: continue
        val id = globalConfig.optInt("cfg_id", 0)
        val keyWords = globalConfig.optString("keywords")
        tripleList.add(Triple(id, keyWords, globalConfig))
      }
      if (tripleList.isNotEmpty()) {
        if (tripleList.size > 1) {
          tripleList.sortWith(compareByDescending { it.first })
        }
        for (triple in tripleList) {
          cfgMap[triple.second] = triple.third
        }
        selectByKeyword(cfgMap)
      }
    }

    // 寻找step_user_sort配置
    for (i in 0 until jsonArray.length()) {
      // Runs after keyword selection, so a matching step_user_sort entry overrides it. If several
      // match, the last one in array order wins, and stepUserSort ends at the last value seen even
      // when nothing matches.
      val globalConfig = jsonArray.optJSONObject(i) ?: continue
      for (itemKey in globalConfig.keys()) {
        when (itemKey) {
          "step_user_sort" -> {

            stepUserSort = globalConfig.optString(itemKey)
            // 检查stepUserSort是否匹配
            if (stepUserSort == newFansKeyword) {
              Log.d(TAG, "readConfig:用户分层逻辑 匹配到的配置：${jsonArray.optJSONObject(i)}")
              applyConfig(jsonArray.optJSONObject(i))
            }

          }
          else -> {
            // ignore
          }
        }

      }
    }
  }

  /**
   * Walks the keys in map order and applies the first hit. An empty keyword hits only when the
   * campaign is empty too, and any other keyword hits when the campaign contains it, ignoring
   * case, so campaign ABC_sale matches keyword SALE. With no hit the empty-keyword entry is
   * applied if present; otherwise every field keeps its current value.
   */
  private fun selectByKeyword(map: LinkedHashMap<String, JSONObject>) {
    val campaign = getCampaign()
    for (keyword in map.keys) {
      if (keyword == "") {
        // 兜底的关键字
        if (campaign == "") {
          applyConfig(map[keyword])
          return
        }
      } else {
        if (campaign.contains(keyword, true)) {
          applyConfig(map[keyword])
          return
        }
      }
    }
    // 没有匹配
    map[""]?.run {
      applyConfig(this)
    }
  }

  /**
   * Writes every setting from one candidate, and null resets the defaults instead. plug_download
   * arrives in minutes, so its default of 120 becomes 7,200,000 ms, the same value resetToDefaults
   * uses.
   */
  private fun applyConfig(config: JSONObject?) {
    Logger.info(TAG, "加载关键字[${getCampaign()}]的配置")
    if (config == null) {
      // 恢复默认配置
      Logger.error(TAG, "加载失败, 配置数据位空, 还原为默认配置")
      resetToDefaults()
      return
    }
    // 配置开关
    enableJiGuang = config.optInt("jiguang", 1) == 0
    // 新人礼
    newGiftCoins = config.optLong("newgift_coins", 2888L)
    newGiftAdType = config.optInt("newgift_adtype", 0)
    // These flags read 0 as true, so an absent key turns them on; jiguang is also read as 0 but
    // defaults to 1, so it stays off.
    newGiftHijackBack = config.optInt("newgift_hijackback", 0) == 0
    newGiftAutoOpen = config.optInt("newgift_autoopen", 0) == 0
    // 签到
    signInHijackBack = config.optInt("signin_hijackback", 0) == 0
    signInAutoOpen = config.optInt("signin_autoopen", 0) == 0
    // 悬浮球
    setBubbleInterval(config.optInt("bubble_interval", 300))
    // 提现页面广告观看次数
    withdrawAdTimes = config.optInt("withdrawal_ad_times", 100)
    // 插件下载
    plugDownloadMs = config.optInt("plug_download", 120) * 60 * 1000L
    // 插屏广告
    interstitialAfterVideo = config.optInt("interstitial_aftervideo", 1) == 1
    // The interstitial flags instead read 1 as true, so they default to on.
    interstitialSignIn = config.optInt("interstitial_signin", 1) == 1
    interstitialHomepage = config.optInt("interstitial_homepage", 1) == 1
    // stepUserSort配置
    stepUserSort = config.optString("step_user_sort")

    // 输出log
    Logger.debug(TAG, "原始配置:")
    Logger.debug(TAG, "- $config")
    Logger.debug(TAG, "解析配置")
    Logger.debug(TAG, "- enableJiGuang      : $enableJiGuang")
    Logger.debug(TAG, "- newGiftCoins       : $newGiftCoins")
    Logger.debug(TAG, "- newGiftAdType      : $newGiftAdType")
    Logger.debug(TAG, "- newGiftHijackBack  : $newGiftHijackBack")
    Logger.debug(TAG, "- newGiftAutoOpen    : $newGiftAutoOpen")
    Logger.debug(TAG, "- signInHijackBack   : $signInHijackBack")
    Logger.debug(TAG, "- signInAutoOpen     : $signInAutoOpen")
    Logger.debug(TAG, "- bubbleInterval     : $bubbleInterval")
    Logger.debug(TAG, "- withdrawAdTimes    : $withdrawAdTimes")
    Logger.debug(TAG, "- stepUserSort       : $stepUserSort")
  }
}
