/*
 * Crops by a Rect, which must lie inside the bitmap with a positive size, or createBitmap throws
 * IllegalArgumentException.
 */
package com.alnoren.quizgame.common.util

import android.graphics.Bitmap
import android.graphics.Rect

object BitmapUtils {
    /** The part of the bitmap inside rect. */
    fun crop(bitmap: Bitmap, rect: Rect): Bitmap =
        Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height())
}
