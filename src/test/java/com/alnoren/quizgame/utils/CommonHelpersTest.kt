package com.alnoren.quizgame.utils

import android.os.Looper
import androidx.lifecycle.Observer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CommonHelpersTest {

    @Test
    fun timedRefreshLiveDataRereadsSupplierOnlyWhileObserved() {
        var reads = 0
        val data = TimedRefreshLiveData<Int>(1000L).apply { a { ++reads } }
        val seen = mutableListOf<Int?>()
        val observer = Observer<Int> { seen.add(it) }
        data.observeForever(observer)
        assertEquals(listOf<Int?>(1), seen)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals(listOf<Int?>(1, 2, 3), seen)
        data.removeObserver(observer)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
        assertEquals(3, reads)
    }
}
