/*
 * Wraps an Android SharedMemory region so that typed arrays can be written on one side, sent
 * across processes as a Parcelable, and read back on the other side. Each holder tracks a state
 * (vacant, occupied or closed). map() maps the region lazily and caches the buffer, and every
 * typed read or write goes through handleRead or handleWrite. Those helpers rewind to offset 0 and
 * turn buffer exceptions into integer codes, with 0 meaning success. Writes unmap afterwards and
 * mark the holder occupied, while reads unmap and mark it vacant when autoUnMap is set, so the
 * usual order is write, parcel, read, then reuse or close.
 */
package com.xiaomi.taiyi.sdk.transfer.data

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.os.SharedMemory
import android.system.ErrnoException
import android.system.OsConstants
import com.xiaomi.taiyi.sdk.base.utils.SdkLog
import com.xiaomi.taiyi.sdk.common.DataFormat
import java.nio.BufferOverflowException
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ReadOnlyBufferException
import java.util.UUID

/**
 * The private no-argument constructor only sets defaults, leaving state CLOSED and no region.
 * Usable instances come from the size constructor or from a Parcel.
 */
class ShareMemoryHolder private constructor() : Parcelable {
    /**
     * The id names the SharedMemory region and tags log lines. readFromParcel replaces it with the
     * sender's id, or with an empty string if none was written.
     */
    var id: String = UUID.randomUUID().toString()
        private set
    /**
     * State moves to VACANT on creation, on free() and on reads with autoUnMap. A successful write
     * moves it to OCCUPY, and close() moves it to CLOSED. The value is parcelled, so a receiver
     * starts with the sender's state.
     */
    var state: Int = STATE_CLOSED
        private set
    /**
     * The requested byte capacity is only recorded here. Reads and writes rely on ByteBuffer
     * exceptions, not on this field, to detect overruns.
     */
    var size: Int = 0
        private set
    /**
     * A non-null value means the region is currently mapped in this process. It is never
     * parcelled, so every process creates its own mapping.
     */
    private var innerData: ByteBuffer? = null
    var shareMem: SharedMemory? = null
        private set

    /**
     * SharedMemory.create may throw ErrnoException, which propagates to the caller. The state
     * becomes VACANT only once a region exists.
     */
    @Throws(ErrnoException::class)
    constructor(size: Int): this() {
        this.size = size
        shareMem = SharedMemory.create(id, size)
        if (shareMem != null) {
            state = STATE_VACANT
        }
    }

    /**
     * Fields are restored in the same order writeToParcel wrote them.
     */
    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    /**
     * The cached mapping is returned before any closed check, so an already mapped holder keeps
     * handing out its buffer. A closed holder, or one with no region, gets code 10411. Any failure
     * while protecting or mapping gets code 10415. Callers own the mapping and must call unmap()
     * when done.
     */
    fun map(): Pair<ByteBuffer?, Int> {
        if (innerData != null) { return Pair(innerData, 0) }
        if (isClosed()) {
            return Pair(null, 10411)
        }
        if (shareMem == null) {
            return Pair(null, 10411)
        }
        val tmpMap = try {
            SdkLog.i(TAG, "map $id")
            // Read and write protection is requested before mapping. If the platform refuses
            // either call, the Throwable is caught below and reported as 10415.
            shareMem!!.setProtect(OsConstants.PROT_READ or OsConstants.PROT_WRITE)
            shareMem!!.mapReadWrite()
        } catch (t: Throwable) {
            SdkLog.e(TAG, "map $id err. ${t.message}")
            return Pair(null, 10415)
        }
        innerData = tmpMap
        return Pair(innerData, 0)
    }

    /**
     * Does nothing when nothing is mapped. innerData is cleared even if unmapping throws, so the
     * next map() always creates a fresh mapping instead of reusing a stale buffer.
     */
    fun unmap() {
        innerData?.apply {
            try {
                SdkLog.i(TAG, "unmap $id")
                SharedMemory.unmap(this)
                clear()
            } catch (e: Exception) {
                SdkLog.e(TAG, "unmap $id err. ${e.message}")
            }
            innerData = null
        }
    }

