/*
 * Lays out answer-character tiles in a five-column grid and reports taps over EventBus.
 * setWordOptions fills the grid from a list, reusing tiles pushed onto a stack at the last detach.
 * Tapping a tile posts a Word event and hides the tile, and a Tag event makes one hidden tile with
 * matching text visible again. The layout is registered on the default bus only while it is
 * attached, so it receives rollback events only during that time.
 */
package com.alnoren.quizgame.function.idiom.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.GridLayout
import com.alnoren.quizgame.function.idiom.event.Tag
import com.alnoren.quizgame.function.idiom.event.Word
import com.alnoren.quizgame.view.StrokeTextView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import quizgame.app.R
import java.util.Stack

class WordOptionsLayout : GridLayout, View.OnClickListener {

    /**
     * Set by setWordOptions; rebuildGrid reads it and must not run before that.
     */
    private lateinit var words: List<String>

    // Tiles detached from this layout, reused when it is filled again
    private val recycledViews = Stack<View?>()

    constructor(context: Context): super(context)

    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, i: Int): super(context, attributeSet, i)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        // Each child has its click listener cleared and is made visible again before it is pushed,
        // so a reused tile starts in a clean state.
        for(i in 0 until childCount) {
            recycledViews.add(getChildAt(i)?.apply {
                setOnClickListener(null)
                visibility = View.VISIBLE
            })
        }
        removeAllViews()
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    fun setWordOptions(words: List<String>) {
        // Children removed here are not pushed onto recycledViews, so only tiles saved at detach
        // get reused.
        removeAllViews()
        this.words = words
        rebuildGrid()
    }

    private fun rebuildGrid() {
        columnCount = 5

        val wordList = words
        // Rows are the list size divided by five, rounded up: 12 words give 2 + 1 = 3 rows, and 10
        // words give exactly 2.
        rowCount = if(wordList.size % columnCount == 0) {
            wordList.size / columnCount;
        } else {
            wordList.size / columnCount + 1;
        }

        for (position in wordList.indices) {
            val gridItemView = if(recycledViews.isNotEmpty()) {
                recycledViews.pop()
            } else {
                LayoutInflater.from(context).inflate(R.layout.idiom_grid_item_view, this, false)
            }
            // The inflated or recycled view must be a GridItemView, or this cast throws.
            val itemView = gridItemView as GridItemView
            (itemView.findViewById<View>(R.id.tv_idiom_word) as StrokeTextView).text = wordList[position]

            itemView.setOnClickListener(this)
            val layoutParams = LayoutParams()
            layoutParams.width = resources.getDimensionPixelSize(R.dimen.idiom_grid_item_view_width)
            layoutParams.height = resources.getDimensionPixelSize(R.dimen.idiom_grid_item_view_height)
            val margin = resources.getDimensionPixelSize(R.dimen.sw_0dp)
            layoutParams.setMargins(margin, margin, margin, margin)
            // Tiles fill row by row: position 7 goes to row 1, column 2.
            val row = position / columnCount
            val column = position % columnCount
            layoutParams.rowSpec = GridLayout.spec(row)
            layoutParams.columnSpec = GridLayout.spec(column)
            addView(itemView, layoutParams)
        }
    }

    private fun selectWord(itemView: GridItemView) {
        val word = (itemView.findViewById<View>(R.id.tv_idiom_word) as StrokeTextView).text.toString()
        EventBus.getDefault().post(Word(word))
        // INVISIBLE rather than GONE keeps the cell's space, so the other tiles do not shift.
        itemView.visibility = View.INVISIBLE
    }

    @Subscribe
    fun onAnswerRollbackEvent(event: Tag) {
        for(i in 0 until childCount) {
            val view = getChildAt(i)
            // Only hidden tiles are candidates, and the loop returns at the first text match, so
            // when several hidden tiles hold the same character only one comes back.
            if(view.visibility == View.VISIBLE) {
                continue
            }
            if(view is GridItemView) {
                val outView = view.findViewById<StrokeTextView>(R.id.tv_idiom_word)
                if(outView.text.toString() == event.text) {
                    view.visibility = View.VISIBLE
                    return
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // A null view is ignored; only GridItemView tiles count as a selection.
        val view = v ?: return
        if(view is GridItemView) {
            selectWord(view)
        }
    }
}
