package miuix.mgl.frame.annotation

/**
 * An int vector uniform (ivec2..ivec4) with its first value (a default of the type's size is used when the sizes differ).
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class AnnoUniformIntArray(val type: String, val value: IntArray = [])
