/*
 * Keeps programs in a SparseArray keyed by index and passes surface creation, resize and draw to
 * each in turn; putting a program at a used index replaces the one there.
 */
package miuix.mgl.frame.mishader

import android.util.SparseArray
import miuix.mgl.frame.mirender.AbsMiRenderer

/**
 * The shader programs of a renderer, by index: created, resized and drawn in index order.
 */
class ShaderProgramContainer<T : Any> {
    private val programs = SparseArray<AbsMiShaderProgram<T, out AbsMiRenderer<T>>>()

    fun putShader(index: Int, program: AbsMiShaderProgram<T, out AbsMiRenderer<T>>) {
        programs.put(index, program)
    }

    /**
     * Null when no program sits at that index.
     */
    fun getShader(index: Int): AbsMiShaderProgram<T, out AbsMiRenderer<T>>? = programs[index]

    fun size(): Int = programs.size()

    fun onSurfaceCreated() {
        // valueAt walks the keys in ascending order, so programs put at 5, 0 and 2 run as 0, 2, 5.
        for (i in 0 until programs.size()) {
            programs.valueAt(i).onSurfaceCreated()
        }
    }

    fun onSurfaceChanged(width: Int, height: Int) {
        for (i in 0 until programs.size()) {
            programs.valueAt(i).onSurfaceChanged(width, height)
        }
    }

    fun onDrawShaders() {
        for (i in 0 until programs.size()) {
            programs.valueAt(i).onDrawShader()
        }
    }
}
