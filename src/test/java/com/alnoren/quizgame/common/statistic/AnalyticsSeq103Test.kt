/*
 * Checks that a 103 operation record raised while statistics are disabled is held back. Once
 * statistics are enabled and the pending cache is flushed, the record is sent to both the event
 * adapter and the statistics manager. Snapshots taken before the upload let the test ignore output
 * left by other tests, and awaitRecord polls because the record arrives later.
 */
package com.alnoren.quizgame.common.statistic

import com.cs.statistic.StatisticsManager
import com.cs.statistic.ta.TAAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import quizgame.common.R

@RunWith(RobolectricTestRunner::class)
class AnalyticsSeq103Test {

    @Test
    fun recordRaisedBeforeConsentIsHeldAndDeliveredAfterSetEnabled() {
        val funId = RuntimeEnvironment.getApplication().resources.getInteger(R.integer.diff_config_statistic_103_fun_id)
        Seq103OperationStatistic.setEnabled(false)
        // Taken before the upload, so only entries new to this call are checked against the
        // disabled state.
        val earlierEvents = TAAdapter.lastEvents().toSet()
        val earlierRecords = StatisticsManager.lastRecords().toSet()
        Seq103OperationStatistic.uploadData(obj = "2", operationCode = "idioms_answer_click", entrance = "1", aid = "dev-1")
        Seq103OperationStatistic.flushPendingCache()
        assertTrue(TAAdapter.lastEvents().none { it !in earlierEvents && it.eventName == "idioms_answer_click" })
        assertTrue(StatisticsManager.lastRecords().none { it !in earlierRecords && it.data.contains("idioms_answer_click") })

        Seq103OperationStatistic.setEnabled(true)
        Seq103OperationStatistic.flushPendingCache()

        assertEquals("idioms_answer_click", TAAdapter.lastEvents().last().eventName)
        val record = awaitRecord("idioms_answer_click", "dev-1")
        assertEquals(103, record.module)
        assertFalse(record.immediately)
        // Fields are joined by "||". They are the fun id read from resources, then 2, the
        // operation code, 1 and 1, three empty fields, dev-1, and a final empty field.
        assertEquals("$funId||2||idioms_answer_click||1||1||||||||dev-1||", record.data)
    }

    companion object {
        /** The CSV record is handed over from a coroutine: wait for it. */
        fun awaitRecord(code: String, aid: String): StatisticsManager.Record {
            // Gives up after five seconds, checking every 20 ms.
            val end = System.currentTimeMillis() + 5000
            while (System.currentTimeMillis() < end) {
                // Code and aid are matched with their surrounding separators, so a value that is
                // only part of another field is not taken; lastOrNull prefers the newest match.
                StatisticsManager.lastRecords().lastOrNull { it.data.contains("||$code||") && it.data.contains("||$aid||") }?.let { return it }
                Thread.sleep(20)
            }
            throw AssertionError("no record $code")
        }
    }
}
