/*
 * Base holder for one shader input: a type key, its name, current value, component count and a
 * location starting at -1. Subclasses choose the assigner; it is created lazily on the first
 * assignValue and reused after that, and assignValue stores the new value before passing this
 * object to it.
 */
package miuix.mgl.frame.data

import miuix.mgl.frame.assignment.AbsAssigner

/**
 *  openGL渲染中两种基本数据的封装，如attribute类 uniform类
 */
abstract class AbsData<VT : Any>(
    /**
     * 变量类型，用于查找对应的赋值器
     */
    val varType: String,
    /**
     * uniform/attribute 的变量名称
     */
    val name: String,
    /**
     * uniform/attribute的数值，可以是数字、数组、矩阵等等
     */
    var value: VT,
    /**
     * attr/uniform 的单个数据组件数量 如点坐标是3，顶点颜色是4
     */
    val componentCount: Int
) {

    var updateWhenOnDrawFrame = true
        private set

    /**
     * 顶点属性数据的位置，默认值为-1
     */
    var location: Int = -1

    constructor(varType: String, name: String, value: VT) : this(
        varType, name, value, -1
    )

    private var assigner: AbsAssigner<AbsData<VT>>? = null

    /**
     * VertexDataItem passes the program id as start.
     */
    fun assignValue(start: Int, value: Any) {
        if (assigner == null) {
            assigner = createAssigner()
        }
        this.value = value as VT

        /**
         * 对具体数据值做运算
         */
        assigner!!.assignValueEntrance(start, this)
    }

    abstract fun createAssigner(): AbsAssigner<AbsData<VT>>
    override fun toString(): String {
        return "AbsData(varType='$varType', name='$name', value=$value, componentCount=$componentCount, location=$location)"
    }
}
