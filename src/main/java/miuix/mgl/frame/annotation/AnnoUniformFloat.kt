package miuix.mgl.frame.annotation

/**
 * A float uniform with its first value: the field's value is its name in the shader.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class AnnoUniformFloat(val type: String = "float", val value: Float = 0f)
