/*
 * A splash step that observes the config LiveData for one AB sid and ignores loading states. It
 * goes through the base class callbacks, so the progress and result handlers passed in are the
 * ones invoked.
 */
package com.alnoren.quizgame.function.splash.logic

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.alnoren.quizgame.common.LoadResult
import com.alnoren.quizgame.config.ConfigManager

/**
 * Waits for the ad-load AB config (sid 1161): on its first answer the progress goes to 50 and the
 * result (success or not) is reported.
 */
internal class LoadingController(
    private val owner: LifecycleOwner,
    onProgressUpdate: (progress: Int) -> Unit,
    onLogicFinish: (result: Boolean) -> Unit
) : SplashLogicBase<Boolean>(onProgressUpdate, onLogicFinish) {

    private var loaded = false
    private var observing = false

    fun isLoaded() = loaded

    override fun onStart() {
        // Stops a second observer from being registered if onStart runs again.
        if (observing) return
        observing = true
        val liveData = ConfigManager.getInstance().getLiveData(SID_AD_LOAD)
        // observe ties the observer to owner, so if owner is destroyed before a result arrives the
        // observer is dropped and loaded stays false.
        liveData.observe(owner, object : Observer<LoadResult> {
            override fun onChanged(result: LoadResult) {
                if (result is LoadResult.LoadingResult) return
                // The observer is removed before the callbacks run, so a later config change
                // cannot report a second result.
                liveData.removeObserver(this)
                loaded = true
                progressCallback?.invoke(50)
                resultCallback?.invoke(result is LoadResult.SuccessResult)
            }
        })
    }

    companion object {
        private const val SID_AD_LOAD = 1161
    }
}
