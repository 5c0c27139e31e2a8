/*
 * Keeps the turntable's daily lottery state. TurntableData parses six comma-separated config
 * strings into counts, ranges, limits and probabilities, then either restores today's counters
 * from PrefManager or resets them for a new day. Its draw methods return random amounts from
 * inclusive ranges. consumeOneTime and applyAdReward change the counters and write them back at
 * once, so stored and in-memory values stay in step. The enclosing ViewModel holds two private
 * LiveData holders and a lazily fetched GlobalPropertyViewModel.
 */
package com.alnoren.quizgame.function.turntable

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.ServerTime
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.net.bean.ActivityInfo
import com.alnoren.quizgame.net.bean.Config

class TurntableViewModel : ViewModel() {
    private val turntableData = MutableLiveData<TurntableData>()
    private val activityInfo = MutableLiveData<ActivityInfo>()
    /**
     * Looked up through AppViewModelProvider on first access rather than at construction.
     */
    private val globalPropertyViewModel by lazy {
        AppViewModelProvider.getProvider().get(GlobalPropertyViewModel::class.java)
    }

    /**
     * All public counters have private setters, so they change only in init, consumeOneTime and
     * applyAdReward.
     */
    class TurntableData(private val config: Config) {
        var alreadyTimes = 0
            private set

        var remainingTimes = 10
            private set

        /**
         * Spins added per ad reward; always taken from config, never from stored prefs.
         */
        var addTimes = 5
            private set

        var rewardTimes = 5
            private set

        private var coinMin = 25
        private var coinMax = 25

        // Drawn on first use, after init has read keyB.
        val initialCoin by lazy { (coinMin + (coinMax - coinMin + 1) * Math.random()).toInt() }

        private var redPacketMin = 25
        private var redPacketMax = 25

        private var randomCoinMin = 25
        private var randomCoinMax = 25

        private val treasureCount = 4
        val treasureLightLimits = mutableListOf<Int>()

        private var redPacketProbability = 100
        var giftProbability = 0
            private set
        var coinProbability = 0
            private set

        /**
         * Each key is split on commas and read by position. A non-numeric part becomes 0, extra
         * parts are ignored, and missing parts keep the field's initial value, so keyA "8" sets
         * remainingTimes to 8 while addTimes and rewardTimes stay 5.
         */
        init {
            // 剩余免费次数,用于增加次数,增加次数,增加次数上限次数
            (config.keyA ?: "10,5,5").split(",").forEachIndexed {
                    index, s -> when(index) {
                        0 -> {
                            remainingTimes = s.toIntOrNull() ?: 0
                        }
                        1 -> {
                            addTimes = s.toIntOrNull() ?: 0
                        }
                        2 -> {
                            rewardTimes = s.toIntOrNull() ?: 0
                        }
                    }
            }

            // 金币数量,奖励金币数量
            (config.keyB ?: "25,25").split(",").forEachIndexed {
                index, s ->
                when(index) {
                    0 -> {
                        coinMin = s.toIntOrNull() ?: 0
                    }
                    1 -> {
                        coinMax = s.toIntOrNull() ?: 0
                    }
                }
            }

            // 红包数量范围
            (config.keyC ?: "25,25").split(",").forEachIndexed {
                    index, s ->
                when(index) {
                    0 -> {
                        redPacketMin = s.toIntOrNull() ?: 0
                    }
                    1 -> {
                        redPacketMax = s.toIntOrNull() ?: 0
                    }
                }
            }

            // 随机生成金币数量,奖励金币数量
            (config.keyD ?: "25,25").split(",").forEachIndexed {
                    index, s ->
                when(index) {
                    0 -> {
                        randomCoinMin = s.toIntOrNull() ?: 0
                    }
                    1 -> {
                        randomCoinMax = s.toIntOrNull() ?: 0
                    }
                }
            }

            // 宝箱亮起次数限制
            treasureLightLimits.clear()
            (config.keyE ?: "5,10,15,20").split(",").forEachIndexed { _, s ->
                treasureLightLimits.add(s.toIntOrNull() ?: 0)
            }
            // Sorted ascending after parsing, with bad entries as 0, so "15,5,x" yields [0, 5,
            // 15].
            treasureLightLimits.sort()

            // 转盘抽获得金币奖励,礼物奖励,红包奖励的概率
            (config.keyF ?: "0,0,100").split(",").forEachIndexed {
                    // Only the first three positions are read, as coin, gift and red packet
                    // probabilities in that order.
                    index, s ->
                when(index) {
                    0 -> {
                        coinProbability = s.toIntOrNull() ?: 0
                    }
                    1 -> {
                        giftProbability = s.toIntOrNull() ?: 0
                    }
                    2 -> {
                        redPacketProbability = s.toIntOrNull() ?: 0
                    }
                }
            }

            // 本地存储的内容
            var saveTimeMills = PrefManager.getInstance().get("key_turntable_lottery_save_time", 0L)
            // On the same day, stored remaining and ad-reward counts replace the config values
            // just parsed; otherwise the config values are written out as the new day's starting
            // point. The save time is written only here, so it marks the last reset, not the last
            // spin.
            if (ServerTime.helper.isSameDay(System.currentTimeMillis(), saveTimeMills)) {
                /** 同一天,读取保存的内容 */
                // 宝箱亮起的次数
                alreadyTimes = PrefManager.getInstance().get("key_turntable_lottery_already_times", 0)
                // 剩余抽奖次数
                remainingTimes = PrefManager.getInstance().get("key_turntable_lottery_remaining_times", 0)
                // 剩余广告增加抽奖次数
                rewardTimes = PrefManager.getInstance().get("key_turntable_lottery_ad_reward_times", 0)
            } else {
                /** 跨天,重置保存的内容 */
                val prefManager = PrefManager.getInstance()
                // 宝箱亮起的状态
                for (index in 1..treasureCount) {
                    // Clears the opened flags for treasures 1 to 4, matching treasureCount.
                    prefManager.put("key_turntable_lottery_treasure_opened_$index", false)
                }
                // 剩余抽奖次数
                prefManager.put("key_turntable_lottery_remaining_times", remainingTimes)
                    // 剩余广告增加抽奖次数
                    .put("key_turntable_lottery_ad_reward_times", rewardTimes)
                    // 宝箱亮起的次数
                    .put("key_turntable_lottery_already_times", 0)
                    // 保存时间
                    .put("key_turntable_lottery_save_time", System.currentTimeMillis())
                    .apply()
            }
        }

