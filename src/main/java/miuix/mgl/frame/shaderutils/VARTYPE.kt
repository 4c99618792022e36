package miuix.mgl.frame.shaderutils

/**
 * Default values of the GLSL variable types, used where an annotation gives none or one of the wrong
 * size: zero vectors and identity matrices.
 */
object VARTYPE {
    @JvmField
    val DEFAULT_VEC2 = FloatArray(2)

    @JvmField
    val DEFAULT_VEC3 = FloatArray(3)

    @JvmField
    val DEFAULT_VEC4 = FloatArray(4)

    @JvmField
    val DEFAULT_MAT3 = floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f)

    @JvmField
    val DEFAULT_MAT4 = floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f)

    @JvmField
    val DEFAULT_IVEC2 = IntArray(2)

    @JvmField
    val DEFAULT_IVEC3 = IntArray(3)

    @JvmField
    val DEFAULT_IVEC4 = IntArray(4)
}
