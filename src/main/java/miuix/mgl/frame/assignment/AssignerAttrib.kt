package miuix.mgl.frame.assignment

import kotlin.reflect.KFunction
import miuix.mgl.frame.data.DataAttrib

/**
 * Points a vertex attribute at its part of the vertex buffer (AbsAssigner's default upload).
 */
class AssignerAttrib private constructor() : AbsAssigner<DataAttrib<*>>() {
    companion object : BaseSingleton() {
        override val creator: KFunction<AssignerAttrib> = ::AssignerAttrib
    }
}
