/*
 * Copies float, int or short arrays into new direct buffers in the platform's byte order, rewound
 * to 0 so GL reads from the first element.
 */
package miuix.mgl.frame.common

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.IntBuffer
import java.nio.ShortBuffer

/**
 * Turns vertex arrays into direct, native-order buffers that GL reads, positioned at 0.
 */
object BufferUtil {
    @JvmStatic
    fun createFloatBuffer(data: FloatArray): FloatBuffer {
        // Four bytes per float: 8 floats take 32 bytes.
        val buffer = ByteBuffer.allocateDirect(data.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        // put leaves the position at the end, so it is reset before GL reads the buffer.
        buffer.put(data).position(0)
        return buffer
    }

    @JvmStatic
    fun createIntBuffer(data: IntArray): IntBuffer {
        val buffer = ByteBuffer.allocateDirect(data.size * 4).order(ByteOrder.nativeOrder()).asIntBuffer()
        buffer.put(data).position(0)
        return buffer
    }

    @JvmStatic
    fun createShortBuffer(data: ShortArray): ShortBuffer {
        val buffer = ByteBuffer.allocateDirect(data.size * 2).order(ByteOrder.nativeOrder()).asShortBuffer()
        buffer.put(data).position(0)
        return buffer
    }
}
