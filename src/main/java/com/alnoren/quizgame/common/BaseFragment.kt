/*
 * Base for fragments; its nested FragmentRef lets handlers reach a fragment without keeping it
 * alive.
 */
package com.alnoren.quizgame.common

import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

abstract class BaseFragment : Fragment() {

    /** Holds a fragment weakly, for handlers that may outlive it. */
    open class FragmentRef<T : Fragment>(fragment: T? = null) {
        /**
         * fragment() returns null when no fragment was given or once it has been collected.
         */
        private val ref = WeakReference(fragment)

        fun fragment(): T? = ref.get()
    }
}
