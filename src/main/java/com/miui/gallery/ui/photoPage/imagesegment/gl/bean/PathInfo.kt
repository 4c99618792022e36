/*
 * Scales a stored path length to the drawing width and advances a looping progress fraction by
 * elapsed time.
 */
package com.miui.gallery.ui.photoPage.imagesegment.gl.bean

import kotlin.math.floor

// 存储路径的长度，尺寸信息等等
class PathInfo {
    //动画速度
    val loopSpeed = 0.5f
    //镜头长度
    var maxLength = 0.0f
    //镜头宽度
    var width = 0.0f

    //镜头高度
    var height = 0.0f

    fun getPathLength(width: Float): Float{
        return maxLength / this.width * width
    }

    //在绘制该路径的镜头下，路径动画运动完的延迟
    fun getLoopTime(width: Float): Float{
        return getPathLength(width)  / loopSpeed
    }

    //计算边框动画进度
    fun convertProgress(uProgress: Float,deltaTime:Float,width: Float):Float{
        var loopTime = getLoopTime(width)
        var cycleTime = loopTime
        // Turns the fraction back into time, adds deltaTime, floors and wraps; e.g. loopTime 100,
        // uProgress 0.25, deltaTime 30.7 gives floor(55.7) = 55, so 0.55.
        return (floor(uProgress * loopTime + deltaTime).toDouble() % cycleTime.toDouble() / cycleTime.toDouble()).toFloat()
    }

}
