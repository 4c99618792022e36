package miuix.mgl.frame.annotation

/**
 * An int uniform: the field's value is its name in the shader. For a "sampler2D", textureSrcId is the
 * drawable loaded as its texture, with the given wrap and filter modes (-1001: the loader's defaults).
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class AnnoUniformInt(
    val type: String = "int",
    val value: Int = 0,
    val textureSrcId: Int = 0,
    val sGlLinear: Int = -1001,
    val tGLLinear: Int = -1001,
    val minGLLinear: Int = -1001,
    val magGLLinear: Int = -1001
)
