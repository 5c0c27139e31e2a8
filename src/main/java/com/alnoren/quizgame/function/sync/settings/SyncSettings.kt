/*
 * Holds a private retry limit of 3 and an empty Defaults companion.
 */
package com.alnoren.quizgame.function.sync.settings

class SyncSettings {
    private var maxRetries: Int = 3

    companion object Defaults {
    }
}
