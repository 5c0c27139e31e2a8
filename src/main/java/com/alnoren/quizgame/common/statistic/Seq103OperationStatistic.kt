/*
 * Reports app operation events, mostly ad and video lifecycle events, as statistic records under
 * module 103. Each public helper fixes an operation code and sets the entrance to the lowercased
 * device manufacturer, then calls uploadData. uploadData sends the event to TA103Adapter and, on a
 * coroutine, as a "||"-joined line through either the immediate StatisticsManager path or
 * uploadBuffer. Until setEnabled(true) is called, events are held in pendingCache instead of sent,
 * and flushPendingCache replays them once enabled. The queue and the enabled test inside
 * uploadData share the pendingCache lock.
 */
package com.alnoren.quizgame.common.statistic

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.cs.bd.b.a_2
import com.cs.bd.utils.StringUtils
import com.cs.statistic.StatisticsManager
import com.cs.statistic.beans.OptionBean
import com.cs.statistic.ta.TA103Adapter
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.common.util.Logger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import quizgame.common.R
import java.util.Locale

/**
 * A single shared instance, so enabled and pendingCache are process-wide for every caller.
 */
object Seq103OperationStatistic : a_2() {

    /**
     * Read from resources once, when the object is first used, so QuizAppState.getContext() must
     * already return a context by then; every helper and every replayed queued event uses this
     * funId.
     */
    private val statisticFunId =
        QuizAppState.getContext().resources.getInteger(R.integer.diff_config_statistic_103_fun_id)

    /**
     * Starts false, so every event reported before setEnabled(true) is queued rather than sent.
     */
    private var enabled = false

    /**
     * Events held while disabled, kept in arrival order; access is guarded by synchronizing on the
     * list itself, and only flushPendingCache empties it.
     */
    private val pendingCache = arrayListOf<CacheStatisticData>()

    /**
     * Forwards all arguments unchanged to a_2.a; the non-immediate path of uploadData calls it
     * with module 103 and no flags.
     */
    @JvmStatic
    fun uploadBuffer(
        context: Context?,
        module: Int,
        funId: Int,
        sbCsv: StringBuffer?,
        vararg flags: Any?
    ) {
        a_2.a(context, module, funId, sbCsv, *flags)
    }

    /**
     * Only flips the flag: queued events stay queued until flushPendingCache is called, and
     * setting it back to false makes later events queue again.
     */
    fun setEnabled(enable: Boolean) {
        enabled = enable
    }

    /**
     * For module 5 and count 2 this gives obj "5" and associatedObj "2", with the entrance set to
     * the manufacturer lowercased under the default locale; every other field keeps its uploadData
     * default, such as optionResults "1".
     */
    fun uploadAdRequestPr(module: Int, count: Int) {
        uploadData(
            obj = module.toString(),
            operationCode = "ad_request_pr",
            entrance = Build.MANUFACTURER.lowercase(Locale.getDefault()),
            associatedObj = "$count"
        )
    }

    /**
     * Each ad helper differs only in its operation code, and the caller's tab, position,
     * associatedObj and aId pass through as given.
     */
    fun uploadAdRequest(
        module: Int,
        tab: String,
        position: String,
        associatedObj: String,
        aId: String
    ) {
        uploadData(
            obj = module.toString(),
            operationCode = "ad_request",
            entrance = Build.MANUFACTURER.lowercase(Locale.getDefault()),
            tab = tab,
            position = position,
            associatedObj = associatedObj,
            aid = aId
        )
    }

    fun uploadAdFilled(
        module: Int,
        tab: String,
        position: String,
        associatedObj: String,
        aId: String
    ) {
        uploadData(
            obj = module.toString(),
            operationCode = "ad_filled",
            entrance = Build.MANUFACTURER.lowercase(Locale.getDefault()),
            tab = tab,
            position = position,
            associatedObj = associatedObj,
            aid = aId
        )
    }

    fun uploadAdShow(
        module: Int,
        tab: String,
        position: String,
        associatedObj: String,
        aId: String
    ) {
        // Show, click and close log under the same tag, printing associatedObj as the count.
        Logger.debug("getModuleAdShowCount","uploadAdShow moduleId = "+module+",count = "+associatedObj)
        uploadData(
            obj = module.toString(),
            operationCode = "ad_show",
            entrance = Build.MANUFACTURER.lowercase(Locale.getDefault()),
            tab = tab,
            position = position,
            associatedObj = associatedObj,
            aid = aId
        )
    }

    fun uploadAdClick(
        module: Int,
        tab: String,
        position: String,
        associatedObj: String,
        aId: String
    ) {
        Logger.debug("getModuleAdShowCount","uploadAdClick moduleId = "+module+",count = "+associatedObj)
        uploadData(
            obj = module.toString(),
            operationCode = "ad_click",
            entrance = Build.MANUFACTURER.lowercase(Locale.getDefault()),
            tab = tab,
            position = position,
            associatedObj = associatedObj,
            aid = aId
        )
    }

    fun uploadAdClose(
        module: Int,
        tab: String,
        position: String,
        associatedObj: String,
        aId: String
    ) {
        Logger.debug("getModuleAdShowCount","uploadAdClose moduleId = "+module+",count = "+associatedObj)
        uploadData(
            obj = module.toString(),
            operationCode = "ad_close",
            entrance = Build.MANUFACTURER.lowercase(Locale.getDefault()),
            tab = tab,
            position = position,
            associatedObj = associatedObj,
            aid = aId
        )
    }

