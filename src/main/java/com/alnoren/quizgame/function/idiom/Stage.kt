/*
 * Carries one puzzle: its two idioms, laid-out cells, blank character and choices.
 */
package com.alnoren.quizgame.function.idiom

class Stage {
    var words: List<String>? = null
    var gridItems: ArrayList<GridItem>? = null
    var answer: String? = null
    var options: List<String>? = null
}
