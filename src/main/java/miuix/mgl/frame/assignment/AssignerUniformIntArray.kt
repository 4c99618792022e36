/*
 * Uploads integer vector uniforms from an IntArray, with a BaseSingleton companion supplying
 * instances through the private constructor. assignValue logs the elements when draw logging is
 * on, then picks the call from varType.
 */
package miuix.mgl.frame.assignment

import kotlin.reflect.KFunction

import miuix.mgl.frame.common.LogUtils
import miuix.mgl.frame.data.DataUniform
import miuix.mgl.frame.shaderutils.GLESAdapter

class AssignerUniformIntArray private constructor() : AbsAssigner<DataUniform<IntArray>>() {


    companion object : BaseSingleton() {
        override val creator: KFunction<AssignerUniformIntArray> = ::AssignerUniformIntArray
    }

    override fun assignValue(index: Int, absData: DataUniform<IntArray>) {
        if (LogUtils.DrawLogOpen) {
            val sb = StringBuilder()
            for (i in absData.value.indices) {
                sb.append(absData.value[i].toString() + ", ")
            }
            LogUtils.d(TAG, "  >>>  " + sb + "    AssignUniformIntArray")
        }
        // ivec2, ivec3 and ivec4 read elements 0 to 1, 2 or 3 by index, so an array shorter than
        // its type throws and extra elements are ignored. Any other varType, including plain int
        // or matrices, sends nothing.
        when (absData.varType) {
            "ivec2" -> GLESAdapter.glUniform2i(
                absData.location,
                absData.value[0],
                absData.value[1]
            )
            "ivec3" -> GLESAdapter.glUniform3i(
                absData.location,
                absData.value[0],
                absData.value[1],
                absData.value[2]
            )
            "ivec4" -> GLESAdapter.glUniform4i(
                absData.location,
                absData.value[0],
                absData.value[1],
                absData.value[2],
                absData.value[3]
            )
        }
    }
}
