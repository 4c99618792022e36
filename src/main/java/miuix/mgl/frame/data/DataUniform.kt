/*
 * Describes one uniform, built with no component count, so componentCount stays -1. Count,
 * transpose and matrix offset keep their defaults of 1, false and 0 because their setters are
 * private and nothing here changes them; only textureIndex is writable from outside.
 */
package miuix.mgl.frame.data

import miuix.mgl.frame.assignment.AbsAssigner
import miuix.mgl.frame.assignment.factory.AssignerFactoryMap

class DataUniform<VT : Any>(varType: String, name: String, value: VT) : AbsData<VT>(varType, name, value) {
    /**
     * 矩阵数据个数
     */
    var count = 1
        private set

    /**
     * 是否转置矩阵，默认是false
     */
    var transpose = false
        private set

    /**
     * 矩阵偏移
     */
    var matrixOffset = 0
        private set

    /**
     * 纹理数据偏移，一般产生多个纹理的时候，用于区分纹理的index
     */
    var textureIndex = 0
    /**
     * Same lookup as DataAttrib, but takes the factory's uniform assigner.
     */
    override fun createAssigner(): AbsAssigner<AbsData<VT>> {
        return AssignerFactoryMap.getAssignFactory(varType).uniformAssigner as AbsAssigner<AbsData<VT>>
    }

    override fun toString(): String {
        return (super.toString()
                + "\nDataUniform(count=" + count
                + ", transpose=" + transpose
                + ", offset=" + matrixOffset
                + ", textureIndex=" + textureIndex
                + ", updateWhenOnDrawFrame=" + updateWhenOnDrawFrame +
                ')')
    }
}
