/*
 * Base renderer for FloatArray vertex data that keeps an identity 4x4 matrix and a start
 * timestamp, and registers its shader-program fields automatically when the surface is created.
 */
package miuix.mgl.frame.mirender

import android.opengl.Matrix
import miuix.mgl.frame.annotation.AnnoShader
import miuix.mgl.frame.mishader.AbsMiShaderProgram

abstract class AbsDefaultMiRender : AbsMiRenderer<FloatArray>() {
    val matrix: FloatArray = FloatArray(16)
    /**
     * Wall-clock milliseconds at construction, available to subclasses as a time origin.
     */
    val globalStartTime = System.currentTimeMillis()

    init {
        Matrix.setIdentityM(matrix, 0)
    }

    // registers every field annotated with @AnnoShader as a shader, in declaration order
    @Suppress("UNCHECKED_CAST")
    final override fun addShaderWhenSurfaceCreated() {
        super.addShaderWhenSurfaceCreated()
        var index = 0
        // Only fields declared on the runtime class itself are scanned, not inherited ones.
        javaClass.declaredFields.forEach {
            it.isAccessible = true
            if (it.getAnnotation(AnnoShader::class.java) != null) {
                val fieldValue = it.get(this)
                // A null field is skipped without using an index, so indices stay contiguous:
                // fields A (null), B and C give B index 0 and C index 1.
                fieldValue?.let { shader ->
                    putShader(
                        index++,
                        shader as AbsMiShaderProgram<FloatArray, *>
                    )
                }
            }
        }
    }

}
