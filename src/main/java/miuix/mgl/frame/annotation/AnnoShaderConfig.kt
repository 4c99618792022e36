package miuix.mgl.frame.annotation

import android.opengl.GLES20

/**
 * The configuration of a shader program class: its vertex and fragment shader sources (raw resources),
 * whether it clears and blends before drawing, the blend factors and equation, the draw mode and
 * whether the default position/UV attributes are registered.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class AnnoShaderConfig(
    val vertexShader: Int,
    val fragmentShader: Int,
    val needClear: Boolean = false,
    val needBlend: Boolean = false,
    val sfactor: Int = GLES20.GL_SRC_ALPHA,
    val dfactor: Int = GLES20.GL_ONE_MINUS_SRC_ALPHA,
    val blendFunc: Int = GLES20.GL_FUNC_ADD,
    val useDefaultAttrib: Boolean = true,
    val drawMode: Int = GLES20.GL_TRIANGLE_FAN
)