    /**
     * A holder that is marked VACANT but still mapped does not count as vacant.
     */
    fun isVacant(): Boolean {
        return state == STATE_VACANT && innerData == null
    }

    fun isOccupied(): Boolean {
        return state == STATE_OCCUPY
    }

    /**
     * Releases only the mapping and keeps the region, so the holder can be reused for another
     * write. close() is what releases the region.
     */
    fun free() {
        unmap()
        state = STATE_VACANT
    }

    /**
     * The finally block resets every field even if unmapping or closing throws. After this, map()
     * returns 10411. A second call finds nothing to release.
     */
    fun close() {
        try {
            unmap()
            shareMem?.apply {
                close()
            }
        } catch (e: Exception) {
            SdkLog.e(TAG, "close $id err. ${e.message}")
        } finally {
            shareMem = null
            innerData = null
            state = STATE_CLOSED
        }
    }

    /**
     * A missing region, or one whose size is zero, also counts as closed. If reading the size
     * throws IllegalStateException, the holder closes itself and reports closed.
     */
    fun isClosed(): Boolean {
        return try {
            state == STATE_CLOSED || (shareMem?.size ?: 0) <= 0
        } catch (e: IllegalStateException) {
            SdkLog.e(TAG, "isClosed $id check err. ${e.message}")
            close()
            true
        }
    }

    /**
     * Copies the first length bytes from offset 0. For example, with an 8-byte region and length
     * 10, get throws BufferUnderflowException and the result is code 10420. With autoUnMap, the
     * finally block unmaps and sets VACANT on success and on failure alike. With autoUnMap false,
     * the mapping stays and the state is unchanged.
     */
    fun read(length: Int, autoUnMap: Boolean = true): Pair<ByteArray?, Int> {
        val (data, code) = map()
        if (data == null) { return Pair(null, code) }

        // Allocated outside the try block, so a negative length throws to the caller instead of
        // becoming a code.
        val out = ByteArray(length)
        try {
            data.rewind()
            data.get(out)
        } catch (e: BufferUnderflowException) {
            return Pair(null, 10420)
        } catch (e: IndexOutOfBoundsException) {
            return Pair(null, 10421)
        } catch (e: Exception) {
            return Pair(null, 10422)
        } finally {
            if (autoUnMap) {
                unmap()
                state = STATE_VACANT
            }
        }
        return Pair(out, 0)
    }

    /**
     * Byte formats use frame.byteLength. Other one-dimensional formats use frame.x as the element
     * count. Two-dimensional formats pass x as the row length and y as the row count. Unknown
     * formats fall back to bytes. handleRead leaves the region mapped, so the unmap and the switch
     * to VACANT happen here, even when ret carries an error code.
     */
    fun read(frame: AIFrame, autoUnMap: Boolean = true): Pair<Any?, Int> {
        val ret = when(frame.format) {
            DataFormat.ONE_BYTE_ARRAY-> readByteArray(frame.byteLength)
            DataFormat.ONE_SHORT_ARRAY-> readShortArray(frame.x)
            DataFormat.ONE_INT_ARRAY-> readIntArray(frame.x)
            DataFormat.ONE_LONG_ARRAY-> readLongArray(frame.x)
            DataFormat.ONE_FLOAT_ARRAY-> readFloatArray(frame.x)
            DataFormat.ONE_DOUBLE_ARRAY-> readDoubleArray(frame.x)
            DataFormat.TWO_BYTE_ARRAY-> readByte2DArray(frame.x, frame.y)
            DataFormat.TWO_SHORT_ARRAY-> readShort2DArray(frame.x, frame.y)
            DataFormat.TWO_INT_ARRAY-> readInt2DArray(frame.x, frame.y)
            DataFormat.TWO_LONG_ARRAY-> readLong2DArray(frame.x, frame.y)
            DataFormat.TWO_FLOAT_ARRAY-> readFloat2DArray(frame.x, frame.y)
            DataFormat.TWO_DOUBLE_ARRAY-> readDouble2DArray(frame.x, frame.y)
            else -> readByteArray(frame.byteLength)
        }
        if (autoUnMap) {
            unmap()
            state = STATE_VACANT
        }
        return ret
    }

