/*
 * Event that carries a weak reference to a cell's view.
 */
package com.alnoren.quizgame.function.idiom.event

import com.alnoren.quizgame.function.idiom.view.GridItemView
import java.lang.ref.WeakReference

class GridItemViewEvent(private val viewRef: WeakReference<GridItemView>)
