/*
 * Shows the fit_bg image, cropped to the screen's aspect ratio when the screen is relatively wider
 * than the image; nothing is shown if the attribute is absent.
 */
package com.alnoren.quizgame.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.alnoren.quizgame.common.util.BitmapUtils
import com.alnoren.quizgame.common.util.ScreenUtils
import quizgame.app.R

class FitBgImageView(context: Context, set: AttributeSet?) : AppCompatImageView(context, set) {
    init {
        val attr = context.obtainStyledAttributes(set, R.styleable._FitBg)
        val bgRes = attr.getResourceId(R.styleable._FitBg_fit_bg, 0)
        // 0 is the default when the attribute is missing, so only a real resource id gets decoded.
        if (bgRes > 0) {
            var originalBg = BitmapFactory.decodeResource(context.resources, bgRes)
            val screenWidth = ScreenUtils.getScreenWidth()
            val screenHeight = ScreenUtils.getScreenHeight()
            val bgWidth = originalBg.width
            val screenRatio = screenWidth * 1.0 / screenHeight
            val bgRatio = bgWidth * 1.0 / originalBg.height
            // screen is relatively wider than the background: cut the background's height to the screen's ratio
            if (screenRatio > bgRatio) {
                val newWidth = bgWidth
                // For example, a 1080x2400 image on a 1080x1920 screen keeps its width and its top
                // 1920 rows. A relatively taller screen leaves the image uncropped.
                val newHeight = newWidth * screenHeight / screenWidth
                originalBg = BitmapUtils.crop(originalBg, Rect(0, 0, newWidth, newHeight))
            }
            setImageBitmap(originalBg)
        }
        attr.recycle()
    }
}