    /**
     * The only helper without associatedObj, so that field stays "" in the record.
     */
    fun uploadVideoStart(
        module: Int,
        tab: String,
        position: String,
        aId: String
    ) {
        uploadData(
            obj = module.toString(),
            operationCode = "video_start",
            entrance = Build.MANUFACTURER.lowercase(Locale.getDefault()),
            tab = tab,
            position = position,
            aid = aId
        )
    }

    fun uploadVideoEnd(
        module: Int,
        tab: String,
        position: String,
        associatedObj: String,
        aId: String
    ) {
        uploadData(
            obj = module.toString(),
            operationCode = "video_end",
            entrance = Build.MANUFACTURER.lowercase(Locale.getDefault()),
            tab = tab,
            position = position,
            associatedObj = associatedObj,
            aid = aId
        )
    }

    /**
     * Returns before the CSV line is built or sent. funId reaches only the CSV line, never the TA
     * call, and every field is nullable.
     */
    fun uploadData(
        funId: Int = statisticFunId,
        obj: String? = "",
        operationCode: String? = "",
        optionResults: String? = "1",
        entrance: String? = "",
        tab: String? = "",
        position: String? = "",
        associatedObj: String? = "",
        aid: String? = "",
        remark: String? = "",
        immediately: Boolean = false
    ) {
        // Checked before the enabled test, so an empty or null operationCode throws even while events
        // are only being queued.
        if (TextUtils.isEmpty(operationCode)) {
            throw IllegalArgumentException("optionCode cannot be empty")
        }
        // The queued record has no funId, so a replay through flushPendingCache always uses
        // statisticFunId. enabled is read under the lock, so a flush cannot pass between the test
        // and the add.
        synchronized(pendingCache) {
            if (!enabled) {
                pendingCache.add(
                    CacheStatisticData(
                        obj,
                        operationCode,
                        optionResults,
                        entrance,
                        tab,
                        position,
                        associatedObj,
                        aid,
                        remark,
                        immediately
                    )
                )
                return
            }
        }
        // Runs on the caller's thread before the coroutine starts, so the TA report is issued
        // first; optionResults, funId and immediately are not passed to it.
        TA103Adapter.uploadTAData(
            QuizAppState.getContext(),
            operationCode,
            obj,
            entrance,
            tab,
            position,
            associatedObj,
            aid,
            remark
        )
        // Nothing waits for this job, so the order of uploads across separate calls is not fixed.
        GlobalScope.launch {
            val sbCsv = StringBuffer()
            // Ten fields joined by "||", and a null field is written as "null". For example, funId
            // 7, obj "3", operationCode "ad_show" and the other defaults give
            // "7||3||ad_show||1||||||||||||".
            sbCsv.append(funId)
            sbCsv.append("||")
            sbCsv.append(obj)
            sbCsv.append("||")
            sbCsv.append(operationCode)
            sbCsv.append("||")
            sbCsv.append(optionResults)
            sbCsv.append("||")
            sbCsv.append(entrance)
            sbCsv.append("||")
            sbCsv.append(tab)
            sbCsv.append("||")
            sbCsv.append(position)
            sbCsv.append("||")
            sbCsv.append(associatedObj)
            sbCsv.append("||")
            sbCsv.append(aid)
            sbCsv.append("||")
            sbCsv.append(remark)
            // The immediate path goes through StatisticsManager with module 103 and OptionBean(3,
            // true); otherwise the line goes through uploadBuffer with no flags.
            if (immediately) {
                StatisticsManager.getInstance(QuizAppState.getContext())
                    .uploadStaticDataImmediately(
                        103,
                        funId,
                        StringUtils.toString(sbCsv),
                        OptionBean(3, true)
                    )
            } else {
                uploadBuffer(
                    QuizAppState.getContext(),
                    103,
                    funId,
                    sbCsv
                )
            }
        }
    }

    /**
     * The unlocked enabled test only skips work. The list is then replayed while its lock is held,
     * and uploadData takes that lock again, which a JVM monitor allows on the same thread. While
     * enabled stays true, each replayed call sends rather than requeues.
     */
    fun flushPendingCache() {
        if (!enabled) {
            return
        }
        synchronized(pendingCache) {
            if (pendingCache.isEmpty()) {
                return
            }
            pendingCache.forEach {
                uploadData(obj = it.obj, operationCode = it.optionCode, optionResults = it.optionResults,
                    entrance = it.entrance, tab = it.tabCategory, position = it.position,
                    associatedObj = it.associatedObj, aid = it.aId, remark = it.remark, immediately = it.immediately)
            }
            // Cleared only after every entry has been replayed, so an exception during the replay
            // leaves the whole list in place, including entries already sent.
            pendingCache.clear()
        }
    }

    /**
     * Holds the arguments of uploadData except funId. Some names differ from its parameters
     * (optionCode for operationCode, tabCategory for tab, aId for aid), and flushPendingCache maps
     * them back.
     */
    data class CacheStatisticData(
        val obj: String?,
        val optionCode: String?,
        val optionResults: String?,
        val entrance: String?,
        val tabCategory: String?,
        val position: String?,
        val associatedObj: String?,
        val aId: String?,
        val remark: String?,
        val immediately: Boolean
    )
}
