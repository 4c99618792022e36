/*
 * Groups one vertex array with its attributes and uniforms, each keyed by name hash. All
 * attributes must be put before the first initDataBuffer, which fixes the per-vertex component
 * total into the stride and pushes stride, buffer and byte offsets into every attribute.
 * updateVertexData swaps the array and buffer but keeps that layout, and updateAttribs and
 * updateUniforms pass the program id to each assigner every frame.
 */
package miuix.mgl.frame.data

import android.util.SparseArray

import miuix.mgl.frame.common.LogUtils

/**
 * 封装顶点数据及其attribute/uniform，参考openGL  VAO VBO
 */
class VertexDataItem<T : Any> {
    /**
     * 顶点坐标数据
     */
    var vertexData: T
        private set

    /**
     * 绘制顶点的顶点顺序
     */
    var indices: IntArray?
        private set

    /**
     * 顶点数据的元素个数
     */
    private var size = 0

    /**
     * totalComponent * bytesPerComponent
     */
    private var stride = 0

    /**
     * 加总所有顶点的属性的分量个数
     */
    private var totalComponent = 0
    private var bytesPerComponent = 0

    /**
     * 顶点数据转成的buffer
     */
    val vertexDataBufferWrapper: VertexDataBufferWrapper = VertexDataBufferWrapper()

    /**
     * 所有顶点的属性集合，包括位置、颜色、法线、纹理坐标等
     */
    private val aSparseArray = SparseArray<DataAttrib<*>>()

    /**
     * uniform通常采用uniform标明，但这里都用一个数组保存
     */
    private val uSparseArray = SparseArray<DataUniform<*>>()

    /**
     * @param vertexData        顶点数据
     * @param indices           索引，可能有，可能无
     */
    constructor(vertexData: T, indices: IntArray?) {
        this.vertexData = vertexData
        this.indices = indices
    }

    fun initDataBuffer() {
        // Stride becomes nonzero after the first sizing when attributes exist, so later calls only
        // refresh the attributes.
        if (stride == 0) {
            val c = vertexData.javaClass
            if (c == FloatArray::class.java) {
                bytesPerComponent = 4
                size = (vertexData as FloatArray).size
            } else if (c == IntArray::class.java) {
                bytesPerComponent = 4
                size = (vertexData as IntArray).size
            } else if (c == ShortArray::class.java) {
                bytesPerComponent = 2
                size = (vertexData as ShortArray).size
            }
            // Example: position (3) plus color (4) in a FloatArray gives totalComponent 7 and a
            // stride of 7 * 4 = 28 bytes.
            stride = totalComponent * bytesPerComponent
            vertexDataBufferWrapper.initDataBuffer(this)
        }
        for (i in 0 until aSparseArray.size()) {
            aSparseArray.valueAt(i).stride = stride
            aSparseArray.valueAt(i).dataBuffer = vertexDataBufferWrapper.dataBuffer
            // Color after a 3-component position has offset 3, so 12 bytes for floats.
            aSparseArray.valueAt(i).componentOffsetByte = (aSparseArray.valueAt(i).componentOffset
                    * bytesPerComponent)
        }
    }

    /**
     * 更新顶点数据，当子矩形的坐标数据变化时候，用来更新位置数据用
     */
    fun updateVertexData(vertexData: T, indices: IntArray?) {
        // Stride and bytesPerComponent are kept, so the new array should use the same element type
        // and layout.
        this.vertexData = vertexData
        this.indices = indices
        val c = vertexData.javaClass
        if (c == FloatArray::class.java) {
            size = (vertexData as FloatArray).size
        } else if (c == IntArray::class.java) {
            size = (vertexData as IntArray).size
        } else if (c == ShortArray::class.java) {
            size = (vertexData as ShortArray).size
        }
        vertexDataBufferWrapper.initDataBuffer(this)
        for (i in 0 until aSparseArray.size()) {
            aSparseArray.valueAt(i).dataBuffer = vertexDataBufferWrapper.dataBuffer
        }
    }

    /**
     * Vertex count: 28 floats at 7 components each gives 4; throws ArithmeticException while
     * totalComponent is 0.
     */
    val count: Int
        get() = size / totalComponent

    fun getBufferSize(count: Int): Int {
        return count * bytesPerComponent
    }

    fun <VT : Any> putAttribute(dataAttrib: DataAttrib<VT>) {
        // Keys by name hash, so an attribute with the same name replaces the earlier one, though
        // its components are still added to totalComponent.
        aSparseArray.put(dataAttrib.name.hashCode(), dataAttrib)
        if (stride == 0) {
            totalComponent += dataAttrib.componentCount
        }
    }

    fun <VT : Any> putUniform(dataUniform: DataUniform<VT>) {
        uSparseArray.put(dataUniform.name.hashCode(), dataUniform)
    }

    fun <VT : Any> getUniform(name: String): DataUniform<VT>? {
        return uSparseArray[name.hashCode()] as DataUniform<VT>?
    }

    fun updateAttribs(programId: Int) {
        for (i in 0 until aSparseArray.size()) {
            if (aSparseArray.valueAt(i).updateWhenOnDrawFrame) {
                // Every attribute receives the whole vertex array as its value and the program id
                // as start.
                aSparseArray.valueAt(i).assignValue(programId, vertexData)
            }
        }
    }

    fun updateUniforms(programId: Int) {
        if (LogUtils.DrawLogOpen) LogUtils.d(TAG, "bindData: update uniform begin  ------->")
        for (i in 0 until uSparseArray.size()) {
            // Each uniform is reassigned its own value, so its assigner reruns every frame.
            uSparseArray.valueAt(i).assignValue(programId, uSparseArray.valueAt(i).value)
        }
        if (LogUtils.DrawLogOpen) LogUtils.d(TAG, "bindData: update uniform end  ------->")
    }

    companion object {
        private const val TAG = "VertexDataItem"
    }
}
