/*
 * Orders grid items by descending position, with ties comparing as 0. checkIdiomRuns uses it for a
 * solved column, so the highest position, which onLayout draws nearest the top, animates first.
 */
package com.alnoren.quizgame.function.idiom.view

import com.alnoren.quizgame.function.idiom.GridItem

internal object ColumnDescComparator : Comparator<GridItem> {
    override fun compare(o1: GridItem, o2: GridItem): Int {
        return compareByColumnDesc(o1, o2)
    }

    private fun compareByColumnDesc(item: GridItem, other: GridItem): Int {
        return when {
            item.position > other.position -> {
                -1
            }
            item.position < other.position -> {
                1
            }
            else -> {
                0
            }
        }
    }
}
