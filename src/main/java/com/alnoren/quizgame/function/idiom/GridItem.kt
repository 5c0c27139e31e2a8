/*
 * Holds one cell of an idiom grid: the shown word, the player's answer, a display state and links
 * to its four neighbours. Setting selected to true posts the cell's view reference on the default
 * EventBus, but only while that view is still alive. reset returns the cell to initialState.
 */
package com.alnoren.quizgame.function.idiom

import com.alnoren.quizgame.function.idiom.event.GridItemViewEvent
import com.alnoren.quizgame.function.idiom.view.GridItemView
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference

class GridItem {
    var word: String? = null
    var answer: String? = null
    var index = 0
    var position = 0
    var selected = false
        set(b) {
            field = b
            // Announce the selected item's view while it is still alive
            if (b) {
                if (viewRef?.get() != null) {
                    EventBus.getDefault().post(GridItemViewEvent(viewRef!!))
                }
            }
        }
    var state: ItemState = ItemState.NORMAL
    var initialState: ItemState = ItemState.NORMAL
    var viewRef: WeakReference<GridItemView>? = null
    var left: GridItem? = null
    var right: GridItem? = null
    var top: GridItem? = null
    var bottom: GridItem? = null

    enum class ItemState {
        NORMAL, BLANK, ANSWERED_CORRECT, ANSWERED_WRONG, IDIOM_CORRECT
    }

    /**
     * Clears the view link and the answer, then restores initialState. Setting selected to false
     * here posts no event.
     */
    fun reset() {
        viewRef = null
        answer = null
        selected = false
        state = initialState
    }

    // An item without an answer counts as correct
    fun isCorrect(): Boolean {
        // Example: with answer "A", word "A" gives true and word "B" gives false.
        return answer?.run { word == answer } ?: true
    }
}
