/*
 * Moves a view along a Path frame by frame. It places the view at the interpolated fraction of the
 * path's length, shifted left by half its width, and rotates it linearly toward rotationDegrees.
 */
package com.alnoren.quizgame.function.redpacketrain

import android.graphics.Path
import android.graphics.PathMeasure
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class RedPacketPathAnimation(private val path: Path,private val rotationDegrees: Float, private val view: View) : Animation() {
    private val pathMeasure = PathMeasure(path, false)
    private val position = FloatArray(2)
    private val tangent = FloatArray(2)
    /**
     * At interpolatedTime 0.5 on a 1000 px path, the view sits 500 px along with half the
     * rotation.
     */
    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // 计算动画当前位置
        pathMeasure.getPosTan(pathMeasure.length * interpolatedTime, position, tangent)

        // 设置视图位置
        view.x = position[0] - view.measuredWidth/2 // 宽度补偿
        view.y = position[1]
        // 添加随机旋转
        view.rotation = rotationDegrees * interpolatedTime// 随机旋转
    }
}
