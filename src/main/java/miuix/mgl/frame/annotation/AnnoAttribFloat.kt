package miuix.mgl.frame.annotation

/**
 * A float vertex attribute: the field's value is the attribute's name in the shader.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class AnnoAttribFloat(val type: String = "float", val componentCount: Int = 1, val componentOffset: Int = 0)
