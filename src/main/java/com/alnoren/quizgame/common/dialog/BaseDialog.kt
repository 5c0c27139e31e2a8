/*
 * Gives every dialog its own Lifecycle, driven by the Dialog callbacks. onCreate sends ON_CREATE,
 * onStart sends ON_RESUME and onStop sends ON_DESTROY, after which the registry is dropped and
 * rebuilt on the next read. Subclasses override the open hooks. Callers set a result flag and a
 * dismiss callback, which onStop fires. open() builds a listed type reflectively, parking the
 * activity in host for its constructor.
 */
package com.alnoren.quizgame.common.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.alnoren.quizgame.common.QuizAppState
import quizgame.app.R
import kotlin.reflect.KClass

/**
 * The app's dialog: a LifecycleOwner that is DESTROYED once dismissed, with show/back/close hooks
 * and a result callback `(dialog, flag)` fired on dismiss.
 */
@Suppress("UNCHECKED_CAST")
abstract class BaseDialog<T : BaseDialog<T>>(activity: Activity?, tag: String?) :
    Dialog(activity ?: host, R.style.BaseDialogStyle), LifecycleOwner {

    /**
     * A null activity falls back to host, which is only set inside open(); building a dialog with
     * null anywhere else fails on the !!.
     */
    val activity: Activity = activity ?: host!!

    val tag: String = tag.orEmpty()

    private var registry: LifecycleRegistry? = null

    /**
     * Nothing resets this between shows, so a flag set during one show reaches the next show's
     * callback unless setResult is called again.
     */
    private var result = false

    private var dismissCallback: ((T, Boolean) -> Unit)? = null

    override fun getLifecycle(): Lifecycle = registry ?: LifecycleRegistry(this).also { registry = it }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFullScreen()) window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        (lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        (lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    /** Runs once per real dismiss; a new lifecycle serves the next show. */
    override fun onStop() {
        (lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        // The next read of lifecycle builds a fresh registry, so observers added before this
        // dismiss do not follow the dialog into a later show.
        registry = null
        super.onStop()
        // The subclass hook runs before the callback, so a subclass can still call setResult here
        // and the callback receives that flag.
        onDialogDismissed()
        dismissCallback?.invoke(this as T, result)
    }

    override fun show() {
        super.show()
        onShow()
    }

    /** Back closes the dialog only when the back hook says so. */
    override fun onBackPressed() {
        if (canDismissOnBack()) super.onBackPressed()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        onFocusChanged(hasFocus)
    }

    open fun onFocusChanged(hasFocus: Boolean) {}

    open fun isFullScreen() = false

    // back hook
    open fun canDismissOnBack() = false

    // shown hook
    open fun onShow() {}

    // close hook
    open fun dismissDialog(withAnimation: Boolean) = dismiss()

    open fun onDialogDismissed() {}

    // result flag and callback
    fun setResult(flag: Boolean) { result = flag }

    fun setDismissCallback(callback: (T, Boolean) -> Unit): T {
        dismissCallback = callback
        return this as T
    }

    companion object {
        /** The activity of a dialog built without one, while open() builds it. */
        private var host: Activity? = null

        /**
         * Builds a dialog the facade lists (AppFacade.getDialogTypes) through its no-argument
         * constructor, on [activity], and shows it.
         */
        fun <D : BaseDialog<*>> open(activity: Activity, type: KClass<D>): D {
            require(type in QuizAppState.getFacade().getDialogTypes()) { "$type is not a listed dialog" }
            host = activity
            try {
                return type.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance().also { it.show() }
            } finally {
                // Cleared in finally, so a failing constructor or show cannot leave a stale
                // activity behind for a later build.
                host = null
            }
        }
    }
}
