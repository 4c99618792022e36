/*
 * Base renderer that serves both GLSurfaceView and GLTextureView by fixing the order of GL
 * callbacks and delegating to subclass hooks and a ShaderProgramContainer. On creation it sets the
 * clear color, lets subclasses register shaders, initializes those shaders and then calls the
 * subclass hook. On a size change it sets the viewport and forwards the adjusted size. Each frame
 * it clears the buffer and then either lets the subclass draw or draws every registered shader.
 */
package miuix.mgl.frame.mirender

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import miuix.mgl.frame.common.LogUtils
import miuix.mgl.frame.extension.GLTextureView
import miuix.mgl.frame.mishader.AbsMiShaderProgram
import miuix.mgl.frame.mishader.ShaderProgramContainer
import miuix.mgl.frame.shaderutils.GLESAdapter

abstract class AbsMiRenderer<T : Any> : GLSurfaceView.Renderer, GLTextureView.Renderer {
    private val TAG = AbsMiRenderer::class.java.simpleName

    /**
     * Override this to map the surface size to a different logical size, which is what the hooks
     * and shaders receive.
     */
    open fun getRealWidth(width: Int): Int {
        return width
    }

    open fun getRealHeight(height: Int): Int {
        return height
    }

    var defaultBackColor = GLESAdapter.DEFAULT_CLEAR_COLOR
    var defaultBackMask = GLES20.GL_COLOR_BUFFER_BIT

    val shaderProgramContainer: ShaderProgramContainer<T> by lazy {
        ShaderProgramContainer()
    }


    final override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
        LogUtils.d("MiRenderer", "onSurfaceCreated: begin")
        GLESAdapter.glClearColor(
            defaultBackColor[0],
            defaultBackColor[1],
            defaultBackColor[2],
            defaultBackColor[3]
        )

        // Shaders must be in the container before the container initializes them. The subclass
        // hook runs last, so it sees programs that already exist.
        addShaderWhenSurfaceCreated()
        shaderProgramContainer.onSurfaceCreated()
        onSurfaceCreated(config)

        LogUtils.d("MiRenderer", "onSurfaceCreated: end")
    }

    final override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
        val realWidth = getRealWidth(width)
        val realHeight = getRealHeight(height)
        // The viewport uses the raw surface size, while the hooks and shaders get the values from
        // getRealWidth and getRealHeight.
        GLESAdapter.glViewport(0, 0, width, height)
        onSurfaceChanged(realWidth, realHeight)
        shaderProgramContainer.onSurfaceChanged(realWidth, realHeight)
    }

    abstract fun onSurfaceCreated(config: EGLConfig)

    abstract fun onSurfaceChanged(width: Int, height: Int)

    override fun onSurfaceDestroyed() {}

    abstract fun onDrawFrame(): Boolean

    open fun addShaderWhenSurfaceCreated() {}

    final override fun onDrawFrame(gl: GL10) {
        defaultDrawFrame()
    }

    override fun onDrawFrame(gl: GL10, ctx: Any?): Boolean {
        defaultDrawFrame()
        return true
    }

    fun defaultDrawFrame() {
        GLESAdapter.glClear(defaultBackMask)
        // A true return means the subclass drew the frame itself, and the container's shaders are
        // skipped. A false return draws all of them.
        if (!onDrawFrame()) {
            shaderProgramContainer.onDrawShaders()
        }
    }

    fun putShader(
        index: Int,
        absMiShaderProgram: AbsMiShaderProgram<T, *>
    ): AbsMiRenderer<T> {
        (absMiShaderProgram as AbsMiShaderProgram<T, AbsMiRenderer<T>>).renderer = this
        shaderProgramContainer.putShader(index, absMiShaderProgram)
        return this
    }
}
