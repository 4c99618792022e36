/*
 * Base for objects that push one shader input to GL. assignValueEntrance logs the data's name and
 * location when draw logging is on, then calls assignValue, which uniform subclasses override; the
 * default handles only vertex attributes.
 */
package miuix.mgl.frame.assignment

import miuix.mgl.frame.common.LogUtils
import miuix.mgl.frame.data.AbsData
import miuix.mgl.frame.data.DataAttrib
import miuix.mgl.frame.shaderutils.GLESAdapter

abstract class AbsAssigner<T : AbsData<*>> {
    /**
     * Log tag shared by every subclass, so all assigners log under one name.
     */
    val TAG: String = "AbsAssign"


    fun assignValueEntrance(index: Int, absData: T) {
        if (LogUtils.DrawLogOpen) {
            LogUtils.d(TAG, "assignValue: " + absData.name + " -> location:" + absData.location + " value ===============>")
        }
        assignValue(index, absData)
    }

    /**
     * Only DataAttrib gets GL calls here; any other AbsData passes through untouched. If
     * dataBuffer is null, both position moves are skipped, but the attribute pointer is still set
     * and enabled.
     */
    open fun assignValue(index: Int, absData: T) {
        if(absData is DataAttrib<*>) {
            absData.dataBuffer?.position(absData.componentOffset)
            GLESAdapter.glVertexAttribPointer(
                absData.location,
                absData.componentCount,
                absData.componentType,
                false,
                absData.stride,
                absData.componentOffsetByte
            )
            GLESAdapter.glEnableVertexAttribArray(absData.location)
            // Rewinds the buffer to its start after setup.
            absData.dataBuffer?.position(0)
        }
    }
}
