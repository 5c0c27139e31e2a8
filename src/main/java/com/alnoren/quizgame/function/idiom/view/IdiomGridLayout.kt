/*
 * Lays out puzzle cells as GridItemView children, lets the player pick a blank cell, and fills the
 * selected cell from Word events on the default EventBus. setGridRowColumn must run before
 * measuring, and setGridItems builds or reuses views, tracks BLANK cells and selects the first
 * one. Each Word answer is stored, graded, and checked against the cell's row and column lines.
 * The cell then shakes, or the puzzle finishes through a delayed refresh, or selection moves to
 * another blank. A replaced answer is handed back by posting a Tag, and bus registration follows
 * attach and detach.
 */
package com.alnoren.quizgame.function.idiom.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.alnoren.quizgame.common.statistic.Seq103OperationStatistic
import com.alnoren.quizgame.function.idiom.GridItem
import com.alnoren.quizgame.function.idiom.event.Tag
import com.alnoren.quizgame.function.idiom.event.Word
import com.alnoren.quizgame.livedata.locateCenterInWindow
import com.alnoren.quizgame.sound.ActionGuard
import com.alnoren.quizgame.view.BlockView
import java.lang.ref.WeakReference
import java.util.Stack
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import quizgame.app.R

class IdiomGridLayout : FrameLayout {
    /**
     * Cells of the current puzzle, in the same order as the child views; onLayout pairs items[i]
     * with getChildAt(i).
     */
    private var items: List<GridItem>? = null
    /**
     * Grid size from setGridRowColumn; zero makes onMeasure throw on integer division.
     */
    private var rows: Int = 0
    private var columns: Int = 0
    /**
     * Size of one cell in pixels, recomputed in each onMeasure from the padded size.
     */
    private var cellWidth: Int = 0
    private var cellHeight: Int = 0
    /**
     * Cell that receives the next Word answer; null before setGridItems, and also when no blank is
     * found.
     */
    private var selectedItem: GridItem? = null
    /**
     * Cells that were BLANK when the items were set, in GridPositionComparator order; only these
     * get a click listener.
     */
    private val blankItems = arrayListOf<GridItem>()
    // Child views kept by clearItems for this layout's next setGridItems
    private val recycledViews = Stack<View?>()

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle)

    /**
     * Word events reach this layout only while it is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        // Child views go to the recycle stack and items are reset before the views are removed.
        clearItems()
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Does not request a layout itself; the values are read only in onMeasure and onLayout.
     */
    fun setGridRowColumn(rows: Int, columns: Int) {
        this.rows = rows
        this.columns = columns
    }

    fun clearItems() {
        // Child views are kept for reuse by the next setGridItems call
        for (i in 0 until childCount) {
            recycledViews.add(getChildAt(i)?.apply {
                setOnClickListener(null)
                (this as GridItemView).gridItem = null
            })
        }
        // Items are reset before removeAllViews detaches the children, which stay in recycledViews
        // for reuse.
        items?.forEach { it.reset() }
        removeAllViews()
    }

    /**
     * Callers that reuse the layout call clearItems first, since otherwise old children stay ahead
     * of the new ones and the child order no longer matches items.
     */
    fun setGridItems(items: List<GridItem>) {
        this.items = items
        // Selection and the blank list start over for the new set; selectNextBlank at the end
        // picks the first BLANK in sorted order.
        selectedItem = null
        blankItems.clear()
        items.forEach { item ->
            val view = if (recycledViews.isNotEmpty()) {
                 recycledViews.pop() as GridItemView
            } else {
                LayoutInflater.from(context).inflate(R.layout.idiom_grid_item_view, null, false) as GridItemView
            }.apply {
                gridItem = item
                render()
            }
            // The item holds only a weak reference, so later render calls through viewRef are
            // skipped once the view is gone.
            item.viewRef = WeakReference<GridItemView>(view)
            // Only cells that start BLANK become clickable; other cells are shown but never
            // selected.
            if (item.state == GridItem.ItemState.BLANK) {
                view.setOnClickListener { selectItem(it as GridItemView) }
                blankItems.add(item)
            }
            // Each child gets the fixed item size from dimens, and onLayout centers it in its
            // cell.
            addView(view, LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.idiom_grid_item_view_width),
                    resources.getDimensionPixelSize(R.dimen.idiom_grid_item_view_height)))
        }
        blankItems.sortWith(GridPositionComparator)
        selectNextBlank()
    }

    /**
     * With 620 px measured width, 10 px padding on each side and 4 columns, each cell is (620 -
     * 20) / 4 = 150 px; any remainder is dropped.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        cellWidth = (measuredWidth - paddingStart - paddingEnd) / columns
        cellHeight = (measuredHeight - paddingTop - paddingBottom) / rows
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Each child is centered in its cell; row 0 is the bottom row
        items?.forEachIndexed { i, item ->
            getChildAt(i)?.also {
                val offsetH = (cellWidth - it.measuredWidth) / 2f
                val offsetV = (cellHeight - it.measuredHeight) / 2f
                // With cellWidth 150, paddingStart 10 and a 120 px child at index 2: offsetH is 15
                // and l = 10 + 300 + 15 = 325.
                val l = paddingStart + item.index * cellWidth + offsetH
                // Position counts up from the bottom: with 5 rows, position 4 gets row offset 0
                // and position 0 gets 4 * cellHeight.
                val t = paddingTop + (rows - 1 - item.position) * cellHeight + offsetV
                val r = l + it.measuredWidth
                val b = t + it.measuredHeight
                // Children are placed only when the layout changed or they asked for a layout.
                if (changed || it.isLayoutRequested) {
                    it.layout(l.toInt(), t.toInt(), r.toInt(), b.toInt())
                }
            }
        }
    }

    /**
     * Click handler for blank cells: it redraws the old selection as unselected, then selects the
     * tapped cell; tapping a cell that holds a word gives the word back and makes the cell BLANK
     * again.
     */
    private fun selectItem(view: GridItemView) {
        selectedItem?.run {
            selected = false
            viewRef?.get()?.render()
        }
        view.gridItem!!.also {
            it.selected = true
            if (it.answer != null) {
                // Give the previous answer back before clearing the cell
                EventBus.getDefault().post(Tag().also { answer ->
                    answer.text = it.answer
                })
                it.answer = null
                it.state = GridItem.ItemState.BLANK
            }
            view.render()
            selectedItem = it
        }
    }

    /**
     * Returns true only when a BLANK cell, or failing that a wrong one, ends up selected.
     */
    private fun selectNextBlank(): Boolean {
        if (blankItems.isEmpty()) {
            return false
        }
        var nextBlank: GridItem? = null
        // Look for a blank along the lines through the current item before falling back to the first blank
        selectedItem?.also { current ->
            current.run { var c: GridItem = this; while (true) c = c.left ?: break; c }.also {
                var d: GridItem? = it
                while (d != null && d.state != GridItem.ItemState.BLANK) d = d.top
                nextBlank = d
            }
            if (nextBlank == null) {
                // If that finds nothing, the same search runs from the end of the right chain,
                // following bottom links.
                current.run { var c: GridItem = this; while (true) c = c.right ?: break; c }.also {
                    var d: GridItem? = it
                    while (d != null && d.state != GridItem.ItemState.BLANK) d = d.bottom
                    nextBlank = d
                }
            }
        }
        if (nextBlank == null) {
            // blankItems keeps cells that have since been answered, so the cell state is checked
            // again here. With no BLANK cell left, a wrong one takes the next answer.
            nextBlank = blankItems.find { it.state == GridItem.ItemState.BLANK }
                ?: blankItems.find { it.state == GridItem.ItemState.ANSWERED_WRONG }
        }
        // The old selection is redrawn unselected before the new one is marked; the return inside
        // this inline block leaves selectNextBlank with true.
        nextBlank?.also {
            selectedItem?.run { selected = false; viewRef?.get()?.render() }
            it.selected = true
            it.viewRef?.get()?.render()
            selectedItem = it
            return true
        }
        return false
    }

    /**
     * A Word with nothing selected is dropped.
     */
    @Subscribe
    fun onAnswerEvent(event: Word) {
        val text = event.word
        selectedItem?.also { item ->
            if (item.answer != null) {
                // A word already in the cell is given back as a Tag before it is overwritten, as
                // selectItem does.
                EventBus.getDefault().post(Tag().also { tag -> tag.text = item.answer })
            }
            item.answer = text
            // isCorrect() is read after the new answer is stored, so the grade reflects this word.
            item.state = if (item.isCorrect()) {
                GridItem.ItemState.ANSWERED_CORRECT
            } else {
                GridItem.ItemState.ANSWERED_WRONG
            }

            item.viewRef?.get()?.render()

            // The line check runs before the branch below, so cells it turns IDIOM_CORRECT are
            // already counted by isAllCorrect.
            checkIdiomRuns(item, true)

            // A wrong answer keeps this cell selected, so the next Word replaces it and the wrong
            // word comes back as a Tag.
            if (item.state == GridItem.ItemState.ANSWERED_WRONG) {
                item.viewRef?.get()?.playShakeAnimation()
                Seq103OperationStatistic.uploadData(obj = "2", operationCode = "idioms_answer_click")
            } else if (isAllCorrect()) {
                BlockView.showBlock()
                postDelayed(PostDelayedRefreshRunnable, 800)
                Seq103OperationStatistic.uploadData(obj = "1", operationCode = "idioms_answer_click")
            } else {
                // A correct answer that does not finish the puzzle moves the selection, starting
                // the search from this cell.
                selectNextBlank()
            }

        }
    }

    // Marks the lines through the item as solved when every cell of them is answered correctly:
    // first its row (left and right of it), then its column (above and below it)
    private fun checkIdiomRuns(item: GridItem, animate: Boolean) {
        val runs = arrayListOf<GridItem>()
        // isCorrect turns false only when a BLANK cell is met on the left; runIsCorrect covers
        // both sides and also fails on any filled but incorrect cell.
        var isCorrect = item.left != null
        var runIsCorrect = true
        item.left?.also {
            var run: GridItem? = it
            while (run != null) {
                if (run.state == GridItem.ItemState.BLANK) {
                    isCorrect = false
                    runIsCorrect = false
                } else if (!run.isCorrect()) {
                    runIsCorrect = false
                }
                runs.add(run)
                run = run.left
            }
        }

        // A side passes when it exists and holds no BLANK cell, so a cell with no neighbours on
        // either side never completes that line.
        var rightIsCorrect = item.right != null
        item.right?.also {
            var run: GridItem? = it
            while (run != null) {
                if (run.state == GridItem.ItemState.BLANK) {
                    rightIsCorrect = false
                    runIsCorrect = false
                } else if (!run.isCorrect()) {
                    runIsCorrect = false
                }
                runs.add(run)
                run = run.right
            }
        }
        // Set when the row plays the sound, so a cell that finishes its row and column at once
        // plays it only once.
        var played = false

        // Example: the item sits in the middle of a three-cell row and both neighbours hold
        // correct answers. runs has those two, the item is added, and all three become
        // IDIOM_CORRECT with their click listeners removed.
        if ((isCorrect || rightIsCorrect) && runIsCorrect && item.isCorrect()) {
            runs.add(item)
            runs.sortWith(ColumnAscComparator)

            runs.forEachIndexed { index, it ->
                it.selected = false
                it.state = GridItem.ItemState.IDIOM_CORRECT
                it.viewRef?.get()?.apply {
                    setOnClickListener(null)
                    render()
                    if (animate) {
                        // Each cell starts its scale animation 100 ms after the one before it in
                        // sorted order.
                        playScaleAnimation(index * 100L)
                    }
                }
            }
            if (animate && runs.isNotEmpty()) {
                ActionGuard.playSound(R.raw.answer_correct)
                played = true
            }
        }

        // The same list is reused for the column check.
        runs.clear()

        // The column check repeats the row logic along the top and bottom links.
        isCorrect = item.top != null
        runIsCorrect = true
        item.top?.also {
            var run: GridItem? = it
            while (run != null) {
                if (run.state == GridItem.ItemState.BLANK) {
                    isCorrect = false
                    runIsCorrect = false
                } else if (!run.isCorrect()) {
                    runIsCorrect = false
                }
                runs.add(run)
                run = run.top
            }
        }

        var bottomIsCorrect = item.bottom != null
        item.bottom?.also {
            var run: GridItem? = it
            while (run != null) {
                if (run.state == GridItem.ItemState.BLANK) {
                    bottomIsCorrect = false
                    runIsCorrect = false
                } else if (!run.isCorrect()) {
                    runIsCorrect = false
                }
                runs.add(run)
                run = run.bottom
            }
        }

        if ((isCorrect || bottomIsCorrect) && runIsCorrect && item.isCorrect()) {
            runs.add(item)
            runs.sortWith(ColumnDescComparator)

            runs.forEachIndexed { index, it ->
                it.selected = false
                it.state = GridItem.ItemState.IDIOM_CORRECT
                it.viewRef?.get()?.apply {
                    setOnClickListener(null)
                    render()
                    if (animate) {
                        playScaleAnimation(index * 100L)
                    }
                }
            }
            if (!played && animate && runs.isNotEmpty()) {
                ActionGuard.playSound(R.raw.answer_correct)
            }
        }
    }

    /**
     * Returns true when no items were ever set, through the ?: fallback, and also for an empty
     * list.
     */
    private fun isAllCorrect(): Boolean {
        return items?.all { it.state == GridItem.ItemState.IDIOM_CORRECT } ?: true
    }

    /**
     * Returns locateCenterInWindow of the selected cell's view, or IntArray(2) of zeros when
     * nothing is selected or the view is gone.
     */
    fun getGuideItemViewLoc() : IntArray {
        return selectedItem?.viewRef?.get()?.run { locateCenterInWindow() } ?: IntArray(2)
    }
}
