/*
 * Orders grid items by descending position, then ascending index. setGridItems sorts blankItems
 * with it, which sets the fallback order of selectNextBlank.
 */
package com.alnoren.quizgame.function.idiom.view

import com.alnoren.quizgame.function.idiom.GridItem

internal object GridPositionComparator : Comparator<GridItem> {
    override fun compare(o1: GridItem, o2: GridItem) = compareByPosition(o1, o2)

    private fun compareByPosition(item: GridItem, other: GridItem): Int {
        return when {
            item.position < other.position -> {
                1
            }
            item.position > other.position -> {
                -1
            }
            else -> {
                // Ties on position fall back to ascending index, so at equal position index 0
                // precedes index 3, and for positions 2 and 1 the 2 comes first whatever the
                // indexes.
                when {
                    item.index < other.index -> {
                        -1
                    }
                    item.index > other.index -> {
                        1
                    }
                    else -> {
                        0
                    }
                }
            }
        }
    }
}
