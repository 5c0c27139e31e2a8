/*
 * Orders grid items by ascending index, with equal indexes comparing as 0. checkIdiomRuns uses it
 * to order a solved row so its scale animations start at the lowest index.
 */
package com.alnoren.quizgame.function.idiom.view

import com.alnoren.quizgame.function.idiom.GridItem

internal object ColumnAscComparator : Comparator<GridItem> {
    override fun compare(o1: GridItem, o2: GridItem): Int {
        return compareByColumn(o1, o2)
    }

    private fun compareByColumn(item: GridItem, other: GridItem): Int {
        return when {
            item.index > other.index -> {
                1
            }
            item.index < other.index -> {
                -1
            }
            else -> {
                0
            }
        }
    }
}
