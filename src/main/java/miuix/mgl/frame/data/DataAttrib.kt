/*
 * Describes one vertex attribute inside an interleaved vertex array. The constructor's size
 * becomes componentCount, and the component type is picked from the runtime class of the initial
 * value. Stride, byte offset and dataBuffer start empty and are filled in later by
 * VertexDataItem.initDataBuffer.
 */
package miuix.mgl.frame.data

import android.opengl.GLES20

import java.nio.Buffer

import miuix.mgl.frame.assignment.AbsAssigner
import miuix.mgl.frame.assignment.factory.AssignerFactoryMap

class DataAttrib<VT : Any>(varType: String, name: String, value: VT, size: Int, componentOffset: Int) : AbsData<VT>(varType, name, value, size) {
    /**
     * 顶点属性相对于顶点数据首地址偏移多少个字节，注意，不是单位
     */
    var componentOffsetByte = 0
    /**
     * 顶点属性相对于顶点数据首地址偏移多少个分量单位，注意，不是字节
     */
    val componentOffset: Int
    /**
     * 数据片段跨度，每个顶点数据中所有属性的数据大小
     */
    var stride = 0
    /**
     * 存储顶点坐标的buffer
     */
    var dataBuffer: Buffer? = null

    /**
     * 着色器代码中需要了解的数据类型
     * GLES20.GL_FLOAT
     * GLES20.GL_INT
     */
    val componentType: Int //顶点数据类型  比如float是对应的着色器中需要声明的数据类型

    /**
     * Looks up the attribute assigner registered for varType and casts it unchecked to this data's
     * type.
     */
    override fun createAssigner(): AbsAssigner<AbsData<VT>> {
        return AssignerFactoryMap.getAssignFactory(varType).attribAssigner as AbsAssigner<AbsData<VT>>
    }

    init {
        this.componentOffset = componentOffset
        val clazz = value.javaClass
        // A FloatArray gives GL_FLOAT, an IntArray or boxed Int gives GL_INT, and any other class,
        // ShortArray included, falls back to GL_FLOAT.
        componentType = if (clazz == FloatArray::class.java || clazz == Float::class.java) {
            GLES20.GL_FLOAT
        } else if (clazz == IntArray::class.java || clazz == Int::class.javaObjectType) {
            GLES20.GL_INT
        } else {
            GLES20.GL_FLOAT
        }
    }

    override fun toString(): String {
        return (super.toString()
                + "\nDataAttrib(offset=" + componentOffset
                + ", stride=" + stride
                + ", componentType=" + componentType +
                ')')
    }
}
