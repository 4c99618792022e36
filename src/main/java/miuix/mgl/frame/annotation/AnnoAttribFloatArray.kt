package miuix.mgl.frame.annotation

/**
 * A float vector or matrix vertex attribute (vec2..vec4, mat2..mat4): the field's value is its name in the shader.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class AnnoAttribFloatArray(val type: String, val componentCount: Int, val componentOffset: Int = 0)
