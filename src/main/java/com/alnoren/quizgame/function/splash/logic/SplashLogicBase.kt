/*
 * Holds the shared progress and result callbacks plus empty lifecycle hooks that subclasses
 * override as needed.
 */
package com.alnoren.quizgame.function.splash.logic

/** Splash界面逻辑基类 */
internal abstract class SplashLogicBase<T>(
    protected val progressCallback: ((progress: Int) -> Unit)?,
    protected val resultCallback: ((result: T) -> Unit)?
) {

    open fun onCreate() {}

    open fun onStart() {}

    open fun onStop() {}

    open fun onDestroy() {}
}
