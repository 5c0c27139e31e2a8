/*
 * Drives the idiom puzzle's views under Robolectric. A stage from IdiomViewModel, or a hand-built
 * crossing of two idioms, is laid into an IdiomGridLayout and a WordOptionsLayout, and answers
 * arrive either by clicking an option tile or by posting a Word on the default EventBus. The test
 * instance subscribes to Marker events itself and counts them in markers, so it is registered
 * before the solving click and unregistered in finally. Each test builds its own activity and
 * destroys it at the end, so views of one screen do not stay alive into the next.
 */
package com.alnoren.quizgame.function.idiom

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alnoren.quizgame.function.idiom.event.Marker
import com.alnoren.quizgame.function.idiom.event.Word
import com.alnoren.quizgame.function.idiom.view.GridItemView
import com.alnoren.quizgame.function.idiom.view.IdiomGridLayout
import com.alnoren.quizgame.function.idiom.view.WordOptionsLayout
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import quizgame.app.R

@RunWith(RobolectricTestRunner::class)
class IdiomRoundTest {

    /**
     * Incremented by onMarker; the first test reads it as the number of stage-complete signals,
     * expecting 0 right after the solving click and 1 once the delay has passed.
     */
    private var markers = 0

    @Subscribe
    fun onMarker(event: Marker) {
        markers++
    }

    /**
     * Returns the first stage the view model publishes; createStage fills stage asynchronously, so
     * the caller gets it only after the wait below.
     */
    private fun nextStage(): Stage {
        val viewModel = IdiomViewModel()
        viewModel.createStage(Robolectric.buildActivity(Activity::class.java).get().applicationContext)
        val deadline = System.currentTimeMillis() + 10_000
        // Sleeps 10 ms and drains the main looper each turn until a stage appears or 10 s have
        // passed; the !! on the return then fails the test if none came.
        while (viewModel.stage.value == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return viewModel.stage.value!!
    }

    @Test
    fun aWrongTileIsMarkedWrongAndTheRightOneCompletesTheStage() {
        val stage = nextStage()
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        val grid = IdiomGridLayout(activity).apply { setGridRowColumn(6, 6) }
        val options = WordOptionsLayout(activity)
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(grid, 600, 600)
            addView(options)
        })
        grid.setGridItems(stage.gridItems!!)
        options.setWordOptions(stage.options!!)
        // EventBus keeps delivering to a registered object, so the finally block unregisters this
        // instance and later posts do not count into it.
        EventBus.getDefault().register(this)
        try {
            val tiles = (0 until options.childCount).map { options.getChildAt(it) as GridItemView }
            fun textOf(v: View) = v.findViewById<TextView>(R.id.tv_idiom_word)
            // single fails unless the stage has exactly one blank cell, and that cell starts out
            // selected, so the first tile clicked fills it.
            val blank = stage.gridItems!!.single { it.state == GridItem.ItemState.BLANK }
            assertTrue(blank.selected)

            // Any tile whose text differs from stage.answer serves as the wrong choice; the click
            // marks the blank cell wrong, turns its text to the error color and hides the used
            // tile.
            val wrong = tiles.first { textOf(it).text != stage.answer }
            wrong.performClick()
            assertEquals(GridItem.ItemState.ANSWERED_WRONG, blank.state)
            assertEquals(Color.parseColor("#D93025"), textOf(blank.viewRef!!.get()!!).currentTextColor)
            assertEquals(View.INVISIBLE, wrong.visibility)

            tiles.first { textOf(it).text == stage.answer }.performClick()
            // the wrong tile comes back, every cell is solved, and the stage ends 800 ms later
            assertEquals(View.VISIBLE, wrong.visibility)
            assertTrue(stage.gridItems!!.all { it.state == GridItem.ItemState.IDIOM_CORRECT })
            // No Marker yet, because completion is posted with a delay; idling the looper 900 ms,
            // past the 800 ms, lets exactly one through.
            assertEquals(0, markers)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
            assertEquals(1, markers)
        } finally {
            EventBus.getDefault().unregister(this)
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun eachLineIsSolvedOnItsOwnAndASolvedCellKeepsItsAnswer() {
        // 天下一家 on row 2 crosses 独一无二 in column 2; 一 and 家 are blank
        val row = "天下一家".mapIndexed { i, c -> GridItem().apply { word = "$c"; index = i; position = 2 } }
        // index is the column and position the row; the links below make a higher position lie
        // above, so 独 at 3, the shared 一 at 2, 无 at 1 and 二 at 0 read top to bottom.
        val column = listOf("独" to 3, "无" to 1, "二" to 0).map { (c, p) -> GridItem().apply { word = c; index = 2; position = p } }
        val items = row + column
        // Links every pair of neighbours both ways: same row and next column become right and
        // left, same column and next position become top and bottom.
        items.forEach { a ->
            items.forEach { b ->
                if (a.position == b.position && a.index + 1 == b.index) { a.right = b; b.left = a }
                if (a.index == b.index && a.position + 1 == b.position) { a.top = b; b.bottom = a }
            }
        }
        // cross is the 一 shared by both lines and end is the row's last cell 家; they are the only
        // blank cells.
        val (cross, end) = row[2] to row[3]
        listOf(cross, end).forEach { it.state = GridItem.ItemState.BLANK; it.initialState = GridItem.ItemState.BLANK }
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        val grid = IdiomGridLayout(activity).apply { setGridRowColumn(6, 6) }
        activity.setContentView(grid, android.view.ViewGroup.LayoutParams(600, 600))
        grid.setGridItems(items)
        try {
            // A click selects a cell and a posted Word fills the selected one, so this test needs
            // no options layout: end gets the wrong 错 and cross the right 一.
            end.viewRef!!.get()!!.performClick()
            EventBus.getDefault().post(Word("错"))
            cross.viewRef!!.get()!!.performClick()
            EventBus.getDefault().post(Word("一"))
            // the column is solved; the row, whose 家 is wrong, is not
            assertEquals(setOf("独", "一", "无", "二"), items.filter { it.state == GridItem.ItemState.IDIOM_CORRECT }.map { it.word }.toSet())
            // with no blank left the next answer goes to the wrong cell, not to the solved one
            EventBus.getDefault().post(Word("家"))
            assertTrue(items.all { it.state == GridItem.ItemState.IDIOM_CORRECT })
            // Lets the delayed completion run before the activity is torn down.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        } finally {
            controller.pause().stop().destroy()
        }
    }

    /**
     * Shows one stage on two activities in turn and checks that every cell and tile view has the
     * current activity as its context; a view kept from the first, destroyed screen would still
     * carry the old one.
     */
    @Test
    fun cellsAndTilesOfAClosedScreenAreNotReusedByTheNextOne() {
        val stage = nextStage()
        repeat(2) {
            val controller = Robolectric.buildActivity(Activity::class.java).setup()
            val activity = controller.get()
            val grid = IdiomGridLayout(activity).apply { setGridRowColumn(6, 6) }
            val options = WordOptionsLayout(activity)
            activity.setContentView(LinearLayout(activity).apply { addView(grid, 600, 600); addView(options) })
            grid.setGridItems(stage.gridItems!!)
            options.setWordOptions(stage.options!!)
            (0 until grid.childCount).map { grid.getChildAt(it) }.plus((0 until options.childCount).map { options.getChildAt(it) })
                .forEach { assertSame(activity, it.context) }
            controller.pause().stop().destroy()
        }
    }
}
