/*
 * Per flip, onFlip fires on the tap, onFlipStart when the animation starts, and onFlipEnd after it
 * finishes.
 */
package com.alnoren.quizgame.function.flopcard

interface FlipCallback {
    fun onFlipStart()
    fun onFlip(position: Int)
    fun onFlipEnd(position: Int)
}
