package miuix.mgl.frame.annotation

/**
 * An int vertex attribute: the field's value is its name in the shader.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class AnnoAttribInt(val type: String = "int", val value: Int = 0, val componentCount: Int = 1, val componentOffset: Int = 0)