    /**
     * Writes from offset 0. ByteBuffer.put(byte[]) checks the remaining space first, so writing 6
     * bytes into a 4-byte region writes nothing and returns 10418 with the state unchanged. The
     * mapping is always released, and only success marks the holder OCCUPY.
     */
    fun write(data: ByteArray): Int {
        val (byteBuffer, code) = map()
        if (byteBuffer == null) { return code }

        try {
            byteBuffer.rewind()
            byteBuffer.put(data)
        } catch (e: BufferOverflowException) {
            return 10418
        } catch (e: ReadOnlyBufferException) {
            return 10419
        } catch (e: Exception) {
            return 10417
        } finally {
            unmap()
        }
        state = STATE_OCCUPY
        return 0
    }

    /**
     * A null frame.value returns 10414 without mapping. Values of the wrong type fail their cast
     * inside the helper's lambda, which handleWrite reports as 10416.
     */
    fun write(frame: AIFrame): Int {
        return frame.value?.run {
            when(frame.format) {
                DataFormat.ONE_BYTE_ARRAY-> writeByteArray(this)
                DataFormat.ONE_SHORT_ARRAY-> writeShortArray(this)
                DataFormat.ONE_INT_ARRAY-> writeIntArray(this)
                DataFormat.ONE_LONG_ARRAY-> writeLongArray(this)
                DataFormat.ONE_FLOAT_ARRAY-> writeFloatArray(this)
                DataFormat.ONE_DOUBLE_ARRAY-> writeDoubleArray(this)
                DataFormat.TWO_BYTE_ARRAY-> writeByte2DArray(this)
                DataFormat.TWO_SHORT_ARRAY-> writeShort2DArray(this)
                DataFormat.TWO_INT_ARRAY-> writeInt2DArray(this)
                DataFormat.TWO_LONG_ARRAY-> writeLong2DArray(this)
                DataFormat.TWO_FLOAT_ARRAY-> writeFloat2DArray(this)
                DataFormat.TWO_DOUBLE_ARRAY-> writeDouble2DArray(this)
                else -> writeByteArray(this)
            }
        } ?: 10414
    }

    /**
     * Maps the region, rewinds it, runs the decoder and converts exceptions into codes. It does
     * not unmap, so each caller decides when the mapping ends.
     */
    private fun <T> handleRead(function: (ByteBuffer) -> T): Pair<T?, Int> {
        val (data, code) = map()
        return if (data == null) { Pair(null, code) } else {
            try {
                data.rewind()
                val rst = function(data)
                Pair(rst, 0)
            } catch (e: BufferUnderflowException) {
                SdkLog.e(TAG, "handleRead BufferUnderflowException: ${e.message}")
                Pair(null, 10420)
            } catch (e: IndexOutOfBoundsException) {
                SdkLog.e(TAG, "handleRead IndexOutOfBoundsException: ${e.message}")
                Pair(null, 10421)
            } catch (e: Exception) {
                SdkLog.e(TAG, "handleRead Exception: ${e.message}")
                Pair(null, 10422)
            }
        }
    }

    /**
     * Casts run inside the lambda, so ClassCastException is caught here. The finally block always
     * unmaps, and OCCUPY is set only when the result is 0.
     */
    private fun handleWrite(function: (ByteBuffer) -> Unit): Int {
        val (data, code) = map()
        return if (data == null) { code } else {
            val result = try {
                data.rewind()
                function(data)
                0
            } catch (e: ClassCastException) {
                SdkLog.e(TAG, "handleWrite: ClassCastException ${e.message}")
                10416
            } catch (e: BufferOverflowException) {
                SdkLog.e(TAG, "handleWrite: BufferOverflowException ${e.message}")
                10418
            } catch (e: ReadOnlyBufferException) {
                SdkLog.e(TAG, "handleWrite: ReadOnlyBufferException ${e.message}")
                10419
            } catch (e: Exception) {
                SdkLog.e(TAG, "handleWrite: Exception ${e.message}")
                10417
            } finally {
                unmap()
            }
            if (result == 0) {
                state = STATE_OCCUPY
            }
            result
        }
    }

