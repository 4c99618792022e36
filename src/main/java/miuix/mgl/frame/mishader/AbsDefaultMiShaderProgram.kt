package miuix.mgl.frame.mishader

import android.opengl.GLES20
import miuix.mgl.frame.MglApplication
import miuix.mgl.frame.annotation.AnnoShaderConfig
import miuix.mgl.frame.annotation.processor.AnnoAttibUniformProcessor
import miuix.mgl.frame.data.VertexDataItem
import miuix.mgl.frame.mirender.AbsDefaultMiRender
import miuix.mgl.frame.shaderutils.GLESAdapter

/**
 * A shader program configured by its class's AnnoShaderConfig: the shader sources are raw resources,
 * the attributes and uniforms are its annotated fields (see AnnoAttibUniformProcessor), and the default
 * vertex data is a full-screen quad of position (xyz) and UV.
 */
abstract class AbsDefaultMiShaderProgram<R : AbsDefaultMiRender?> : AbsMiShaderProgram<FloatArray, R & Any>() {

    enum class VAR_ENUM(val value: String) {
        A_POSITION("aPosition"),
        A_UV("aUV"),
        U_ASPECT_RATIO("uAspectRatio"),
        U_MATRIX("uMatrix"),
        U_RESOLUTION("uResolution"),
        U_TIME("uTime")
    }

    /**
     * The values of the class's AnnoShaderConfig.
     */
    class ShaderConfig(annoShaderConfig: AnnoShaderConfig) {
        val vertexShader = annoShaderConfig.vertexShader
        val fragmentShader = annoShaderConfig.fragmentShader
        val needClear = annoShaderConfig.needClear
        val needBlend = annoShaderConfig.needBlend
        val sfactor = annoShaderConfig.sfactor
        val dfactor = annoShaderConfig.dfactor
        val blendFunc = annoShaderConfig.blendFunc
        val useDefaultAttrib = annoShaderConfig.useDefaultAttrib
        val drawMode = annoShaderConfig.drawMode
    }

    private val annoShaderConfig: AnnoShaderConfig = javaClass.getAnnotation(AnnoShaderConfig::class.java)
        ?: throw IllegalStateException("${javaClass.name} has no @AnnoShaderConfig")

    val shaderConfig = ShaderConfig(annoShaderConfig)

    /** When this program last finished a draw (ms); a program that animates by elapsed time reads it. */
    var lastDrawTime: Long = System.currentTimeMillis()

    init {
        drawMode = shaderConfig.drawMode
    }

    override fun onCreateVertexDataItem(): VertexDataItem<FloatArray> {
        return VertexDataItem(FULL_SCREEN_QUAD.copyOf(), null)
    }

    override fun onGetVShaderString(): String = readRaw(shaderConfig.vertexShader)

    override fun onGetFShaderString(): String = readRaw(shaderConfig.fragmentShader)

    override fun onShaderProgramInit() {
        AnnoAttibUniformProcessor().process(this, annoShaderConfig, shaderConfig)
    }

    /**
     * Binds the program, clears and sets up blending as configured, refreshes the default uniforms,
     * then lets the subclass update its own.
     */
    override fun prepareDraw() {
        GLESAdapter.useProgram(programId)
        if (shaderConfig.needClear) {
            GLESAdapter.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        }
        if (shaderConfig.needBlend) {
            GLESAdapter.glEnable(GLES20.GL_BLEND)
            GLESAdapter.glBlendEquation(shaderConfig.blendFunc)
            GLESAdapter.glBlendFunc(shaderConfig.sfactor, shaderConfig.dfactor)
        }
        if (resolution[1] != 0f) {
            updateUniformValue(VAR_ENUM.U_ASPECT_RATIO.value, resolution[0] / resolution[1])
        }
        updateUniformValue(VAR_ENUM.U_RESOLUTION.value, resolution)
        updateUniformValue(VAR_ENUM.U_MATRIX.value, renderer.matrix)
        updateUniformValue(VAR_ENUM.U_TIME.value, (System.currentTimeMillis() - renderer.globalStartTime) / 1000f)
        super.prepareDraw()
    }

    override fun drawComplete() {
        if (shaderConfig.needBlend) {
            GLESAdapter.glDisable(GLES20.GL_BLEND)
        }
        lastDrawTime = System.currentTimeMillis()
    }

    private fun readRaw(id: Int): String {
        return MglApplication.getInstance().resources.openRawResource(id).bufferedReader().use { it.readText() }
    }

    companion object {
        /** Four corners, each x, y, z, u, v, drawn as a triangle fan. */
        @JvmField
        val FULL_SCREEN_QUAD = floatArrayOf(
            -1f, -1f, 0f, 0f, 0f,
            1f, -1f, 0f, 1f, 0f,
            1f, 1f, 0f, 1f, 1f,
            -1f, 1f, 0f, 0f, 1f
        )
    }
}
