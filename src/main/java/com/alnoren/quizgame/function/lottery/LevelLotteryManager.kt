/*
 * Keeps two in-memory queues of level-up lottery tickets loaded from the database: one filtered by
 * isCashValid and one filtered by isWithdrawActive. Loading starts when the object is first
 * accessed, and each stored record is placed in one list by its flags or written back through
 * update. Consuming or expiring a ticket launches a database write on the shared dispatcher, edits
 * the lists at once without waiting for it, then calls rebuildLists, which prunes, sorts by time
 * and posts both lists. The timers pull their next ticket through the two supplier functions.
 */
package com.alnoren.quizgame.function.lottery

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.alnoren.quizgame.common.util.Logger
import com.alnoren.quizgame.data.AppDatabase
import com.alnoren.quizgame.utils.TimedRefreshLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 升级抽奖机会管理器
 */
object LevelLotteryManager {
    /**
     * Uses !!, so the database must already be built when this object is first accessed, or
     * initialization throws.
     */
    private val lotteryDao = AppDatabase.database!!.lotteryLevelDao
    private val cashList = mutableListOf<LotteryTicket>()
    val cashLiveData = MutableLiveData<List<LotteryTicket>>()
    private val luckDrawList = mutableListOf<LotteryTicket>()
    private val luckDrawLiveData = MutableLiveData<List<LotteryTicket>>()
    private val luckDrawTimer = TimedRefreshLiveData<LotteryTicket>().apply {
        setSupplier { getNextLuckDraw() }
    }
    val cashTimer = TimedRefreshLiveData<LotteryTicket>().apply {
        setSupplier { getNextCash() }
    }
    /**
     * A null from the timer triggers a rebuild, while a ticket whose isCashExpired is true is
     * timed out.
     */
    private val luckDrawObserver = Observer<LotteryTicket> {
        Logger.debug("luckdraw","抽奖机会时间更新1:"+(it==null))
        if (it==null){
            Logger.info("Lottery_Level","rebuildLists----1")
            rebuildLists()
        }else{
            Logger.debug("luckdraw","抽奖机会时间更新2:"+it.isCashExpired)
            if (it.isCashExpired){
                timeOutLuckDraw(it)
            }
        }
    }

    /**
     * A null from the timer triggers a rebuild, while a ticket whose isWithdrawExpired is true is
     * timed out.
     */
    private val cashObserver = Observer<LotteryTicket> {
        Logger.debug("luckdraw","提现机会时间更新1:"+(it==null))
        if (it==null){
            Logger.info("Lottery_Level","rebuildLists----2")
            rebuildLists()
        }else{
            Logger.debug("luckdraw","提现机会时间更新2:"+it.isWithdrawExpired)
            if (it.isWithdrawExpired){
                timeOutCash(it)
            }
        }
    }

    /**
     * After rebuildLists sorts by cashTime ascending, this is the earliest valid ticket, or null
     * when none remains.
     */
    fun getNextLuckDraw() = luckDrawList.firstOrNull { it.isCashValid }

    fun getNextCash() = cashList.firstOrNull { it.isWithdrawActive }

    /**
     * The insert runs asynchronously, but the list change and rebuild happen immediately on the
     * caller's thread.
     */
    fun consumeData(lottery: LotteryTicket, isCash: Boolean) {
        Logger.info("Lottery_Level", "消费抽奖数据--是否提现:$isCash")
        GlobalScope.launch(LotteryManager.dbDispatcher) {
            dbUpdate(lottery.bean)
        }

        luckDrawList.remove(lottery)
        // A ticket added here is still removed by rebuildLists if its isWithdrawActive is false.
        if (isCash) {
            cashList.add(lottery)
        }
        Logger.info("Lottery_Level","rebuildLists----4")
        rebuildLists()
    }

    fun timeOutLuckDraw(lottery: LotteryTicket) {
        GlobalScope.launch(LotteryManager.dbDispatcher) {
            dbRemove(lottery.bean)
        }
        luckDrawList.remove(lottery)
        Logger.info("Lottery_Level","rebuildLists----5")
        rebuildLists()
    }

    fun timeOutCash(lottery: LotteryTicket) {
        GlobalScope.launch(LotteryManager.dbDispatcher) {
            dbRemove(lottery.bean)
        }
        cashList.remove(lottery)

        Logger.info("Lottery_Level","rebuildLists----6")
        rebuildLists()
    }

    /**
     * Every path that changes a list ends here, so both LiveData values are kept pruned and
     * ordered by time.
     */
    private fun rebuildLists() {
        cashList.removeAll {
            !it.isWithdrawActive
        }
        if (cashList.size > 1) {
            cashList.sortBy { it.bean.withdrawTime }
        }
        luckDrawList.removeAll {
            !it.isCashValid
        }
        if (luckDrawList.size > 1) {
            luckDrawList.sortBy { it.bean.cashTime }
        }
        Logger.info("Lottery_Level","rebuildLists----end")
        luckDrawLiveData.postValue(luckDrawList)
        cashLiveData.postValue(cashList)
    }

    /**
     * Runs on the database dispatcher. If the DAO throws, both lists stay empty, but rebuildLists
     * still posts them.
     */
    private fun initialize(onComplete: (() -> Unit)? = null) {
        Logger.info("Lottery_Level", "[初始化] 开始")
        GlobalScope.launch(LotteryManager.dbDispatcher) {
            val list = try {
                lotteryDao.getAllLevels()
            } catch (e: Exception) {
                e.printStackTrace()
                mutableListOf<LotteryRecord>()
            }

            if (list.isNotEmpty()) {
                list.forEach {
                    val lottery = LotteryTicket(it)
                    // Order matters here: a ticket that passes both checks goes only to cashList.
                    when {
                        lottery.isWithdrawActive -> cashList.add(lottery)
                        lottery.isCashValid -> luckDrawList.add(lottery)
                        else -> lotteryDao.update(it)
                    }
                }
            }
            rebuildLists()
            Logger.info("Lottery_Level","rebuildLists----6")
            Logger.info("Lottery_Level", "[初始化] 当前已激活的抽奖机会数量: ${cashList.size}")
            Logger.info("Lottery_Level", "[初始化] 当前未激活的抽奖机会数量: ${luckDrawList.size}")
            Logger.info("Lottery_Level", "[初始化] 完成")
            if (onComplete != null) {
                // Switches to the main thread so the callback runs after both lists have been
                // posted.
                withContext(Dispatchers.Main) { onComplete() }
            }
        }
    }


    init {
        initialize()
    }


    /**
     * Returns the same record whether the insert succeeds or fails; errors are only printed.
     */
    private suspend fun dbUpdate(lotteryRecord: LotteryRecord): LotteryRecord {
        try {
            lotteryDao.insert(lotteryRecord)
            return lotteryRecord
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return lotteryRecord
    }

    /**
     * Saves the expiry through update rather than deleting the row, and only prints any error.
     */
    private suspend fun dbRemove(lotteryRecord: LotteryRecord) {
        try {
            lotteryDao.update(lotteryRecord)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Does nothing; calling it only makes sure the object has been initialized. */
    fun ensureInitialized() {}
}
