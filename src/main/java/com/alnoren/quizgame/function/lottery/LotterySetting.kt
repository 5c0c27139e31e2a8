/*
 * Turns the global bonus configuration into weighted prize tables and draws one prize from them.
 * Initializing the object launches a main-thread coroutine that observes universalBonus forever.
 * Each non-null emission is parsed into LevelTaskType's shared config. drawItem reloads from the
 * LiveData's current value if the list is still empty. It then picks the cash-out or coin pool
 * with shouldRandomize, and drawRandomItem walks that pool, subtracting weights until it selects
 * an item.
 */
package com.alnoren.quizgame.function.lottery

import androidx.lifecycle.Observer
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.net.bean.UniversalBonusResponseBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * @Description: 抽奖结果配置获取类
 */
object LotterySetting {

    /**
     * rate is the item's weight within its own pool, and isCashOut decides which pool it belongs
     * to.
     */
    data class Item(var isCashOut: Boolean = false, var rate: Int = 0, var value: Float = 0f)
    /**
     * With totalRate 100, cashInRate 70 and cashOutRate 30, a draw from 1..100 above 70 picks
     * cash-out, a 30% chance. A cashInRate of 0 always picks cash-out.
     */
    data class SettingConfig(var totalRate: Int = 0,
                                 var cashInRate: Int = 0,
                                 var cashOutRate: Int = 0, var settingList: List<Item> = arrayListOf()){
        /**
         * 是否应该随机提现
         */
        fun shouldRandomize() = cashInRate == 0 || (cashOutRate != 0 &&  (1..totalRate).random() > cashInRate)
    }

    sealed class LotteryType(val typeName: String) {

        /**
         * Each type is an object, so this one mutable config is shared by every caller and
         * rewritten in place by updateConfig.
         */
        val config: SettingConfig = SettingConfig()

        object LevelTaskType: LotteryType("【等级任务抽奖配置】")
    }


    init {
    /* 监听全局属性的数据变化 */
        Logger.info("Lottery_setting","[初始化] 开始")
        // observeForever must be called on the main thread, so the registration is moved to
        // Dispatchers.Main.
        GlobalScope.launch(Dispatchers.Main) {
            observeConfig()
        }
        // launch does not wait, so this end message can be logged before the observer is
        // registered.
        Logger.info("Lottery_setting","[初始化] 结束")
    }

    fun prepare() = Unit

    /**
     * 抽取一个抽奖配置Item
     */
    fun drawItem(type: LotteryType) : Item?{
        val config = type.config
        // Covers draws made before the observer has delivered a value, by reading the LiveData's
        // current value directly.
        if(config.settingList.size == 0) refreshConfig()
        if(config.settingList.size == 0){
            Logger.error("Lottery_setting", "[配置] 获取${type.typeName}失败, 配置列表为空")
            return null
        }
        Logger.info("Lottery_setting", "[配置] 开始获取${type.typeName} ")

        val randomize = type.config.shouldRandomize()

        Logger.info("Lottery_setting", "[配置] 随机类型: ${if(randomize) "提现" else "现金"})")
        return drawRandomItem(type, randomize)
    }

    /**
     * 刷新抽奖配置
     */
    private fun refreshConfig(){
        val bonus = LotteryManager.globalPropertyViewModel.universalBonus.value
        if(bonus != null){
            Logger.info("Lottery_setting", "[更新] 从全局配置中更新抽奖配置")
            updateConfig(bonus)
        }else{
            Logger.error("Lottery_setting","[更新] 全局配置暂无抽奖配置")
        }
    }

    /**
     * The level-task config is customizeConfig (by crowd): keyA "totalRate,cashInRate,cashOutRate";
     * keyB the coin prizes and keyC the cash-out prizes, each "rate:value" pairs joined by commas.
     */
    private fun updateConfig(bonus: UniversalBonusResponseBean.BonusDTO) {
        val crowdConfig = bonus.customizeConfig?.getConfigByCrowd() ?: return
        val rates = crowdConfig.keyA?.split(",")?.mapNotNull { it.trim().toIntOrNull() }
        // Non-numeric parts are dropped before the size check. "100, 70, 30" gives 100, 70 and 30.
        // With fewer than three numbers, the method returns and the previous config is kept.
        if (rates == null || rates.size < 3) return
        // "50:0.5,50:1" yields two Items with weight 50. Entries with no colon or with an
        // unparsable number are skipped, and parts after the second are ignored.
        fun items(key: String?, isCashOut: Boolean) = key?.split(",").orEmpty().mapNotNull {
            val pair = it.split(":")
            val rate = pair[0].trim().toIntOrNull()
            val value = pair.getOrNull(1)?.trim()?.toFloatOrNull()
            if (rate == null || value == null) null else Item(isCashOut, rate, value)
        }
        LotteryType.LevelTaskType.config.apply {
            totalRate = rates[0]
            cashInRate = rates[1]
            cashOutRate = rates[2]
            // Both pools share one list, coin items first. drawRandomItem filters by isCashOut, so
            // only the order inside each pool affects the walk.
            settingList = items(crowdConfig.keyB, false) + items(crowdConfig.keyC, true)
        }
    }

    /**
     * 监听全局属性的配置改变信号
     */
    private fun observeConfig(){
        //当全局属性的值改变时通知本类进行改变
        LotteryManager.globalPropertyViewModel.universalBonus.observeForever(ConfigObserver)
    }

    private object ConfigObserver : Observer<UniversalBonusResponseBean.BonusDTO>{
        override fun onChanged(t: UniversalBonusResponseBean.BonusDTO?) {
            onConfigUpdated(t)
        }

        private fun onConfigUpdated(bonus: UniversalBonusResponseBean.BonusDTO?){
            if(bonus != null){
                Logger.info("Lottery_setting","[更新] 全局配置更新, 更新抽奖配置")
                updateConfig(bonus)
            }
        }
    }

    /**
     * 随机获取一个活动配置(概率)
     */
    private fun drawRandomItem(type: LotteryType, isCashOut: Boolean) : Item?{
        val config = type.config
        return config.settingList.let {
            // The cash-out branch is taken only for LevelTaskType; any other type falls through to
            // the coin pool.
            if(isCashOut && type is LotteryType.LevelTaskType){
                Logger.info("Lottery_setting","[配置] 开始获取随机提现配置")
                // With cashOutRate 30 and cash-out weights 10 then 20, draws 1..10 return the
                // first item and 11..30 the second. If the weights sum to less than cashOutRate, a
                // high draw returns null.
                val rate = (1..config.cashOutRate).random()
                Logger.info("Lottery_setting", "提现随机到的概率数是：$rate")
                var cIndex = rate
                for(i in it){
                    if(i.isCashOut){
                        cIndex -= i.rate
                        if(cIndex <= 0) return@let i
                    }
                }
                return@let null
            }else{
                Logger.info("Lottery_setting","[配置] 开始获取随机现金配置")
                // The same walk runs over the coin pool, bounded by cashInRate instead of
                // cashOutRate.
                val rate = (1..config.cashInRate).random()
                Logger.info("Lottery_setting", "金币随机到的概率数是：$rate")
                var cIndex = rate
                for(i in it){
                    if(!i.isCashOut){
                        cIndex -= i.rate
                        if(cIndex <= 0) return@let i
                    }
                }
                return@let null
            }
        }.also {
            // Logs the prize value, or null when no item was reached.
            Logger.info("Lottery_setting", "[配置] 返回随机${if(isCashOut) "提现" else "现金"}配置: ${it?.value}")
        }
    }

}
