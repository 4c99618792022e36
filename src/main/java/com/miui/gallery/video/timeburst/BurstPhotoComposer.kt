/*
 * Turns a list of still image files into an mp4 by feeding frames to a MediaCodec encoder and
 * writing its output through a MediaMuxer. compose checks the inputs and starts a worker running
 * run; run sets up the codec and muxer, drives encode, always releases both, and then reports
 * cancel, finish or error. encode alternates between queueing one frame and draining one output
 * buffer. Each frame is made by loadFrame (decrypting when keyed, scaling to cover) and then
 * converted by toNv12. The cancelled flag is shared between the caller's thread and the worker,
 * and every callback goes through post.
 */
package com.miui.gallery.video.timeburst

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Handler
import android.os.Looper
import com.miui.gallery.util.CryptoUtil
import com.miui.gallery.util.logger.DefaultLogger
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import javax.crypto.Cipher
import javax.crypto.CipherInputStream

/**
 * Makes an H.264 video of a burst's shots: each shot (decrypted with its key when it is a secret one) is scaled
 * into a frame of [width] x [height] and encoded at [FRAME_RATE] frames a second, turned by [degrees] through the
 * video's rotation hint; the mp4 goes next to the first shot. The work runs on its own thread; the callback
 * hears on the main thread. Written from its caller (the burst page's processor).
 */
