/*
 * Tests IdiomLoader's data and IdiomViewModel's stage building. loaded() loads the idiom list once
 * and reuses it, because IdiomLoader keeps it in a shared list. The stage tests call createStage,
 * then sleep and idle the main looper until the stage LiveData posts; a deadline makes a stuck
 * build fail on the count instead of hanging. Each stage crosses two four-character idioms on a
 * grid with one blank cell and five distinct options. The last test clears the anchors to check
 * that loading ends without a stage.
 */
package com.alnoren.quizgame.function.idiom

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IdiomDataTest {

    private fun loaded(): List<Idiom> {
        // Loads only while the list is empty, so all tests share one load.
        if (IdiomLoader.idiomList.isEmpty()) {
            IdiomLoader.loadIdioms(RuntimeEnvironment.getApplication())
        }
        return IdiomLoader.idiomList
    }

    @Test
    fun loaderKeepsFourCharacterRowsAndIndexesThemByPosition() {
        val idioms = loaded()
        // the shipped sheet has 152 data rows; the 5- and 6-character sayings are dropped
        assertEquals(150, idioms.size)
        assertTrue(idioms.all { it.word!!.length == 4 })
        // Every idiom has a crossIndex of 0 or 1; those with 1 are the anchors that a stage starts
        // from.
        assertEquals(setOf(0, 1), idioms.map { it.crossIndex }.toSet())
        val first = idioms.first()
        assertEquals("一心一意" to 1, first.word to first.crossIndex)
        // findIdioms matches a character at an index: the character at index 3 of the first idiom
        // finds it there, and not at index 0.
        assertTrue(IdiomLoader.findIdioms(3, "意")!!.any { it.word == "一心一意" })
        assertTrue(IdiomLoader.findIdioms(0, "意")!!.none { it.word == "一心一意" })
    }

    @Test
    fun aBatchOfStagesCrossesTwoIdiomsAtOneBlankWithFiveOptions() {
        val anchors = loaded().filter { it.crossIndex == 1 }.map { it.word }.toSet()
        val viewModel = IdiomViewModel()
        val stages = ArrayList<Stage>()
        viewModel.stage.observeForever { stages.add(it) }
        repeat(10) { n ->
            viewModel.createStage(RuntimeEnvironment.getApplication())
            val deadline = System.currentTimeMillis() + 10_000
            // Each pass waits 10 ms, then runs whatever reached the main looper; after 10 s the
            // loop gives up and the size check fails.
            while (stages.size <= n && System.currentTimeMillis() < deadline) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        assertEquals(10, stages.size)
        assertEquals(false, viewModel.loading.value)
        // an anchor is used once per process
        assertEquals(10, stages.map { it.words!![0] }.toSet().size)
        stages.forEach { stage ->
            val (first, second) = stage.words!!
            val answer = stage.answer!!
            assertTrue(first in anchors && first != second && answer in first && answer in second)
            val items = stage.gridItems!!
            // Two four-character idioms share one cell: 4 + 4 - 1 = 7 cells.
            assertEquals(7, items.size)
            assertEquals(listOf(answer), items.filter { it.state == GridItem.ItemState.BLANK }.map { it.word })
            // index and position lie in 0..5, and no two cells share the same place.
            assertTrue(items.all { it.index in 0..5 && it.position in 0..5 })
            assertEquals(7, items.map { it.index to it.position }.toSet().size)
            // each idiom reads along its line: left to right, or top (higher position) to bottom
            val rows = items.groupBy { it.position }.values.filter { it.size > 1 }
                .map { r -> r.sortedBy { it.index }.joinToString("") { it.word!! } }
            val cols = items.groupBy { it.index }.values.filter { it.size > 1 }
                .map { c -> c.sortedByDescending { it.position }.joinToString("") { it.word!! } }
            // The lines with more than one cell spell exactly the two idioms.
            assertEquals(setOf(first, second), (rows + cols).toSet())
            val options = stage.options!!
            assertEquals(5, options.toSet().size)
            // Five distinct options hold the answer exactly once.
            assertEquals(1, options.count { it == answer })
        }
    }

    @Test
    fun stagesKeepComingOnceEveryAnchorHasBeenUsed() {
        // Ten more requests than there are anchors, so the last ten come after every anchor has
        // been used.
        val count = loaded().count { it.crossIndex == 1 } + 10
        val viewModel = IdiomViewModel()
        var stages = 0
        viewModel.stage.observeForever { stages++ }
        // One deadline covers the whole loop, so all requests share 30 s.
        val deadline = System.currentTimeMillis() + 30_000
        for (n in 0 until count) {
            viewModel.createStage(RuntimeEnvironment.getApplication())
            while (stages <= n && System.currentTimeMillis() < deadline) {
                Thread.sleep(5)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        // The count matches only if every request produced a stage.
        assertEquals(count, stages)
    }

    @Test
    fun withoutAnIdiomToStartFromLoadingEndsWithNoStage() {
        val anchors = loaded().filter { it.crossIndex == 1 }
        // With every anchor's crossIndex set to 0, no idiom can start a stage; finally restores
        // them because the list is shared with the other tests.
        anchors.forEach { it.crossIndex = 0 }
        try {
            val viewModel = IdiomViewModel()
            viewModel.createStage(RuntimeEnvironment.getApplication())
            val deadline = System.currentTimeMillis() + 5_000
            while (viewModel.loading.value == true && System.currentTimeMillis() < deadline) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
            assertEquals(false, viewModel.loading.value)
            // The stage was never set, so its value is still null.
            assertNull(viewModel.stage.value)
        } finally {
            anchors.forEach { it.crossIndex = 1 }
        }
    }
}
