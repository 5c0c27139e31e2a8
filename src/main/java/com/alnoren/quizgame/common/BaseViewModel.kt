/*
 * Lets a ViewModel launch coroutines on the main thread directly; onCleared cancels them all.
 */
package com.alnoren.quizgame.common

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/** A ViewModel that is also the scope of its coroutines, cancelled when it is cleared. */
abstract class BaseViewModel : ViewModel(), CoroutineScope {

    /**
     * SupervisorJob stops one failed child from cancelling its siblings or the scope.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.Main

    override fun onCleared() {
        // Cancels the job, so coroutines launched after clearing do not run.
        cancel()
    }
}
