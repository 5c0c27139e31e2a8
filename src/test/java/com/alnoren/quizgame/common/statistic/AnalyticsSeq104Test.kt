/*
 * Checks that a 104 operation upload is recorded at once under module 104 with the given fun id,
 * and that the same operation reaches the event adapter with its entrance as a property.
 */
package com.alnoren.quizgame.common.statistic

import com.cs.statistic.StatisticsManager
import com.cs.statistic.ta.TAAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticsSeq104Test {

    @Test
    fun abRequestRecordIsSentAtOnceUnderModule104WithUnsetFieldsEmpty() {
        val context = RuntimeEnvironment.getApplication()
        Seq104OperationStatistic.uploadOperation(
            context,
            Seq104OperationStatistic.OperationParams()
                .setFunId(534)
                .setObj("quizgame.app")
                .setOptionCode("ab_request")
                .setOptionResult("1")
                .setEntrance("1171")
                .setTabCategory("3")
                .setAssociatedObj("200")
                .setRemark("ok")
        )

        // last() assumes this upload produced the newest record; the test does not wait, so the
        // record has to be added before uploadOperation returns.
        val record = StatisticsManager.lastRecords().last()
        assertEquals(104, record.module)
        assertEquals(534, record.funId)
        assertTrue(record.immediately)
        // In order: fun id 534, obj, option code, option result, entrance 1171 and tab category 3.
        // Then come an empty field, associated object 200, another empty field and remark "ok".
        // Fields never set stay as empty slots rather than being dropped.
        assertEquals("534||quizgame.app||ab_request||1||1171||3||||200||||ok", record.data)
        val event = TAAdapter.lastEvents().last()
        assertEquals("ab_request", event.eventName)
        assertEquals("1171", event.properties.getString("entrance"))
    }
}