class BurstPhotoComposer(
    private val context: Context,
    private val paths: List<String>,
    private val width: Int,
    private val height: Int,
    private val degrees: Int,
    private val secretKeys: List<ByteArray?>
) : IBurstPhotoComposer {

    /**
     * Volatile because cancel and release write it from the caller's thread while the worker's
     * encode loop reads it.
     */
    @Volatile
    private var cancelled = false
    /**
     * Read only when a posted block runs on the main thread; after release it is null, so blocks
     * still queued at that point do nothing.
     */
    private var callback: ComposeCallback? = null
    private var worker: Thread? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun setComposeCallback(callback: ComposeCallback?) {
        this.callback = callback
    }

    override fun compose() {
        // Empty input or a non-positive size fails before any thread starts; the error is still
        // posted rather than called directly.
        if (paths.isEmpty() || width <= 0 || height <= 0) {
            post { it.onError() }
            return
        }
        // Reset so that a composer cancelled earlier can compose again.
        cancelled = false
        worker = Thread({ run() }, TAG).apply { start() }
    }

    /**
     * Only sets the flag; the worker notices it on its next loop turn, releases the codec and
     * muxer, deletes the file and posts onCancel.
     */
    override fun cancel() {
        cancelled = true
    }

    override fun release() {
        // Also cancels; with the callback dropped, neither the cancel nor any other queued result
        // reaches the caller.
        cancelled = true
        callback = null
        worker = null
    }

    private fun post(block: (ComposeCallback) -> Unit) {
        mainHandler.post { callback?.let(block) }
    }

    private fun run() {
        val first = File(paths[0])
        // Named after the current time and placed in the first shot's folder.
        val output = File(first.parentFile, "VID_${System.currentTimeMillis()}.mp4")
        var codec: MediaCodec? = null
        var muxer: MediaMuxer? = null
        var ok = false
        try {
            val format = MediaFormat.createVideoFormat(MIME, width, height).apply {
                // The semi-planar 4:2:0 format matches the NV12 layout that toNv12 writes.
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
                // Four bits per pixel per second; for example, 1920 x 1080 gives 8,294,400 bits a
                // second.
                setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4)
                setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE)
                // One key frame a second, which is every 10 frames at FRAME_RATE.
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
            }
            codec = MediaCodec.createEncoderByType(MIME)
            codec.apply {
                configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                start()
            }
            muxer = MediaMuxer(output.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4).apply {
                // Rotation is only stored as a hint in the file; the frames themselves are not
                // turned.
                setOrientationHint(degrees)
            }
            ok = encode(codec, muxer)
        } catch (e: Exception) {
            DefaultLogger.e(TAG, "compose failed: $e")
        } finally {
            // stop has its own try, so a failing stop still lets both releases run.
            try {
                codec?.stop()
            } catch (e: Exception) {
                DefaultLogger.w(TAG, "release failed: $e")
            }
            try {
                codec?.release()
                muxer?.release()
            } catch (e: Exception) {
                DefaultLogger.w(TAG, "release failed: $e")
            }
        }
        when {
            // Cancel wins over success: a file that finished after a cancel is still deleted.
            cancelled -> {
                output.delete()
                post { it.onCancel() }
            }
            ok -> post { it.onFinish(output.absolutePath) }
            else -> {
                output.delete()
                post { it.onError() }
            }
        }
    }

    private fun encode(codec: MediaCodec, muxer: MediaMuxer): Boolean {
        val info = MediaCodec.BufferInfo()
        var track = -1
        var frame = 0
        var inputDone = false
        while (!cancelled) {
            if (!inputDone) {
                val index = codec.dequeueInputBuffer(TIMEOUT_US)
                if (index >= 0) {
                    // The presentation time comes from the frame count: at 10 fps, frame 3 is at
                    // 300,000 µs, and the end-of-stream buffer takes the next slot.
                    val time = frame * 1_000_000L / FRAME_RATE
                    // Once every shot is queued, an empty buffer carrying the end flag closes the
                    // input.
                    if (frame >= paths.size) {
                        codec.queueInputBuffer(index, 0, 0, time, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        // A shot that can't be opened or decoded aborts the whole video.
                        val yuv = toNv12(loadFrame(frame) ?: return false)
                        val buffer = codec.getInputBuffer(index) ?: return false
                        // Cleared so that the frame starts at position 0 in a reused buffer.
                        buffer.clear()
                        buffer.put(yuv)
                        codec.queueInputBuffer(index, 0, yuv.size, time, 0)
                        // Progress counts queued frames: after the 5th of 20 shots, frame * 100 /
                        // size is 25.
                        frame++
                        post { it.onProgress(frame * 100 / paths.size) }
                    }
                }
            }
            // Output is polled on every turn, even while input is still going in, so the encoder's
            // output buffers are drained as the frames are queued.
            val out = codec.dequeueOutputBuffer(info, TIMEOUT_US)
            // The muxer can take the track only once the encoder reports its actual format, and it
            // is started right away, before any sample is written.
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(codec.outputFormat)
                muxer.start()
            } else if (out >= 0) {
                val data = codec.getOutputBuffer(out)
                // Codec-config buffers are skipped because the track format already carries them;
                // empty buffers and samples that arrive before the track exists are dropped too.
                if (data != null && info.size > 0 && track >= 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                    muxer.writeSampleData(track, data, info)
                }
                codec.releaseOutputBuffer(out, false)
                // The end flag on output means every frame has been encoded; the muxer is stopped
                // here so the file is finished before release.
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    muxer.stop()
                    // A stream that ended without any format change has no track and counts as a
                    // failure.
                    return track >= 0
                }
            }
        }
        // Reached only when the loop ends because of a cancel.
        return false
    }

    /** The shot at [index] scaled to fill the frame (centred, cropped to its aspect). */
    private fun loadFrame(index: Int): Bitmap? {
        // A missing key entry (a key list shorter than paths) means the shot is read as plain.
        val key = secretKeys.getOrNull(index)
        val decoded = open(paths[index], key)?.use { BitmapFactory.decodeStream(it) } ?: run {
            DefaultLogger.e(TAG, "can't decode ${paths[index]}")
            return null
        }
        val frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The larger ratio makes the image cover the whole frame. A 4000 x 3000 shot into 1920 x
        // 1080 uses 0.48, giving 1920 x 1440, and the translate moves it up by 180 so the middle
        // is kept.
        val scale = maxOf(width.toFloat() / decoded.width, height.toFloat() / decoded.height)
        val matrix = Matrix().apply {
            postScale(scale, scale)
            postTranslate((width - decoded.width * scale) / 2f, (height - decoded.height * scale) / 2f)
        }
        Canvas(frame).drawBitmap(decoded, matrix, null)
        // The source is recycled once it is drawn; only the frame is passed on.
        decoded.recycle()
        return frame
    }

    private fun open(path: String, key: ByteArray?): InputStream? {
        val input = FileInputStream(path)
        // An empty key is treated the same as no key.
        if (key == null || key.isEmpty()) {
            return input
        }
        // When no cipher is found for the key, the file is closed and null is returned, which
        // loadFrame reports as a shot it can't decode.
        val cipher = CryptoUtil.getCipher(key, Cipher.DECRYPT_MODE) ?: run {
            input.close()
            return null
        }
        return CipherInputStream(input, cipher)
    }

    /** ARGB to NV12 (the Y plane, then U and V interleaved at half size), BT.601. */
    private fun toNv12(bitmap: Bitmap): ByteArray {
        // Pixels are read at the composer's size, which is the size of every bitmap loadFrame
        // returns.
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        // The frame bitmap's use ends here; the caller gets only the bytes.
        bitmap.recycle()
        // Y takes width * height bytes and the chroma half as many again; 1920 x 1080 gives
        // 2,073,600 + 1,036,800 = 3,110,400.
        val yuv = ByteArray(width * height * 3 / 2)
        var uv = width * height
        for (y in 0 until height) {
            for (x in 0 until width) {
                val c = pixels[y * width + x]
                val r = c shr 16 and 0xff
                val g = c shr 8 and 0xff
                val b = c and 0xff
                // Luma in the 16–235 range: white (255, 255, 255) gives (56,100 + 128) >> 8 = 219,
                // plus 16 is 235; black gives 16.
                yuv[y * width + x] = (((66 * r + 129 * g + 25 * b + 128) shr 8) + 16).coerceIn(0, 255).toByte()
                // Chroma is taken from the top-left pixel of each 2 x 2 block, U before V, so uv
                // moves on by 2 per block.
                if (y % 2 == 0 && x % 2 == 0) {
                    yuv[uv++] = (((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128).coerceIn(0, 255).toByte()
                    yuv[uv++] = (((112 * r - 94 * g - 18 * b + 128) shr 8) + 128).coerceIn(0, 255).toByte()
                }
            }
        }
        return yuv
    }

    companion object {
        private const val TAG = "BurstPhotoComposer"
        private const val MIME = "video/avc"
        private const val FRAME_RATE = 10
        private const val TIMEOUT_US = 10_000L
    }
}