        /**
         * 获取红包的个数
         */
        fun drawRedPacket() : Int {
            // Picks a whole number from min to max inclusive: with 10 and 20, 10 + 11 * r lies in
            // [10, 21) and truncates to 10..20.
            return (redPacketMin.toDouble() + (redPacketMax - redPacketMin + 1) * Math.random()).toInt()
        }

        /**
         * 获取抽奖金币的个数
         */
        fun drawCoin() : Int {
            return (randomCoinMin.toDouble() + (randomCoinMax - randomCoinMin + 1) * Math.random()).toInt()
        }

        /**
         * 使用一次抽奖次数
         */
        fun consumeOneTime() {
            // Decrements whatever value is held, with no check against zero; both new counts are
            // persisted in one apply.
            remainingTimes--
            alreadyTimes++
            PrefManager.getInstance()
                .put("key_turntable_lottery_remaining_times", remainingTimes)
                .put("key_turntable_lottery_already_times", alreadyTimes)
                .apply()
        }

        /**
         * 获取广告奖励的次数
         */
        fun applyAdReward() {
            // Adds addTimes and uses up one ad reward, so remaining 0, addTimes 5 and rewardTimes
            // 5 become 5 and 4. rewardTimes is not checked against zero here.
            remainingTimes += addTimes
            rewardTimes--
            PrefManager.getInstance()
                .put("key_turntable_lottery_remaining_times", remainingTimes)
                .put("key_turntable_lottery_ad_reward_times", rewardTimes)
                .apply()
        }

        /**
         * Lists the parsed fields except the random coin range, initialCoin and treasureCount.
         */
        override fun toString(): String {
            return "TurntableData(alreadyTimes=$alreadyTimes, remainingTimes=$remainingTimes, addTimes=$addTimes, " +
                    "rewardTimes=$rewardTimes, coinMin=$coinMin, coinMax=$coinMax, redPacketMin=$redPacketMin, " +
                    "redPacketMax=$redPacketMax, treasureLightLimits=$treasureLightLimits, " +
                    "coinProbability=$coinProbability, gitProbability=$giftProbability, redPacketProbability=$redPacketProbability)"
        }
    }
}
