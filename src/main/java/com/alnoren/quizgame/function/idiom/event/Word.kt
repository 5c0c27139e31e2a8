/*
 * Immutable holder for a single word string.
 */
package com.alnoren.quizgame.function.idiom.event

class Word(val word: String)
