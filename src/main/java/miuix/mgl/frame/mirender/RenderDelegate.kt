/*
 * Issues one GL draw of a program's vertex data. For indexed data it makes an element buffer,
 * fills it from the index buffer, draws, then unbinds and deletes it within the same call, so no
 * buffer outlives the draw.
 */
package miuix.mgl.frame.mirender

import android.opengl.GLES20
import miuix.mgl.frame.data.VertexDataItem
import miuix.mgl.frame.shaderutils.GLESAdapter

/**
 * Draws one shader program: binds it, uploads its attributes and uniforms, then draws its vertices,
 * through the index buffer when there is one.
 */
class RenderDelegate {
    fun onDrawDefault(programId: Int, vertexDataItem: VertexDataItem<*>, drawMode: Int) {
        GLESAdapter.useProgram(programId)
        vertexDataItem.updateAttribs(programId)
        vertexDataItem.updateUniforms(programId)
        val indices = vertexDataItem.indices
        if (indices != null) {
            val indicesBuffer = vertexDataItem.vertexDataBufferWrapper.indicesBuffer
            val ids = IntArray(1)
            GLESAdapter.glGenBuffers(1, ids, 0)
            GLESAdapter.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, ids[0])
            // The size is in bytes, four per index to match GL_UNSIGNED_INT below; six indices
            // give 24 bytes.
            GLESAdapter.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indices.size * 4, indicesBuffer, GLES20.GL_STATIC_DRAW)
            GLESAdapter.glDrawElements(drawMode, indices.size, GLES20.GL_UNSIGNED_INT, 0)
            GLESAdapter.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0)
            GLES20.glDeleteBuffers(1, ids, 0)
        } else {
            // Without indices, count vertices are drawn in order from the first.
            GLESAdapter.glDrawArrays(drawMode, 0, vertexDataItem.count)
        }
    }
}
