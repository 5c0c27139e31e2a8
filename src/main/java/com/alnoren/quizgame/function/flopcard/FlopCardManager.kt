/*
 * Tracks the daily lucky-flop cards: how many flops remain, how many have been used, and which
 * card slots are turned over. Whenever the shared view model's commonActivity changes, the
 * remaining count is rebuilt from server statistics. Between those updates, flipCard lowers the
 * count locally and uploads the flop. Slot states and the last flop time are kept in preferences,
 * and getFlopState uses that time to drop states from an earlier day.
 */
package com.alnoren.quizgame.function.flopcard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.common.util.ServerTime
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.livedata.setLiveDataValue
import com.alnoren.quizgame.net.bean.CommonActivityStatisticResponseBean

object FlopCardManager {
    private val globalPropertyViewModel by lazy {
        AppViewModelProvider.getProvider()[GlobalPropertyViewModel::class.java]
    }

    var isAutoOpenFlop: Boolean
        get() = prefs.get("key_is_auto_open_flop", true)
        set(value) {
            prefs.put("key_is_auto_open_flop", value).apply()
        }
    var lastFlopTime: Long
        get() = prefs.get("key_last_flop_time", 0L)
        set(value) {
            prefs.put("key_last_flop_time", value).apply()
        }
    /**
     * Set from the server as total minus joinAmount. flipCard then lowers it by one per flop and
     * never takes it below zero.
     */
    val remainingFlops = MutableLiveData<Int>()

    var flipCount = 0

    /**
     * remainingFlops and flipCount are declared above this block, so they are already initialized
     * if observeForever delivers a current value at once. The observer is never removed.
     */
    init {
        globalPropertyViewModel.commonActivity.observeForever(FlopCardObserver)
    }

    /**
     * 记录一次翻牌，并扣减剩余翻牌次数
     */
    fun flipCard() {
        // getFlopState compares this time with server time to decide whether the saved slot states
        // still belong to today.
        lastFlopTime = ServerTime.helper.getServerTimeMillis()
        globalPropertyViewModel.uploadCommonActivity("key_lucky_flop", true)
        flipCount++
        val count = remainingFlops.value ?: 0
        remainingFlops.setLiveDataValue((count - 1).coerceAtLeast(0))
        Logger.debug("FlopCardManager", "点击翻牌，记录每日剩余翻牌次数${count - 1}}")
    }

    /**
     * 产生随机的翻牌次数
     * @return Int
     */
    fun getRandomFlopCount(): Int {
        val configByCrowd = globalPropertyViewModel.universalBonus.value?.luckyRedPacketConfigs?.getConfigByCrowd()
        val a = configByCrowd?.keyA?.toIntOrNull() ?: 1
        val b = configByCrowd?.keyB?.toIntOrNull() ?: 15
        // The range is inclusive and defaults to 1..15. If keyA is greater than keyB, the range is
        // empty and random() throws.
        return (a..b).random()
    }

    /**
     * 红包总次数
     * @return Int
     */
    private fun getRedPacketTotalCount(): Int {
        val configByCrowd = globalPropertyViewModel.universalBonus.value?.luckyRedPacketConfigs?.getConfigByCrowd()
        val total = configByCrowd?.keyC?.toIntOrNull() ?: 50
        Logger.debug("FlopCardManager", "红包总次数：$total")
        return total
    }

    private val prefs = PrefManager.getInstance()

    fun saveFlopState(value: List<Boolean>) {
        val json = Gson().toJson(value)
        prefs.put("key_flop_state", json).apply()
        Logger.debug("FlopCardManager", "保存翻牌状态：$json")
    }

    fun getFlopState(): List<Boolean> {
        // Nine unflipped slots. This is both the preference default and the value returned on a
        // new day.
        val defaultJson = "[false,false,false,false,false,false,false,false,false]"
        val json = prefs.get("key_flop_state", defaultJson)
        // 不是同一天则重置为默认翻牌状态
        return if (!ServerTime.helper.isSameDay(lastFlopTime, ServerTime.helper.getServerTimeMillis())) {
            Gson().fromJson<List<Boolean>>(defaultJson, DefaultFlopStateType().type)
        } else {
            Gson().fromJson<List<Boolean>>(json, SavedFlopStateType().type)
        }.also {
            Logger.debug("FlopCardManager", "读取翻牌状态：$it")
        }
    }

    private object FlopCardObserver : Observer<CommonActivityStatisticResponseBean.CommonDTO> {

        override fun onChanged(value: CommonActivityStatisticResponseBean.CommonDTO?) {
            syncFlopCountFromServer(value)
        }

        /**
         * Reads the view model's current commonActivity instead of the data argument. For example,
         * total 50 and a joinAmount of 12 give 38. With no matching entry, the full total remains.
         * When activityInfos is null, the count is 0.
         */
        private fun syncFlopCountFromServer(data: CommonActivityStatisticResponseBean.CommonDTO?) {
            val totalCount = FlopCardManager.getRedPacketTotalCount()
            FlopCardManager.globalPropertyViewModel.commonActivity.value?.activityInfos?.let {
                val info = it.firstOrNull { item -> item.activityType == "key_lucky_flop" }?.apply {
                    Logger.debug("FlopCardManager", "已翻牌次数 $joinAmount")
                }
                FlopCardManager.flipCount = info?.joinAmount ?: 0
                FlopCardManager.remainingFlops.value = totalCount - FlopCardManager.flipCount
            } ?: run {
                Logger.debug("FlopCardManager", "用户没拿到服务器返回数据")
                FlopCardManager.remainingFlops.value = 0
            }
        }
    }
}
