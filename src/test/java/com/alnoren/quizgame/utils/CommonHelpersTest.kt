/*
 * Tests small shared helpers. The first is a LiveData that re-reads a supplier on a timer. The
 * second is a setter that chooses between setting and posting by thread. The third is a span
 * builder that colours one occurrence of a word, and the last are time checks measured on the
 * synced server clock. Robolectric's main looper stays paused and is advanced with idleFor, so the
 * timed test takes no real time.
 */
package com.alnoren.quizgame.utils

import android.graphics.Color
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.alnoren.quizgame.common.util.ServerTime
import com.alnoren.quizgame.livedata.buildStyledSpan
import com.alnoren.quizgame.livedata.setLiveDataValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class CommonHelpersTest {

    @Test
    fun timedRefreshLiveDataRereadsSupplierOnlyWhileObserved() {
        var reads = 0
        // The period is 1000 ms, and the supplier counts its own calls, so each value seen is the
        // number of that read.
        val data = TimedRefreshLiveData<Int>(1000L).apply { setSupplier { ++reads } }
        val seen = mutableListOf<Int?>()
        val observer = Observer<Int> { seen.add(it) }
        data.observeForever(observer)
        assertEquals(listOf<Int?>(1), seen)
        // Observing reads at once, giving 1, and two seconds of looper time give two more reads, 2
        // and 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals(listOf<Int?>(1, 2, 3), seen)
        data.removeObserver(observer)
        // Once the last observer is gone, five more seconds cause no reads, so the count stays at
        // 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
        assertEquals(3, reads)
    }

    @Test
    fun setLiveDataValueSetsOnMainAndPostsFromOtherThreads() {
        val data = MutableLiveData<String>()
        data.setLiveDataValue("main")
        assertEquals("main", data.value)
        // From a worker thread the value is posted, so it is still "main" until the main looper
        // runs.
        thread { data.setLiveDataValue("worker") }.join()
        assertEquals("main", data.value)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("worker", data.value)
    }

    @Test
    fun buildStyledSpanColoursFirstOrLastOccurrence() {
        // In "12 of 12" the first "12" starts at 0 and the last at 6, and each string gets exactly
        // one span.
        val first = "12 of 12".buildStyledSpan("12", Color.RED, flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val last = "12 of 12".buildStyledSpan("12", Color.RED, flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, isFirst = false)
        assertEquals(0, first.getSpanStart(first.getSpans(0, 8, ForegroundColorSpan::class.java).single()))
        assertEquals(6, last.getSpanStart(last.getSpans(0, 8, ForegroundColorSpan::class.java).single()))
    }

    @Test
    fun timeUtilCountsOnTheServerClock() {
        // The server clock is set ten minutes behind the device clock, and start is one minute
        // before server time. On the server clock, 1 minute has passed: a 3-minute limit has not
        // expired but a 1-minute limit has. A deadline 3 minutes after start is 2 minutes away,
        // and a deadline already passed gives 0, not a negative value. On the device clock 11
        // minutes would have passed and both limits would have expired.
        val serverNow = System.currentTimeMillis() - 10 * 60 * 1000L
        ServerTime.helper.syncServerTime(serverNow)
        val start = serverNow - 60 * 1000L
        assertFalse(TimeUtil.isExpired(start, 3 * 60 * 1000L))
        assertTrue(TimeUtil.isExpired(start, 60 * 1000L))
        assertEquals(2 * 60 * 1000L, TimeUtil.toDeadline(start + 3 * 60 * 1000L))
        assertEquals(0L, TimeUtil.toDeadline(start))
    }
}
