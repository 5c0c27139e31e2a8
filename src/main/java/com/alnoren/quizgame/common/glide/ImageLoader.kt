/*
 * A small builder: with(context) makes a loader, load stores a drawable id, and into sets that
 * drawable on the view at once; load must come before into.
 */
package com.alnoren.quizgame.common.glide

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes

/** Puts a drawable resource into an ImageView. */
class ImageLoader private constructor(private val context: Context) {
    @DrawableRes
    private var res = 0

    fun load(@DrawableRes res: Int) = apply { this.res = res }

    fun into(view: ImageView) = view.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, res))

    companion object {
        fun with(context: Context) = ImageLoader(context)
    }
}
