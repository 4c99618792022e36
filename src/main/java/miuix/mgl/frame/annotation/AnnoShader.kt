package miuix.mgl.frame.annotation

/**
 * Marks a renderer field that holds a shader program; AbsDefaultMiRender registers each such field in declaration order.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class AnnoShader
