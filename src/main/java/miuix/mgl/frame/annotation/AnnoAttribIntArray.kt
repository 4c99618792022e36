package miuix.mgl.frame.annotation

/**
 * An int vector vertex attribute (vec2..vec4): the field's value is its name in the shader.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class AnnoAttribIntArray(val type: String, val componentCount: Int, val componentOffset: Int = 0)
