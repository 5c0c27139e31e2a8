/*
 * Holds one idiom of a crossing puzzle: its text, its direction, and through next and prev the
 * idiom it crosses. firstIndex and secondIndex name the shared character on each side. The copy
 * constructor shares the next reference and leaves prev and firstIndex at their defaults.
 */
package com.alnoren.quizgame.function.idiom

class Idiom : Comparable<Idiom> {

    companion object {
        const val HORIZONTAL = 0
        const val VERTICAL = 1
    }

    var orientation = HORIZONTAL // 0-水平 1-垂直

    var word: String? = null

    // value of the dictionary's first column
    var crossIndex = 0
    /**
     * -1 until this idiom is attached after another one; then it is the index of its character
     * that the earlier idiom already supplies.
     */
    var firstIndex = -1

    var next: Idiom? = null
    var secondIndex = -1

    private var sortKey = 0
    var prev: Idiom? = null

    constructor()

    constructor(bean: Idiom) {
        orientation = bean.orientation
        word = bean.word

        crossIndex = bean.crossIndex
        sortKey = bean.sortKey

        next = bean.next

        secondIndex = bean.secondIndex
    }

    override fun compareTo(other: Idiom): Int {
        return compareBySortKey(other)
    }

    fun compareBySortKey(other: Idiom): Int {
        return sortKey.compareTo(other.sortKey)
    }
}
