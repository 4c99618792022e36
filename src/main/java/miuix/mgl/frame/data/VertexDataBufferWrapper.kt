/*
 * Turns a VertexDataItem's vertex array and optional indices into NIO buffers through BufferUtil,
 * replacing both buffers on every call.
 */
package miuix.mgl.frame.data

import java.nio.Buffer

import miuix.mgl.frame.common.BufferUtil

/**
 * 封装顶点坐标信息
 */
class VertexDataBufferWrapper {
    ////////////// 封装需要传入的顶点坐标数据
    var dataBuffer: Buffer? = null
        private set

    //////修饰坐标点的索引数据
    var indicesBuffer: Buffer? = null
        private set

    /**
     * 顶点数据要转成buffer
     */
    fun initDataBuffer(vertexDataItem: VertexDataItem<out Any>) {
        val c = vertexDataItem.vertexData.javaClass
        // Only FloatArray, IntArray and ShortArray are converted; any other vertex type leaves
        // dataBuffer null, and attributes then receive that null.
        dataBuffer = when {
            c == FloatArray::class.java -> BufferUtil.createFloatBuffer(vertexDataItem.vertexData as FloatArray)
            c == IntArray::class.java -> BufferUtil.createIntBuffer(vertexDataItem.vertexData as IntArray)
            c == ShortArray::class.java -> BufferUtil.createShortBuffer(vertexDataItem.vertexData as ShortArray)
            else -> null
        }
        // Indices always become an int buffer.
        indicesBuffer = if (vertexDataItem.indices != null) BufferUtil.createIntBuffer(vertexDataItem.indices!!) else null
    }
}