    /**
     * Reads fields in the order id, size, state, region, which must mirror writeToParcel. API 33
     * and later use the typed readParcelable overload, and older versions use the untyped one.
     * innerData is not touched, so the first map() in the receiving process creates its own
     * mapping.
     */
    fun readFromParcel(parcel: Parcel) {
        id = parcel.readString() ?: ""
        size = parcel.readInt()
        state = parcel.readInt()
        shareMem = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            parcel.readParcelable(ShareMemoryHolder::class.java.classLoader, SharedMemory::class.java)
        } else parcel.readParcelable(ShareMemoryHolder::class.java.classLoader)
    }

    override fun toString(): String {
        return "SMH(id=$id, size=$size, state=$state)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any change to this field order must be made in readFromParcel as well.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(size)
        dest.writeInt(state)
        dest.writeParcelable(shareMem, flags)
    }

    /**
     * A relative get on the main buffer reads bytes from position 0, which handleRead set by
     * rewinding.
     */
    private fun readByteArray(length: Int): Pair<ByteArray?, Int> =
        handleRead {
            ByteArray(length).also { out ->
                it.get(out)
            }
        }

    private fun writeByteArray(content: Any): Int =
        handleWrite {
            it.put(content as ByteArray)
        }

    /**
     * asShortBuffer creates a view starting at the byte buffer's position, which is 0 after
     * rewind. The view uses the buffer's byte order on both the write side and the read side, so
     * values round-trip. For example, 3 shorts read 6 bytes.
     */
    private fun readShortArray(length: Int): Pair<ShortArray?, Int> =
        handleRead {
            ShortArray(length).also { out ->
                it.asShortBuffer().get(out)
            }
        }

    private fun writeShortArray(content: Any): Int =
        handleWrite {
            it.asShortBuffer().put(content as ShortArray)
        }

    private fun readIntArray(length: Int): Pair<IntArray?, Int> =
        handleRead {
            IntArray(length).also { out ->
                it.asIntBuffer().get(out)
            }
        }

    private fun writeIntArray(content: Any): Int =
        handleWrite {
            it.asIntBuffer().put(content as IntArray)
        }

    private fun readLongArray(length: Int): Pair<LongArray?, Int> =
        handleRead {
            LongArray(length).also { out ->
                it.asLongBuffer().get(out)
            }
        }

    private fun writeLongArray(content: Any): Int =
        handleWrite {
            it.asLongBuffer().put(content as LongArray)
        }

    private fun readFloatArray(length: Int): Pair<FloatArray?, Int> =
        handleRead {
            FloatArray(length).also { out ->
                it.asFloatBuffer().get(out)
            }
        }

    private fun writeFloatArray(content: Any): Int =
        handleWrite {
            it.asFloatBuffer().put(content as FloatArray)
        }

    private fun readDoubleArray(length: Int): Pair<DoubleArray?, Int> =
        handleRead {
            DoubleArray(length).also { out ->
                it.asDoubleBuffer().get(out)
            }
        }

    private fun writeDoubleArray(content: Any): Int =
        handleWrite {
            it.asDoubleBuffer().put(content as DoubleArray)
        }

    /**
     * Rows are read back to back through the main buffer's advancing position. With x=4 and y=3,
     * it reads 12 bytes into three rows of 4.
     */
    private fun readByte2DArray(elementLength: Int, elementNum: Int): Pair<Array<ByteArray>?, Int> =
        handleRead { sharedData ->
            Array(elementNum) { ByteArray(elementLength) }.also { out ->
                for (i in 0 until elementNum) {
                    sharedData.get(out[i])
                }
            }
        }

    /**
     * Rows are concatenated with no lengths stored, so the reader must supply matching x and y
     * through the frame. If a later row does not fit, earlier rows stay written and the result is
     * 10418.
     */
    private fun writeByte2DArray(content: Any): Int =
        handleWrite {
            val array = content as Array<ByteArray>
            for (j in array.indices) {
                it.put(array[j])
            }
        }

    /**
     * The view is created once, outside the loop, so each get continues where the previous row
     * stopped. For example, 2 rows of 3 shorts read 12 bytes.
     */
    private fun readShort2DArray(elementLength: Int, elementNum: Int): Pair<Array<ShortArray>?, Int> =
        handleRead { sharedData ->
            Array(elementNum) { ShortArray(elementLength) }.also { out ->
                val buffer = sharedData.asShortBuffer()
                for (i in 0 until elementNum) {
                    buffer.get(out[i])
                }
            }
        }

    private fun writeShort2DArray(content: Any): Int =
        handleWrite {
            val array = content as Array<ShortArray>
            // One view is shared by every row, so the rows are packed contiguously in the order
            // the reader expects.
            val buffer = it.asShortBuffer()
            for (j in array.indices) {
                buffer.put(array[j])
            }
        }

    /**
     * Same layout as the short version, but with 4-byte elements. For example, 2 rows of 3 ints
     * read 24 bytes.
     */
    private fun readInt2DArray(elementLength: Int, elementNum: Int): Pair<Array<IntArray>?, Int> =
        handleRead { sharedData ->
            Array(elementNum) { IntArray(elementLength) }.also { out ->
                val buffer = sharedData.asIntBuffer()
                for (i in 0 until elementNum) {
                    buffer.get(out[i])
                }
            }
        }

    private fun writeInt2DArray(content: Any): Int =
        handleWrite {
            val array = content as Array<IntArray>
            val buffer = it.asIntBuffer()
            for (j in array.indices) {
                buffer.put(array[j])
            }
        }

    /**
     * With 8-byte elements, for example, 2 rows of 2 longs read 32 bytes.
     */
    private fun readLong2DArray(elementLength: Int, elementNum: Int): Pair<Array<LongArray>?, Int> =
        handleRead { sharedData ->
            Array(elementNum) { LongArray(elementLength) }.also { out ->
                val buffer = sharedData.asLongBuffer()
                for (i in 0 until elementNum) {
                    buffer.get(out[i])
                }
            }
        }

    private fun writeLong2DArray(content: Any): Int =
        handleWrite {
            val array = content as Array<LongArray>
            val buffer = it.asLongBuffer()
            for (j in array.indices) {
                buffer.put(array[j])
            }
        }

    /**
     * Each float takes 4 bytes, so y rows of x floats need 4*x*y bytes of region.
     */
    private fun readFloat2DArray(elementLength: Int, elementNum: Int): Pair<Array<FloatArray>?, Int> =
        handleRead { sharedData ->
            Array(elementNum) { FloatArray(elementLength) }.also { out ->
                val buffer = sharedData.asFloatBuffer()
                for (i in 0 until elementNum) {
                    buffer.get(out[i])
                }
            }
        }

    private fun writeFloat2DArray(content: Any): Int =
        handleWrite {
            val array = content as Array<FloatArray>
            val buffer = it.asFloatBuffer()
            for (j in array.indices) {
                buffer.put(array[j])
            }
        }
    /**
     * Each double takes 8 bytes, so y rows of x doubles need 8*x*y bytes. A shorter region yields
     * code 10420.
     */
    private fun readDouble2DArray(elementLength: Int, elementNum: Int): Pair<Array<DoubleArray>?, Int> =
        handleRead { sharedData ->
            Array(elementNum) { DoubleArray(elementLength) }.also { out ->
                val buffer = sharedData.asDoubleBuffer()
                for (i in 0 until elementNum) {
                    buffer.get(out[i])
                }
            }
        }

    private fun writeDouble2DArray(content: Any): Int =
        handleWrite {
            val array = content as Array<DoubleArray>
            val buffer = it.asDoubleBuffer()
            for (j in array.indices) {
                buffer.put(array[j])
            }
        }

    /**
     * The companion object is named CREATOR so that the Parcelable machinery finds it. It also
     * holds the three state values used by state.
     */
    companion object CREATOR : Parcelable.Creator<ShareMemoryHolder> {
        private const val TAG = "ShareMemoryHolder"
        const val STATE_VACANT = 0
        const val STATE_OCCUPY = 1
        const val STATE_CLOSED = 2
        override fun createFromParcel(parcel: Parcel): ShareMemoryHolder {
            return ShareMemoryHolder(parcel)
        }

        override fun newArray(size: Int): Array<ShareMemoryHolder?> {
            return arrayOfNulls(size)
        }
    }
}
