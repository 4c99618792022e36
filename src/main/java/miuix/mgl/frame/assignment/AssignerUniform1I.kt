/*
 * Uploads int and 2D sampler uniforms through a BaseSingleton companion built on the private
 * constructor; assignValue picks its GL calls from the varType string, and any other varType makes
 * no GL call.
 */
package miuix.mgl.frame.assignment

import android.opengl.GLES20
import kotlin.reflect.KFunction

import miuix.mgl.frame.common.LogUtils
import miuix.mgl.frame.data.DataUniform
import miuix.mgl.frame.shaderutils.GLESAdapter

class AssignerUniform1I private constructor() : AbsAssigner<DataUniform<Int>>() {


    companion object : BaseSingleton() {
        override val creator: KFunction<AssignerUniform1I> = ::AssignerUniform1I
    }

    override fun assignValue(index: Int, absData: DataUniform<Int>) {
        if (LogUtils.DrawLogOpen) LogUtils.d(
            TAG,
            "       >>>  " + absData.value + "    AssignUniform1i"
        )
        when (absData.varType) {
            "int" -> GLESAdapter.glUniform1i(absData.location, absData.value)
            "sampler2D" -> {
                // A non-positive texture id is only logged as an error; binding still goes ahead.
                if (absData.value <= 0) {
                    LogUtils.e(
                        TAG,
                        "             >>> " + absData.name + "  " + absData.value + "  sampler2D value <= 0" + "   AssignUniform1i"
                    )
                }
                // Order matters: the unit must be active before glBindTexture, and the sampler
                // uniform gets the unit number, not the texture id. Example: textureIndex 2 with
                // value 15 binds texture 15 on GL_TEXTURE2 and sets the uniform to 2.
                GLESAdapter.glActiveTexture(absData.textureIndex + GLES20.GL_TEXTURE0)
                // 设定活跃的纹理单元, 目的：用对应的纹理 id 填充对应纹理单元
                GLESAdapter.glBindTexture(GLES20.GL_TEXTURE_2D, absData.value)
                GLESAdapter.glUniform1i(
                    absData.location,
                    absData.textureIndex
                )
                // 相用当前纹理单元的采样器，告诉他应该采用哪个纹理单元
            }
        }
    }
}
