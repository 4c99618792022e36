/*
 * Wraps OpenGL ES 2.0 and 3.0 calls in one stateless singleton, so callers reach GLES20, GLES30
 * and GLUtils through a single entry point. Most methods forward their arguments unchanged;
 * createProgram chains shader compilation, linking, shader deletion and program activation, and
 * returns 0 when creation fails. Every call acts on the GL context current on the calling thread,
 * so uniform setters only take effect after useProgram and draws use whatever buffers, vertex
 * arrays and textures were bound before them.
 */
package miuix.mgl.frame.shaderutils

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLES30
import android.opengl.GLUtils
import java.nio.Buffer
import miuix.mgl.frame.common.LogUtils

object GLESAdapter {
    /**
     * RGBA with every channel zero, which is transparent black when passed to glClearColor.
     */
    @JvmField
    val DEFAULT_CLEAR_COLOR = floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f)
    /**
     * RGBA with every channel at 0.5, which is half-transparent mid grey.
     */
    @JvmField
    val DEFAULT_CLEAR_COLOR_HALF = floatArrayOf(0.5f, 0.5f, 0.5f, 0.5f)

    @JvmStatic
    fun useProgram(programId: Int) {
        GLES20.glUseProgram(programId)
    }

    @JvmStatic
    fun createProgram(vertexShaderCode: String, fragmentShaderCode: String): Int {
        // A shader that fails to create or compile comes back as 0, and that 0 is then handed to
        // linking.
        val vertexShaderId = createAndCompileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode)
        val fragmentShaderId = createAndCompileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode)
        var programId = createAndLinkProgram(vertexShaderId, fragmentShaderId)
        // Deleting after linking only flags the shaders; they stay alive while attached to the
        // program and are freed together with it.
        GLES20.glDeleteShader(vertexShaderId)
        GLES20.glDeleteShader(fragmentShaderId)
        useProgram(programId)
        return programId
    }

    @JvmStatic
    fun createAndCompileShader(type: Int, shaderCode: String?): Int {
        val shaderId = GLES20.glCreateShader(type)
        if (shaderId == 0) {
            LogUtils.d("OpenGLESUtils", " 创建失败")
            return 0
        }
        GLES20.glShaderSource(shaderId, shaderCode)
        GLES20.glCompileShader(shaderId)
        // Seeded with GL_TRUE, so only an explicit GL_FALSE written back by glGetShaderiv is
        // treated as a failure.
        val compileStatus = intArrayOf(GLES20.GL_TRUE)
        GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compileStatus, 0)
        LogUtils.d("OpenGLESUtils", " compileShader: ${compileStatus[0]}")
        if (compileStatus[0] == GLES20.GL_FALSE) {
            // The info log is read before glDeleteShader because the handle is no longer valid
            // afterwards.
            LogUtils.d("OpenGLESUtils", " 编译失败: ${GLES20.glGetShaderInfoLog(shaderId)}")
            GLES20.glDeleteShader(shaderId)
            return 0
        }
        return shaderId
    }

    @JvmStatic
    fun createAndLinkProgram(vertexShaderId: Int, fragmentShaderId: Int): Int {
        val programId = GLES20.glCreateProgram()
        if (programId == 0) {
            LogUtils.d("OpenGLESUtils", " 创建OpenGL程序对象失败")
            return 0
        }
        GLES20.glAttachShader(programId, vertexShaderId)
        GLES20.glAttachShader(programId, fragmentShaderId)
        GLES20.glLinkProgram(programId)
        val linkStatus = intArrayOf(GLES20.GL_TRUE)
        // On success the shaders stay attached to the returned program; on failure the program is
        // deleted and 0 is returned.
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0)
        LogUtils.d("OpenGLESUtils", " linkProgram: ${linkStatus[0]}")
        if (linkStatus[0] == GLES20.GL_FALSE) {
            GLES20.glDeleteProgram(programId)
            LogUtils.d("OpenGLESUtils", " 链接失败")
            return 0
        }
        return programId
    }

    @JvmStatic
    fun glClearColor(red: Float, green: Float, blue: Float, alpha: Float) {
        GLES20.glClearColor(red, green, blue, alpha)
    }

    @JvmStatic
    fun glClear(mask: Int) {
        GLES20.glClear(mask)
    }

    @JvmStatic
    fun glViewport(x: Int, y: Int, width: Int, height: Int) {
        GLES20.glViewport(x, y, width, height)
    }

    @JvmStatic
    fun glGenVertexArrays(n: Int, arrays: IntArray?, offset: Int) {
        // This is the only wrapper that goes through GLES30, so it needs an ES 3.0 context.
        GLES30.glGenVertexArrays(n, arrays, offset)
    }

    @JvmStatic
    fun glBindVertexArray(array: Int) {
        GLES30.glBindVertexArray(array)
    }

    @JvmStatic
    fun glGenBuffers(n: Int, buffers: IntArray?, offset: Int) {
        GLES20.glGenBuffers(n, buffers, offset)
    }

    @JvmStatic
    fun glBindBuffer(target: Int, buffer: Int) {
        GLES20.glBindBuffer(target, buffer)
    }

    @JvmStatic
    fun glBufferData(target: Int, size: Int, data: Buffer?, usage: Int) {
        // size is in bytes: eight floats need 8 * 4 = 32.
        GLES20.glBufferData(target, size, data, usage)
    }

    @JvmStatic
    fun getUniformLocation(program: Int, name: String): Int {
        // GL returns -1 when the name is not an active uniform, and uniform calls made with -1 are
        // silently ignored.
        return GLES20.glGetUniformLocation(program, name)
    }

    @JvmStatic
    fun getAttribLocation(program: Int, name: String): Int {
        return GLES20.glGetAttribLocation(program, name)
    }

    @JvmStatic
    fun glVertexAttribPointer(
        index: Int,
        size: Int,
        type: Int,
        normalized: Boolean,
        stride: Int,
        pointer: Int
    ) {
        // pointer is a byte offset into the bound GL_ARRAY_BUFFER; for interleaved vec2 position
        // and vec2 uv, stride is 16 and uv starts at 8.
        GLES20.glVertexAttribPointer(index, size, type, normalized, stride, pointer)
    }

    @JvmStatic
    fun glEnableVertexAttribArray(index: Int) {
        GLES20.glEnableVertexAttribArray(index)
    }

    @JvmStatic
    fun glDrawArrays(mode: Int, first: Int, count: Int) {
        GLES20.glDrawArrays(mode, first, count)
    }

    @JvmStatic
    fun glDrawElements(mode: Int, count: Int, type: Int, indices: Int) {
        // indices is a byte offset into the bound element array buffer, not a client array.
        GLES20.glDrawElements(mode, count, type, indices)
    }

    @JvmStatic
    fun glGenTextures(n: Int, textureId: IntArray, offset: Int) {
        GLES20.glGenTextures(n, textureId, offset)
    }

    @JvmStatic
    fun glActiveTexture(target: Int) {
        // Takes GL_TEXTURE0 plus the unit number, while a sampler uniform takes the plain number:
        // after GL_TEXTURE1, use glUniform1i(location, 1).
        GLES20.glActiveTexture(target)
    }

    @JvmStatic
    fun glBindTexture(target: Int, texture: Int) {
        GLES20.glBindTexture(target, texture)
    }

    @JvmStatic
    fun glTexParameteri(target: Int, pname: Int, param: Int) {
        GLES20.glTexParameteri(target, pname, param)
    }

    @JvmStatic
    fun texImage2D(target: Int, level: Int, bitmap: Bitmap, border: Int) {
        // Uploads the bitmap into the texture currently bound to target; GLUtils picks the pixel
        // format and type from the bitmap.
        GLUtils.texImage2D(target, level, bitmap, border)
    }

    @JvmStatic
    fun glGenerateMipmap(target: Int) {
        GLES20.glGenerateMipmap(target)
    }

    @JvmStatic
    fun glUniform1i(location: Int, v0: Int) {
        // Like the other uniform setters, this writes to the program made current by useProgram.
        GLES20.glUniform1i(location, v0)
    }

    @JvmStatic
    fun glUniform1f(location: Int, v0: Float) {
        GLES20.glUniform1f(location, v0)
    }

    @JvmStatic
    fun glUniform2f(location: Int, v0: Float, v1: Float) {
        GLES20.glUniform2f(location, v0, v1)
    }

    @JvmStatic
    fun glUniform3f(location: Int, v0: Float, v1: Float, v2: Float) {
        GLES20.glUniform3f(location, v0, v1, v2)
    }

    @JvmStatic
    fun glUniform4f(location: Int, v0: Float, v1: Float, v2: Float, v3: Float) {
        GLES20.glUniform4f(location, v0, v1, v2, v3)
    }

    @JvmStatic
    fun glUniformMatrix2fv(
        location: Int,
        count: Int,
        transpose: Boolean,
        value: FloatArray,
        offset: Int
    ) {
        GLES20.glUniformMatrix2fv(location, count, transpose, value, offset)
    }

    @JvmStatic
    fun glUniformMatrix3fv(
        location: Int,
        count: Int,
        transpose: Boolean,
        value: FloatArray,
        offset: Int
    ) {
        GLES20.glUniformMatrix3fv(location, count, transpose, value, offset)
    }

    @JvmStatic
    fun glUniformMatrix4fv(
        location: Int,
        count: Int,
        transpose: Boolean,
        value: FloatArray,
        offset: Int
    ) {
        // Reads count times 16 floats starting at offset; in ES 2.0, transpose must be false.
        GLES20.glUniformMatrix4fv(location, count, transpose, value, offset)
    }

    @JvmStatic
    fun glUniform2i(location: Int, v0: Int, v1: Int) {
        GLES20.glUniform2i(location, v0, v1)
    }

    @JvmStatic
    fun glUniform3i(location: Int, v0: Int, v1: Int, v2: Int) {
        GLES20.glUniform3i(location, v0, v1, v2)
    }

    @JvmStatic
    fun glUniform4i(location: Int, v0: Int, v1: Int, v2: Int, v3: Int) {
        GLES20.glUniform4i(location, v0, v1, v2, v3)
    }

    @JvmStatic
    fun glEnable(cap: Int) {
        GLES20.glEnable(cap)
    }

    fun glBlendFunc(sfactor: Int, dfactor: Int) {
        GLES20.glBlendFunc(sfactor, dfactor)
    }

    @JvmStatic
    fun glDisable(cap: Int) {
        GLES20.glDisable(cap)
    }

    /**
     * Like glBlendFunc, this is reached from Java through INSTANCE and sets the operator that
     * combines the two blend factors.
     */
    fun glBlendEquation(mode: Int) {
        GLES20.glBlendEquation(mode)
    }
}
