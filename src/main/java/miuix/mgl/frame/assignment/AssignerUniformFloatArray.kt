/*
 * Uploads float vector and matrix uniforms from a FloatArray, with a BaseSingleton companion
 * supplying instances through the private constructor. assignValue chooses the GL call from
 * varType: mat2, mat3 and mat4 use the matrix calls, vec2 to vec4 use per-component calls, and
 * other types send nothing.
 */
package miuix.mgl.frame.assignment

import kotlin.reflect.KFunction

import miuix.mgl.frame.common.LogUtils
import miuix.mgl.frame.data.DataUniform
import miuix.mgl.frame.shaderutils.GLESAdapter

class AssignerUniformFloatArray private constructor() : AbsAssigner<DataUniform<FloatArray>>() {


    companion object : BaseSingleton() {
        override val creator: KFunction<AssignerUniformFloatArray> = ::AssignerUniformFloatArray
    }

    override fun assignValue(index: Int, absData: DataUniform<FloatArray>) {
        // The comma-joined dump is built only when draw logging is on, so normal draws skip the
        // string work.
        if (LogUtils.DrawLogOpen) {
            val sb = StringBuilder()
            for (i in absData.value.indices) {
                sb.append(absData.value[i].toString() + ", ")
            }
            LogUtils.d(
                TAG,
                "             >>>  " + sb + "    AssignUniformFloatArray"
            )
        }
        // Matrix branches pass count, transpose, the whole array and matrixOffset straight on, so
        // the array from matrixOffset must hold data for count matrices. Vector branches ignore
        // count and offset and read elements 0 to 1, 2 or 3 by index, so a shorter array throws
        // and extra elements are ignored.
        when (absData.varType) {
            "mat2" -> GLESAdapter.glUniformMatrix2fv(
                absData.location,
                absData.count,
                absData.transpose,
                absData.value,
                absData.matrixOffset
            )
            "mat3" -> GLESAdapter.glUniformMatrix3fv(
                absData.location,
                absData.count,
                absData.transpose,
                absData.value,
                absData.matrixOffset
            )
            "mat4" -> {
                GLESAdapter.glUniformMatrix4fv(
                    absData.location,
                    absData.count,
                    absData.transpose,
                    absData.value,
                    absData.matrixOffset
                )
            }

            "vec2" -> GLESAdapter.glUniform2f(absData.location, absData.value[0], absData.value[1])
            "vec3" -> GLESAdapter.glUniform3f(
                absData.location,
                absData.value[0],
                absData.value[1],
                absData.value[2]
            )

            "vec4" -> GLESAdapter.glUniform4f(
                absData.location,
                absData.value[0],
                absData.value[1],
                absData.value[2],
                absData.value[3]
            )
        }
    }
}
