package miuix.mgl.frame.annotation

/**
 * A float vector or matrix uniform with its first value (a default of the type's size is used when the sizes differ).
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class AnnoUniformFloatArray(val type: String, val value: FloatArray = [])
