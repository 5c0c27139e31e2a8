/*
 * Wraps a Kotlin lambda as a Runnable so it can be posted to a Handler.
 */
package com.alnoren.quizgame.livedata

internal class FunctionRunnable constructor(
  private val function: () -> Unit
) : Runnable {

  override fun run() {
    function()
  }
}
