/*
 * Base class for one GL shader program and its vertex data. onSurfaceCreated builds the vertex
 * data item, creates programId from the vertex and fragment sources, and runs the subclass init,
 * where putAttrib and putUniform register inputs. It then initializes the data buffers. Each draw
 * runs prepareDraw, hands programId, the data and drawMode to a RenderDelegate, and then calls
 * drawComplete. The renderer property is assigned by the renderer's putShader.
 */
package miuix.mgl.frame.mishader

import android.opengl.GLES20
import miuix.mgl.frame.common.LogUtils
import miuix.mgl.frame.data.AbsData
import miuix.mgl.frame.data.DataAttrib
import miuix.mgl.frame.data.DataUniform
import miuix.mgl.frame.data.VertexDataItem
import miuix.mgl.frame.mirender.AbsMiRenderer
import miuix.mgl.frame.mirender.RenderDelegate
import miuix.mgl.frame.shaderutils.GLESAdapter

abstract class AbsMiShaderProgram<T : Any, R : AbsMiRenderer<T>> {
    companion object {
        private const val TAG = "AbsShaderProgram"
    }

    var programId: Int = 0
    /**
     * Next texture unit to give a sampler2D uniform; it is reset to 0 on every surface creation.
     */
    var index: Int = 0
    var vertexDataItem: VertexDataItem<T>? = null

    lateinit var renderer: R

    private var renderDelegate: RenderDelegate = RenderDelegate()

    abstract fun onCreateVertexDataItem(): VertexDataItem<T>

    abstract fun onGetFShaderString(): String
    abstract fun onGetVShaderString(): String

    abstract fun onShaderProgramInit()

    /**
     * putAttrib and putUniform dereference vertexDataItem and query programId, so they belong in
     * onShaderProgramInit or later.
     */
    fun onSurfaceCreated() {
        LogUtils.d(TAG, "initShader: ${this::class.java.simpleName}")
        vertexDataItem = onCreateVertexDataItem()
        index = 0
        programId =
            GLESAdapter.createProgram(onGetVShaderString(), onGetFShaderString())

        onShaderProgramInit()

        shaderProgramInitDone()
    }

    fun shaderProgramInitDone() {
        LogUtils.d(TAG, "putAttributeAndUniformDone: ")
        // This runs after onShaderProgramInit, so the buffers are built with every attribute and
        // uniform already registered.
        vertexDataItem!!.initDataBuffer()
    }

    fun updateVertexDataItem(vertexData: T, indiceData: IntArray?) {
        vertexDataItem?.updateVertexData(vertexData, indiceData)
    }

    open fun onSurfaceChanged(width: Int, height: Int) {
        // Holds the current surface size as floats; for example, 1080 by 2340 becomes [1080f,
        // 2340f].
        resolution[0] = width.toFloat()
        resolution[1] = height.toFloat()
    }

    fun <VT : Any> putAttrib(
        varType: String,
        name: String,
        value: VT,
        count: Int,
        componentCount: Int,
    ): AbsMiShaderProgram<*, *> {
        val attrib = DataAttrib(varType, name, value, count, componentCount)
        attrib.location = GLESAdapter.getAttribLocation(programId, attrib.name)
        vertexDataItem!!.putAttribute(attrib)
        return this
    }

    fun <VT : Any> putUniform(
        varType: String,
        name: String,
        value: VT,
    ): AbsMiShaderProgram<*, *> {
        val uniform = DataUniform(varType, name, value)
        if ("sampler2D" == varType) {
            // Samplers take units in registration order, so the first sampler2D gets 0 and the
            // second gets 1. Other types don't consume a unit.
            uniform.textureIndex = index++
        }
        uniform.location = GLESAdapter.getUniformLocation(programId, uniform.name)
        vertexDataItem!!.putUniform(uniform)
        return this
    }

    fun <VT : Any> updateUniformValue(
        name: String,
        value: VT,
    ) {
        val uniform: AbsData<VT>? = vertexDataItem!!.getUniform<VT>(name)
        // A name that was never registered is silently ignored.
        if (uniform != null) {
            uniform.value = value
        }
    }

    fun <VT : Any> initUniformValue(
        name: String,
        value: VT,
    ) {
        val uniform: AbsData<VT>? = vertexDataItem!!.getUniform<VT>(name)
        if (uniform != null) {
            uniform.value = value
        }
    }

    open fun prepareDraw() {
        onPrepareDraw()
    }

    abstract fun onPrepareDraw()

    open fun drawComplete() {}

    var drawMode: Int = GLES20.GL_TRIANGLE_FAN

    val resolution: FloatArray = floatArrayOf(0f, 0f)

    /**
     * Always returns 0 once the prepare, draw and complete steps have run.
     */
    fun onDrawShader(): Int {
        prepareDraw()
        renderDelegate.onDrawDefault(programId, vertexDataItem!!, drawMode)
        drawComplete()
        return 0
    }
}
