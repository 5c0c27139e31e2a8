/*
 * Mutable holder for one nullable text value.
 */
package com.alnoren.quizgame.function.idiom.event

class Tag {
    var text: String? = null
}
