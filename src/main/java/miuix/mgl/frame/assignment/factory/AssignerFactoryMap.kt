/*
 * Maps a GLSL type name to an AssignFactory. The factory yields the shared uniform assigner for
 * that type and, for attributes, always the one AssignerAttrib. Each assigner is created on first
 * request through its BaseSingleton companion, and getAssignFactory is the lookup.
 */
package miuix.mgl.frame.assignment.factory

import miuix.mgl.frame.assignment.AbsAssigner
import miuix.mgl.frame.assignment.AssignerAttrib
import miuix.mgl.frame.assignment.AssignerUniform1F
import miuix.mgl.frame.assignment.AssignerUniform1I
import miuix.mgl.frame.assignment.AssignerUniformFloatArray
import miuix.mgl.frame.assignment.AssignerUniformIntArray
import miuix.mgl.frame.assignment.BaseSingleton

/**
 * The assigners of each GLSL variable type: how a uniform of that type is uploaded, and how an
 * attribute of it is pointed at the vertex buffer.
 */
object AssignerFactoryMap {

    /**
     * A factory built with a null companion throws IllegalArgumentException on uniformAssigner but
     * still returns attribAssigner.
     */
    class AssignFactory(private val uniform: BaseSingleton?) {
        val uniformAssigner: AbsAssigner<*>
            get() = (uniform ?: throw IllegalArgumentException("no uniform of this type")).getInstance() as AbsAssigner<*>

        val attribAssigner: AbsAssigner<*>
            get() = AssignerAttrib.getInstance() as AbsAssigner<*>
    }

    /**
     * sampler2D shares the int assigner, since a sampler uniform is set to a texture unit number.
     * Vectors and matrices of one element kind share one array assigner.
     */
    private val factories = mapOf(
        "float" to AssignFactory(AssignerUniform1F),
        "int" to AssignFactory(AssignerUniform1I),
        "sampler2D" to AssignFactory(AssignerUniform1I),
        "vec2" to AssignFactory(AssignerUniformFloatArray),
        "vec3" to AssignFactory(AssignerUniformFloatArray),
        "vec4" to AssignFactory(AssignerUniformFloatArray),
        "mat2" to AssignFactory(AssignerUniformFloatArray),
        "mat3" to AssignFactory(AssignerUniformFloatArray),
        "mat4" to AssignFactory(AssignerUniformFloatArray),
        "ivec2" to AssignFactory(AssignerUniformIntArray),
        "ivec3" to AssignFactory(AssignerUniformIntArray),
        "ivec4" to AssignFactory(AssignerUniformIntArray)
    )

    @JvmStatic
    fun getAssignFactory(varType: String): AssignFactory {
        // An unknown type name in an annotation fails here, at lookup, with the name in the
        // message.
        return factories[varType] ?: throw IllegalArgumentException("unknown GLSL type $varType")
    }
}
