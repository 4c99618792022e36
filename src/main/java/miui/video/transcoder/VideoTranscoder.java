/*
 * Re-encodes a video through a decoder and an encoder whose callbacks run on two handler threads.
 * The decode side converts each frame and, in subtitle mode, alpha-blends rendered subtitle text
 * into it. The two sides meet only at a bounded blocking queue of up to 15 frame copies, so the
 * decode thread waits when the encoder falls behind and the encode thread waits for the next
 * frame. configure() must run before doDecodeAndEncode(), and the encoder is configured and
 * started only once the decoder reports its output format. When decoding stops, an end-of-stream
 * marker is queued to close the encoder's input, and finish or error reaches the EncodeListener at
 * most once.
 */
package miui.video.transcoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import miui.video.transcoder.MediaUtils.TRANS_TYPE;

public class VideoTranscoder {
    private static final String TAG = "VideoTranscoder";

    private VideoDecoder mDecoder;
    private MediaEncoder mEncoder;

    private static final String DECODE_THREAD_NAME = "DecodeThread";
    private static final String ENCODE_THREAD_NAME = "EncodeThread";

    private MediaCodecHandlerThread mDecodeThread;
    private MediaCodecHandlerThread mEncodeThread;

    /**
     * [DecodeUpdateListener.onDecodeBuffer()]-[putBufferToQueue]
     * [EncodeUpdateListener.onInputBufferAvailable] <-> [getBufferFromQueue]
     * [putBufferToQueue] <-> [getBufferFromQueue]
     */
    private static final int MAX_BUFFER_SIZE = 15;
    /**
     * put() on the decode thread blocks while 15 frames are waiting, and take() on the encode
     * thread blocks while none are, which caps memory at 15 frame copies and paces the decoder to
     * the encoder.
     */
    private final BlockingQueue<EncodeBuffer> mQueue = new LinkedBlockingQueue<>(MAX_BUFFER_SIZE);

    private EncodeListener mEncodeListener;
    private int mAndroidVersion;
    /**
     * Debug switches: DUMP_YUV_JPEG writes each frame that had subtitle text merged in as a JPEG,
     * and DUMP_TEXT_JPEG writes each rendered subtitle bitmap as a PNG under mDumpTextPath.
     */
    private boolean DUMP_YUV_JPEG = false; // dump decoded YUV image
    private boolean DUMP_TEXT_JPEG = false; // dump drawtext image
    /**
     * Counter appended to dumped JPEG names; it advances only after a JPEG was written without an
     * exception.
     */
    private int mDumpIdx;
    private final String mDumpTextPath = "/sdcard/debug_drawtext/";
    // drawtext
    private String mSrtPath; // subtitle path
    private String mFontLibPath; // fontlib path
    /**
     * Parsed subtitle entries, read in order through mSrtIndex on the decode thread; it stays null
     * when no subtitle path was given, and then no text is drawn while frames still pass through.
     */
    private ArrayList<Srt> mSrtList;
    private int mSrtIndex; // subtitle index
    /**
     * Display window of the entry held by the decode listener, scaled by 1000 from the Srt times
     * so it compares directly with presentationTimeUs, which is in microseconds.
     */
    private long mSrtBeginTime;
    private long mSrtEndTime;
    private Paint mTextPaint;
    /**
     * Anchor for subtitles in frame pixels: drawText centers each bitmap horizontally on X and
     * puts its bottom edge on Y.
     */
    private int mTextPostionX;
    private int mTextPostionY;
    private String mSrtText;
    /**
     * Font variation settings handed to Typeface.Builder in configure().
     */
    public String mFontSettings;
    private int mTextColor;
    private int mTextSize;
    private Style mTextStyle; // FILL STROKE FILL_AND_STROKE
    private float mTextStrokeWidth; // stroke width
    private float mTextLetterSpacing; // text letter spacing
    private float mTextShadowRadius; // shadow radius
    private float mTextShadowDx; // shadow x
    private float mTextShadowDy; // shadow y
    private int mTextShadowColor; // shadow color
    private float mTextLineSpacing; // text line spacing

    // slowmotion
    private String mSrcPath;
    private String mDstPath;
    private long mStartTime;
    private long mEndTime;
    /**
     * Set by cancelSave() on the caller's thread and read on the encode thread in
     * onInputBufferAvailable, hence volatile.
     */
    private volatile boolean mCancelSave;
    private float mProgress;
    /**
     * Fixed by the constructor used; configure() and onDecodeBuffer branch on it, and only
     * TYPE_EDIT_SUBTITLE builds the paint and the subtitle list.
     */
    TRANS_TYPE mTranscoderType;

    /**
     * Slow-motion mode: configure() passes the start and end times unchanged to both the decoder
     * and the encoder; no subtitle state is set.
     */
    public VideoTranscoder(String srcPath, String dstPath, long startTime, long endTime) {
        this.mSrcPath = srcPath;
        this.mDstPath = dstPath;
        this.mStartTime = startTime;
        this.mEndTime = endTime;
        this.mCancelSave = false;
        this.mProgress = 0;
        this.mDumpIdx = 0;
        mTranscoderType = TRANS_TYPE.TYPE_SLOW_MOTION;
        Log.d(TAG, "start time: " + mStartTime);
        Log.d(TAG, "end   time: " + mEndTime);
    }

    /**
     * Subtitle mode: copies every FontProp value into fields that configure() later uses to build
     * mTextPaint. The position is rounded down to an even pixel with & ~1 so the text starts on a
     * 2x2 chroma block; for example, postionX 101 becomes 100 and -3 becomes -4.
     */
    public VideoTranscoder(String srcPath, String dstPath, String srtPath, String fontLibPath, FontProp fp) {
        this.mSrcPath = srcPath;
        this.mDstPath = dstPath;
        this.mSrtPath = srtPath;
        this.mFontLibPath = fontLibPath;
        this.mCancelSave = false;
        this.mProgress = 0;
        mSrtIndex = 0;
        mSrtBeginTime = 0;
        mSrtEndTime = 0;
        mDumpIdx = 0;

        mFontSettings = fp.fontSettings;
        mTextSize = fp.textSize;
        mTextColor = fp.textColor;
        mTextStyle = fp.style;
        mTextStrokeWidth = fp.strokeWidth;
        mTextLetterSpacing = fp.letterSpacing;
        mTextLineSpacing = fp.lineSpacing;
        mTextShadowRadius = fp.shadowRadius;
        mTextShadowDx = fp.shadowDx;
        mTextShadowDy = fp.shadowDy;
        mTextShadowColor = fp.shadowColor;
        mTextPostionX = fp.postionX & ~1;
        mTextPostionY = fp.postionY & ~1;

        Log.d(TAG, "mTextSize:" + mTextSize + " mTextColor:" + mTextColor + " mTextStyle:" + mTextStyle + " mTextStrokeWidth:" + mTextStrokeWidth);
        Log.d(TAG, "mTextLetterSpacing:" + mTextLetterSpacing + " mTextLineSpacing:" + mTextLineSpacing);
        Log.d(TAG, "shadowRadius:" + mTextShadowRadius + " shadowDx:" + mTextShadowDx + " shadowDy:" + mTextShadowDy + " shadowColor:" + mTextShadowColor);
        Log.d(TAG, "mFontSettings:" + mFontSettings + " mTextPostionX:" + mTextPostionX + " mTextPostionY:" + mTextPostionY);
        mTranscoderType = TRANS_TYPE.TYPE_EDIT_SUBTITLE;
        Log.d(TAG, "VideoTranscoder TYPE_EDIT_SUBTITLE");
    }

    /**
     * Starts both handler threads, builds the decoder and encoder for the selected mode, and
     * attaches the decode listener. The encoder receives the decoder's VideoParams here but is
     * configured only later, in onOutputFormatChange. In subtitle mode it also builds the text
     * paint from the font file and FontProp values, and it parses the subtitle file only when a
     * path was given.
     */
    public void configure() throws IOException {
        // Decoder callbacks are invoked on mDecodeThread;
        // onDecodeBuffer() queues each decoded frame as an EncodeBuffer.
        mDecodeThread = new MediaCodecHandlerThread(DECODE_THREAD_NAME);

        // Encoder callbacks are invoked on mEncodeThread.
        // EncodeBuffer <== from mQueue.
        mEncodeThread = new MediaCodecHandlerThread(ENCODE_THREAD_NAME);
        // Replaced in either branch below; the decode listener receives whichever holder the
        // decoder returned.
        VideoParams videoParams = new VideoParams();
        if (mTranscoderType == TRANS_TYPE.TYPE_SLOW_MOTION) {
            mDecoder = new VideoDecoder(mTranscoderType, mSrcPath, mDecodeThread.mHandler, mStartTime, mEndTime);
            videoParams = mDecoder.getMediaParamsHolder();
            mEncoder = new MediaEncoder(mTranscoderType, mStartTime, mEndTime, videoParams, mEncodeThread.mHandler);
        }

        if (mTranscoderType == TRANS_TYPE.TYPE_EDIT_SUBTITLE) {
            Log.d(TAG, "configure TYPE_EDIT_SUBTITLE");
            mDecoder = new VideoDecoder(mTranscoderType, mSrcPath, mDecodeThread.mHandler);
            videoParams = mDecoder.getMediaParamsHolder();
            mEncoder = new MediaEncoder(mTranscoderType, videoParams, mEncodeThread.mHandler);
            mTextPaint = new Paint();
            // Loads the font file and applies the variation settings. CENTER alignment makes the x
            // passed to drawText the middle of each line.
            Typeface typeface = new Typeface.Builder(mFontLibPath).setFontVariationSettings(mFontSettings).build();
            mTextPaint.setTypeface(typeface);
            mTextPaint.setTextSize(mTextSize);
            mTextPaint.setColor(mTextColor);
            mTextPaint.setStyle(mTextStyle);
            mTextPaint.setStrokeWidth(mTextStrokeWidth);
            mTextPaint.setLetterSpacing(mTextLetterSpacing);
            mTextPaint.setShadowLayer(mTextShadowRadius, mTextShadowDx, mTextShadowDy, mTextShadowColor);
            mTextPaint.setAntiAlias(true);
            mTextPaint.setTextAlign(Paint.Align.CENTER);

            if (mSrtPath != null) {
                File srtFile = new File(mSrtPath);
                mSrtList = SrtParser.parseSrtFromFile(srtFile);
            }
        }

        mDecoder.setListener(new DecodeUpdateListener(videoParams));
    }

    private int mDumpYuvIdx; // count dumped YUV pictures
    /**
     * Writes the raw buffer to path + counter + "_WxH.yuv". The counter advances even when the
     * write fails, so file numbers can skip.
     */
    private void dumpYuva(String path, byte[] buffer, int width, int height) {
        FileOutputStream out = null;
        String dstPath = path + mDumpYuvIdx + "_" + width + "x" + height + ".yuv";
        try {
            out = new FileOutputStream(dstPath);
            out.write(buffer);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mDumpYuvIdx++;
    }

    /**
     * Compresses the buffer as NV21 with default strides at JPEG quality 80, into path + mDumpIdx
     * + ".jpg".
     */
    private void dumpNV21ToJpeg(String path, byte[] yuv, int width, int height) {
        YuvImage image = new YuvImage(yuv, ImageFormat.NV21, width, height, null);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path + mDumpIdx + ".jpg");
            image.compressToJpeg(new Rect(0, 0, width, height), 80, out);
            out.close();
            mDumpIdx++;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the decoder, after which everything runs in codec callbacks on the two handler
     * threads. If start throws, notifyTaskError is posted to the decode thread before the threads
     * are told to quit. quitSafely still runs messages already due, so that posted report is
     * delivered.
     */
    public void doDecodeAndEncode() {
        try {
            mDecoder.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (mEncodeListener != null) {
                mDecodeThread.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyTaskError();
                    }
                });
            }
            mEncodeThread.quitSafely();
            mDecodeThread.quitSafely();
        }
    }

    /**
     * Queues a buffer with no data whose flag is BUFFER_FLAG_END_OF_STREAM, and the encode
     * listener treats it as the last input. put() blocks while 15 frames are waiting, so the
     * marker always lands behind every frame already queued.
     */
    private void putEndFlagToQueue() {
        EncodeBuffer buf = new EncodeBuffer();
        buf.flag = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
        try {
            mQueue.put(buf);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the frame because the decode listener reuses its YUV array for the next frame while
     * this one may still be waiting. The length follows info.size, so Arrays.copyOf truncates when
     * info.size is smaller than the array and zero-pads when it is larger.
     */
    private void putBufferToQueue(byte[] data, MediaCodec.BufferInfo info) {
        EncodeBuffer buf = new EncodeBuffer();
        buf.data = Arrays.copyOf(data, info.size);
        buf.flag = 0;
        buf.ptsUs = info.presentationTimeUs;

        try {
            mQueue.put(buf);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the encode thread until the decode side queues something; on interruption it returns
     * null, which the caller handles as no data.
     */
    private EncodeBuffer getBufferFromQueue() {
        EncodeBuffer buf = null;
        try {
            buf = mQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return buf;
    }

    /**
     * Clearing the listener after the call delivers finish or error at most once, whichever comes
     * first; notifyTaskError follows the same rule on the same field.
     */
    private void notifyTaskFinish() {
        if (mEncodeListener != null) {
            mEncodeListener.onEncodeFinish();
            mEncodeListener = null;
        }
    }

    private void notifyTaskError() {
        if (mEncodeListener != null) {
            mEncodeListener.onError();
            mEncodeListener = null;
        }
    }

    /**
     * Removes partial output after a failed encode; a missing file is left as it is.
     */
    private void deleteBadFile() {
        File dstFile = new File(mDstPath);
        if (dstFile.exists()) {
            dstFile.delete();
        }
    }

    /**
     * Delegates to the encoder, and returns 0 before configure() has created one.
     */
    public float getProgress() {
        if (mEncoder != null) {
            return mEncoder.getProgress();
        } else {
            return 0;
        }
    }

    /**
     * Only raises the flag; the encode listener stops the decoder at its next input request. In
     * subtitle mode the list is dropped by a task posted to the decode thread, where
     * onDecodeBuffer reads mSrtList, so the handler runs the clear between frames and never in the
     * middle of one.
     */
    public void cancelSave() {
        mCancelSave = true;
        Log.d(TAG, "cancelSave");
        if (mTranscoderType == TRANS_TYPE.TYPE_EDIT_SUBTITLE) {
            Log.d(TAG, "cancelSave, drawtext destroy");
            if(mSrtList!= null) {
                mDecodeThread.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the list may already be gone when the posted task
                        // runs.
                        if (mSrtList != null) {
                            mSrtList.clear();
                            mSrtList = null;
                        }
                    }
                });
            }
        }
    }

    public void setEncodeListener(EncodeListener listener) {
        mEncodeListener = listener;
    }

    /**
     * Supplies encoder input from mQueue and handles the encoder's end and error callbacks; it is
     * attached in onOutputFormatChange after the encoder start is attempted.
     */
    public class EncodeUpdateListener implements MediaEncoder.EncodeUpdateListener {
        /**
         * Set once the end-of-stream marker has been taken, so later requests return at once
         * instead of waiting on take().
         */
        private boolean mIsEnd = false;

        private EncodeUpdateListener() {
        }

        @Override
        public void onInputBufferAvailable(EncodeBuffer encodeBuf) {
            EncodeBuffer dataBuf = null;
            if (!mIsEnd) {
                dataBuf = getBufferFromQueue();
                Log.d(TAG, "EncodeUpdateListener getBufferFromQueue");
            }
            if (dataBuf != null) {
                if (dataBuf.flag == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                    encodeBuf.flag = dataBuf.flag;
                    mIsEnd = true;
                } else if (mCancelSave) {
                    notifyDecodeStop();
                } else {
                    configFrame(encodeBuf, dataBuf);
                }
            } else {
                encodeBuf.flag = 0; // no data buffer taken from the queue
                encodeBuf.data = null;
            }
        }

        /**
         * Hands the queued array to the encoder without copying; each queued buffer owns its array
         * from putBufferToQueue, and the decode side keeps no reference to it.
         */
        private void configFrame(EncodeBuffer encodeBuf, EncodeBuffer dataBuf) {
            encodeBuf.data = dataBuf.data;
            encodeBuf.ptsUs = dataBuf.ptsUs;
            encodeBuf.flag = dataBuf.flag;
        }

        @Override
        public void onEncodeEnd(boolean success) {
            release();
            Log.d(TAG, "notifyTaskFinish finish: " + success);
            if (success) {
                Log.d(TAG, "notifyTaskFinish");
                notifyTaskFinish();
            } else {
                deleteBadFile();
            }
        }

        @Override
        public void onError() {
            release();
            notifyDecodeStop();
            deleteBadFile();
            notifyTaskError();
        }

        /**
         * quitSafely lets the encode thread finish messages already due before its looper stops.
         */
        private void release() {
            mEncoder.release();
            mEncodeThread.quitSafely();
        }

        /**
         * Clearing the queue drops frames not yet encoded and frees capacity, so a put() blocked
         * on the decode thread can return.
         */
        private void notifyDecodeStop() {
            Log.d(TAG, "notifyDecodeStop");
            if (mDecoder != null) {
                mDecoder.stop();
            }
            mQueue.clear();
        }
    }

    /**
     * Runs on the decode thread: converts each decoded frame, blends any subtitle that is due, and
     * queues a copy. It also starts the encoder when the first output format arrives and queues
     * the end marker when decoding stops.
     */
    public class DecodeUpdateListener implements VideoDecoder.DecodeUpdateListener {
        // android.media.MediaCodecInfo.CodecCapabilities: 19 / COLOR_FormatYUV420Planar
        public static final int I420 = 19;
        private VideoParams mVideoParamsHolder;
        /**
         * Raw decoder output for one frame; it is reallocated whenever info.size changes.
         */
        private byte[] mEncodeBuffer;
        /**
         * Converted frame of width*height*3/2 bytes, merged with text in place and reused for
         * every frame.
         */
        private byte[] mYuvBuffer;
        private byte[] mYuvBufferTarget;
        private final int mWidth;
        private final int mHeight;
        /**
         * Rendered subtitle now on screen or waiting for its start time; null means the next entry
         * should be loaded.
         */
        private TextInfo mTextInfo;

        private boolean mIsMTK_S = false;

        /**
         * Width and height are read once here; buffer sizes and clipping keep these values even if
         * the holder is updated later.
         */
        public DecodeUpdateListener(VideoParams videoParams) {
            mVideoParamsHolder = videoParams;
            mWidth = mVideoParamsHolder.videoWidth;
            mHeight = mVideoParamsHolder.videoHeight;
        }

        /**
         * Copies the Y plane, then interleaves V and U from the planar source. For a 4x2 frame:
         * framesize 8, U at 8, V at 10, so target[8]=src[10], target[9]=src[8],
         * target[10]=src[11], target[11]=src[9].
         */
        public void I420ToNV21(byte[] src, byte[] target, int width, int height) {
            int framesize = width * height;
            int bufferSize = framesize * 3 / 2;
            int uOffset = framesize;
            int vOffset = framesize + framesize / 4;

            // Y
            System.arraycopy(src, 0, target, 0, framesize);

            // interleaved V U
            int temp = framesize;
            while (temp < bufferSize) {
                target[temp] = src[vOffset];
                target[temp + 1] = src[uOffset];
                temp += 2;
                vOffset++;
                uOffset++;
            }
        }

        @Override
        public void onOutputFormatChange(MediaFormat newFormat) {
            mAndroidVersion = Build.VERSION.SDK_INT;

            int colorFormat = 0;
            try {
                colorFormat = newFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
            } catch (NullPointerException e) {
                Log.d(TAG, "get color-format fail, use 0 by default");
            }

            if (colorFormat == I420 && mAndroidVersion >= Build.VERSION_CODES.S) {
                // YV12 on Android version S + MTK
                mIsMTK_S = true;
            }

            mVideoParamsHolder.setVideoFormat(newFormat);
            VideoParams encVideoParams = mDecoder.getMediaParamsHolder();
            mEncoder.setFilePath(mSrcPath, mDstPath);
            // A configure failure is only logged; start() below then decides whether the job goes
            // on.
            try {
                mEncoder.configure(encVideoParams.mimeType, encVideoParams.colorFormat);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If start throws, the error is posted to the decode thread and both codecs and both
            // threads are shut down.
            try {
                mEncoder.start();
            } catch (Exception e) {
                if (mEncodeListener != null) {
                    mDecodeThread.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyTaskError();
                        }
                    });
                }
                mEncoder.release();
                mDecoder.release();
                mEncodeThread.quitSafely();
                mDecodeThread.quitSafely();
            }
            mEncoder.setListener(new EncodeUpdateListener());
            Log.d(TAG, "onOutputFormatChange:");
            Log.d(TAG, "          videoWidth:" + mVideoParamsHolder.videoWidth);
            Log.d(TAG, "         videoHeight:" + mVideoParamsHolder.videoHeight);
            Log.d(TAG, "           frameRate:" + mVideoParamsHolder.frameRate);
            Log.d(TAG, "         videoDegree:" + mVideoParamsHolder.videoDegree);
            Log.d(TAG, "              stride:" + mVideoParamsHolder.stride);
            Log.d(TAG, "      topPaddingSize:" + mVideoParamsHolder.topPaddingSize);
            Log.d(TAG, "     leftPaddingSize:" + mVideoParamsHolder.leftPaddingSize);
            Log.d(TAG, " intervalPaddingSize:" + mVideoParamsHolder.intervalPaddingSize);
            Log.d(TAG, "         colorFormat:" + mVideoParamsHolder.colorFormat);
            Log.d(TAG, "         colorRange:" + mVideoParamsHolder.colorRange);
            Log.d(TAG, "         colorStander:" + mVideoParamsHolder.colorStandard);
            Log.d(TAG, "         colorTransfer:" + mVideoParamsHolder.colorTransfer);
        }

        /**
         * Allocated on the first frame and kept afterwards; sizes assume a 4:2:0 frame, so
         * 1920x1080 gives 3,110,400 bytes.
         */
        private void initYuvBuffer() {
            if (mYuvBuffer == null) {
                mYuvBuffer = new byte[mWidth * mHeight * 3 / 2];
            }
            if (mYuvBufferTarget == null) {
                mYuvBufferTarget = new byte[mWidth * mHeight * 3 / 2];
            }
        }

        /**
         * Keeps the array while the decoder output size stays the same and reallocates on any
         * change, so data.get() below reads info.size bytes.
         */
        private void initEncodeBuffer(MediaCodec.BufferInfo info) {
            if (mEncodeBuffer != null && mEncodeBuffer.length != info.size) {
                mEncodeBuffer = null;
            }
            if (mEncodeBuffer == null) {
                mEncodeBuffer = new byte[info.size];
            }
        }

        @Override
        public void onDecodeBuffer(ByteBuffer data, MediaCodec.BufferInfo info) {
            initEncodeBuffer(info);
            initYuvBuffer();
            data.get(mEncodeBuffer);
            MediaUtils.convertYuv420spToYvu420sp1(mEncodeBuffer, mYuvBuffer, mVideoParamsHolder);

            long pts = info.presentationTimeUs;
            if (mTranscoderType == TRANS_TYPE.TYPE_EDIT_SUBTITLE) {
                Log.d(TAG, "readsubtxt, got video buffer, pts: " + pts);
                // Loads only when no text is held, so an entry whose window lies ahead is kept
                // until pts reaches it.
                if (mSrtList != null && mSrtIndex < mSrtList.size() && mTextInfo == null) {
                    Srt srt = mSrtList.get(mSrtIndex);
                    if (srt != null) {
                        String srtBody = srt.getSrtBody(); // get srt txt
                        mSrtBeginTime = srt.getBeginTime() * 1000;
                        mSrtEndTime = srt.getEndTime() * 1000;
                        mTextInfo = drawText(srtBody, mSrtIndex); // drawtext
                        Log.d(TAG, "readsubtxt idx:" +  mSrtIndex + ",time:" + mSrtBeginTime + "-" + mSrtEndTime +",text:" + srtBody);
                        mSrtIndex++;
                    } else {
                        Log.e(TAG, "readsubtxt idx:" + mSrtIndex + "read fail");
                    }
                }

                // Expired text is dropped before the merge check, so a frame just past the window
                // is left untouched.
                if (mTextInfo != null && pts > mSrtEndTime) {
                    mTextInfo = null;
                }

                // The window includes both ends. The decoder's rotation selects the coordinate
                // mapping inside mergeBuffer.
                if (mTextInfo != null && pts >= mSrtBeginTime && pts <= mSrtEndTime) {
                    Log.d(TAG, "readsubtxt idx: merge buffer");
                    mergeBuffer(mYuvBuffer, mTextInfo, mDecoder.getVideoRotate());
                    Log.d(TAG, "onDecodeBuffer merge subtext buffer, subtext pts.start: " + mSrtBeginTime + " subtext pts.end: " + mSrtEndTime);
                    if (DUMP_YUV_JPEG) {
                        dumpNV21ToJpeg("/sdcard/dumpjpeg/", mYuvBuffer, mVideoParamsHolder.videoWidth, mHeight);
                        Log.d(TAG, "dumpNV21ToJpeg: " + mDumpIdx + ".jpg");
                    }
                }
            }
            // Queued in both modes, with or without text; this may block while the encoder catches
            // up.
            putBufferToQueue(mYuvBuffer, info);

            // Resets the codec buffer's position and limit after it has been read.
            data.clear();
        }

        /**
         * Renders one entry to an ARGB bitmap sized to its text, then converts it to a YUVA 4:2:0
         * buffer stored in the returned TextInfo together with its frame position.
         */
        private TextInfo drawText(String srtText, int srtItem) {
            // calculate width and height by text
            String[] strings = srtText.split("\n");

            int maxStrWidth = 0;
            for (int i = 0; i < strings.length; i++) {//获取最大行所占的宽度
                int lineWidth = (int) (mTextPaint.measureText(strings[i]) + 0.5);
                if (lineWidth > maxStrWidth) {
                    maxStrWidth = lineWidth;
                }
            }

            FontMetrics fm = mTextPaint.getFontMetrics();
            // Row height is descent minus ascent plus mTextLineSpacing, rounded, then multiplied
            // by the line count. For example, 30.4 + 4 + 0.5 truncates to 34, so two lines give
            // 68.
            int height = (int) (fm.descent - fm.ascent + mTextLineSpacing + 0.5) * strings.length;
            // The width becomes maxStrWidth+1 or +2, whichever is even: 100 gives 102 because 101
            // is odd, and 101 gives 102.
            int width = maxStrWidth + 1;

            // keep text size even
            if (width % 2 == 1) {
                width = maxStrWidth + 2;
            }

            if (height % 2 == 1) {
                height += 1;
            }

            Bitmap bp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bp);

            // split string with line, and paint each line
            for (int i = 0; i < strings.length; i++) {//将文字逐行进行居中绘制
                canvas.drawText(strings[i], (width / 2), -(int)fm.ascent + (height / strings.length) * i, mTextPaint);// 绘制文字
            }

            TextInfo textInfo = new TextInfo();
            // Centers the bitmap on mTextPostionX with its bottom resting on mTextPostionY; the
            // result may go negative or past the frame, and mergeBuffer clips it.
            textInfo.setTextXAxis(mTextPostionX - width / 2);
            textInfo.setTextYAxis(mTextPostionY - height);
            textInfo.setTextWidth(width);
            textInfo.setTextHeight(height);
            textInfo.setTextBitmapSize(bp.getAllocationByteCount());
            textInfo.setTextBitmap(bp);
            Log.d(TAG, "textInfo x:" + textInfo.getTextXAxis() + " y:" + textInfo.getTextYAxis()
                    + " width:" + textInfo.getTextWidth() + " height:" + textInfo.getTextHeight() + " size:" + textInfo.getTextBitmapSize());

            if (DUMP_TEXT_JPEG) {
                saveBitmap(bp, srtItem);
            }
            int[] pixels = getArgbByBitmap(bp);
            // For example, 102x68 gives framesize 6936 and 13872 + 3468 = 17340 bytes, with Y at
            // 0, U at 6936, V at 8670 and A at 10404.
            int framesize = width * height;
            // Y + U + V + A planes
            int bufferSize = framesize * 2 + framesize / 4 * 2;
            byte[] yuv = new byte[bufferSize];
            argb8888ToYuva420p(yuv, pixels, width, height);
            textInfo.setTextBuffer(yuv);
            return textInfo;
        }

        /**
         * Returns the pixels as packed ARGB ints, row by row with a stride equal to the width, or
         * null for a null bitmap.
         */
        private int[] getArgbByBitmap(Bitmap bm) {
            if (bm == null)
            {
                return null;
            }

            int w = bm.getWidth();//获取图片的宽和高
            int h = bm.getHeight();
            int[] rawData = new int[w * h];//保存所有的像素数据，图片宽×高

            bm.getPixels(rawData, 0, w, 0, 0, w, h);

            return rawData;
        }

        /**
         * Converts packed ARGB to planar Y, U, V and A using full-range BT.601 coefficients,
         * adding 0.5 or 128.5 before truncation. Y and A are full resolution, while U and V take
         * the top-left pixel of each 2x2 block, so the plane offsets line up only for even width
         * and height.
         */
        private void argb8888ToYuva420p(byte[] yuv, int[] argb, int width, int height) {
            int frameSize = width * height;
            int yIndex = 0;
            int uIndex = frameSize;
            int vIndex = frameSize + frameSize / 4;
            int aIndex = frameSize + frameSize / 4 + frameSize / 4;
            int index = 0;
            for (int j = 0; j < height; ++j) {
                for (int i = 0; i < width; ++i) {
                    int a = (argb[index] >> 24) & 0xff;
                    int R = (argb[index] >> 16) & 0xff;
                    int G = (argb[index] >> 8) & 0xff;
                    int B = argb[index] & 0xff;
                    // Opaque white gives Y 255, U 128, V 128. Pure red gives Y 76, U 85, and V
                    // 256, which is clamped to 255.
                    int Y = (int) (0.299 * R + 0.587 * G + 0.114 * B + 0.5);
                    int U = (int) (-0.1687 * R - 0.3313 * G + 0.5 * B + 128.5);
                    int V = (int) (0.5 * R - 0.4187 * G - 0.0813 * B + 128.5);
                    index++;

                    // Y
                    if (Y < 0) {
                        Y = 0;
                    } else if (Y > 255) {
                        Y = 255;
                    }
                    yuv[yIndex] = (byte) Y;
                    yIndex++;

                    // Only even rows and columns write chroma, so each chroma plane receives
                    // (width/2)*(height/2) samples in order.
                    if (j % 2 == 0 && i % 2 == 0) {
                        // U
                        if (U < 0) {
                            U = 0;
                        } else if (U > 255) {
                            U = 255;
                        }
                        yuv[uIndex] = (byte) U;
                        uIndex++;

                        // V
                        if (V < 0) {
                            V = 0;
                        } else if (V > 255) {
                            V = 255;
                        }
                        yuv[vIndex] = (byte) V;
                        vIndex++;
                    }
                    // A
                    if (a < 0) {
                        a = 0;
                    } else if (a > 255) {
                        a = 255;
                    }
                    yuv[aIndex] = (byte) a;
                    aIndex++;
                }
            }
        }

        /**
         * Same conversion without subsampling: every pixel writes U and V, so the buffer needs
         * 4*width*height bytes, with planes at 0, 1, 2 and 3 times the frame size.
         */
        private void argb8888ToYuva444p(byte[] yuv, int[] argb, int width, int height) {
            int frameSize =  width * height;
            int yIndex = 0;
            int uIndex = frameSize;
            int vIndex = frameSize + frameSize;
            int aIndex = frameSize + frameSize + frameSize;
            int index = 0;

            for (int j = 0; j < height; ++j) {
                for (int i = 0; i < width; ++i) {
                    int a = (argb[index] >> 24) & 0xff;
                    int R = (argb[index] >> 16) & 0xff;
                    int G = (argb[index] >> 8) & 0xff;
                    int B = argb[index] & 0xff;
                    int Y = (int) (0.299 * R + 0.587 * G + 0.114 * B + 0.5);
                    int U = (int) (-0.1687 * R - 0.3313 * G + 0.5 * B + 128.5);
                    int V = (int) (0.5 * R - 0.4187 * G - 0.0813 * B + 128.5);
                    index++;
                    // Y
                    if (Y < 0) {
                        Y = 0;
                    } else if (Y > 255) {
                        Y = 255;
                    }
                    yuv[yIndex] = (byte) Y;
                    yIndex++;

                    // U
                    if (U < 0) {
                        U = 0;
                    } else if (U > 255) {
                        U = 255;
                    }
                    yuv[uIndex] = (byte) U;
                    uIndex++;

                    // V
                    if (V < 0) {
                        V = 0;
                    } else if (V > 255) {
                        V = 255;
                    }
                    yuv[vIndex] = (byte) V;
                    vIndex++;

                    // A
                    if (a < 0) {
                        a = 0;
                    } else if (a > 255) {
                        a = 255;
                    }
                    yuv[aIndex] = (byte) a;
                    aIndex++;
                }
            }
        }

        /**
         * Writes the bitmap as a lossless PNG named by entry index under mDumpTextPath; failures
         * are only printed.
         */
        private void saveBitmap(Bitmap bit, int item) {
            String filename = mDumpTextPath + item + ".png";

            FileOutputStream fos=null;
            try {
                Log.d(TAG, "saveBitmap: " + filename);
                fos = new FileOutputStream(filename);
                bit.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }catch(Exception reason){
                reason.printStackTrace();
            }
        }

        /**
         * Clips a text extent to the frame edge. For text 102, screen 1080 and pos 1000 it returns
         * 80, and for pos 1080 or beyond the result is 0 or less. A negative pos returns the full
         * text size, and the merge loops then skip the off-screen part.
         */
        private int calcMergeSize(int text, int screen, int pos) {
            if (text + pos >= screen) {
                return screen - pos;
            } else {
                return text;
            }
        }

        /**
         * Blends the text into the frame without rotation: each sample becomes (text*a +
         * frame*(255-a))/255. cp sizes are the clipped text extent, xAxis/yAxis its top-left
         * corner, mid sizes the text buffer and fin sizes the frame. A negative position starts
         * the loops at -xAxis/-yAxis, so only text pixels inside the frame are touched.
         */
        private void mergeBufferRoate0(int cpWidth, int cpHeight, int xAxis, int yAxis, int midWidth, int midHeight, int finWidth, int finHeight, byte[] rgb, byte[] yuv) {
            int xOffset = -xAxis;
            int yOffset = -yAxis;

            if (xOffset < 0) {
                xOffset = 0;
            }
            if (yOffset < 0) {
                yOffset = 0;
            }

            int yIndex;
            int uIndex;
            int vIndex;
            int aIndex;
            int yGet;
            int uGet;
            int vGet;
            int aGet;

            // y alpha blending
            for (int j = yOffset; j < cpHeight; ++j) {
                for (int i = xOffset; i < cpWidth; ++i) {
                    // Text alpha sits after the Y, U and V planes at midWidth*midHeight*3/2. For
                    // example, a=128, text 235 and frame 16 give (30080 + 2032)/255 = 125.
                    aIndex = finWidth * (j + yAxis) + i + xAxis;
                    yIndex = midWidth * j + i;
                    aGet = (rgb[midWidth * midHeight * 3 / 2 + yIndex] & 0xff);
                    yGet = (rgb[yIndex] & 0xff);
                    yuv[aIndex] = (byte)((yGet * aGet + ((yuv[aIndex] & 0xff) * (255 - aGet))) / 255);
                }
            }

            // u v alpha blending
            int yuvFinMidSize = finWidth * finHeight;
            int uFinBase = yuvFinMidSize;
            int vFinBase =  uFinBase + yuvFinMidSize / 4;
            int yuvMidSize = midWidth * midHeight;
            int rgbUByase = yuvMidSize;
            int rgbVBase = rgbUByase + yuvMidSize / 4;
            int rgbAbase = rgbVBase + yuvMidSize / 4;
            // Planar destination: chroma rows are finWidth/2 bytes, and V starts a quarter frame
            // after U. Alpha for chroma sample (i,j) is the text's full-resolution alpha at
            // (2i,2j).
            if (mVideoParamsHolder.colorFormat == I420) {//yu12
                for (int j = yOffset / 2; j < cpHeight / 2; ++j) {
                    for (int i = xOffset / 2; i < cpWidth / 2; ++i) {
                        rgbAbase = midWidth * midHeight * 3 / 2 + midWidth * 2 * j + i * 2;
                        aGet = (rgb[rgbAbase] & 0xff);
                        // For example, finWidth 1920, yAxis 800, xAxis 100 and sample (0,0) give
                        // 1920*400/2 + 50 = 384050 within each chroma plane.
                        uIndex = finWidth * (j + yAxis / 2) / 2 + i + xAxis / 2;
                        vIndex = uIndex;
                        // midWidth*j/2 equals j rows of midWidth/2 because drawText keeps midWidth
                        // even.
                        rgbUByase= midWidth * j  / 2 + i;
                        rgbVBase = rgbUByase;
                        uGet = (rgb[midWidth * midHeight + rgbUByase] & 0xff);
                        vGet = (rgb[midWidth * midHeight + midWidth * midHeight / 4 + rgbVBase] & 0xff);

                        yuv[uFinBase + uIndex] = (byte)((uGet * aGet + ((yuv[uFinBase + uIndex] & 0xff) * (255 - aGet))) / 255);
                        yuv[vFinBase + vIndex] = (byte)((vGet * aGet + ((yuv[vFinBase + vIndex] & 0xff) * (255 - aGet))) / 255);
                    }
                }
            } else {//nv12
                for (int j = yOffset / 2; j < cpHeight / 2; ++j) {
                    for (int i = xOffset / 2; i < cpWidth / 2; ++i) {
                        rgbAbase = midWidth * midHeight * 3 / 2 + midWidth * 2 * j + i * 2;
                        aGet = (rgb[rgbAbase] & 0xff);

                        // Interleaved destination: one chroma plane follows Y, with finWidth bytes
                        // per row holding pairs, so sample i sits at byte 2i plus the even xAxis,
                        // and the second byte of the pair is at +1.
                        uIndex = finWidth * (j + yAxis / 2) + i * 2 + xAxis;
                        vIndex = uIndex + 1;
                        rgbUByase =  midWidth * j / 2 + i;
                        rgbVBase = rgbUByase;
                        uGet = (rgb[midWidth * midHeight + rgbUByase] & 0xff);
                        vGet = (rgb[midWidth * midHeight + midWidth * midHeight / 4 + rgbVBase] & 0xff);

                        yuv[uFinBase + uIndex] = (byte)((uGet * aGet + ((yuv[uFinBase + uIndex] & 0xff) * (255 - aGet))) / 255);
                        yuv[uFinBase + vIndex] = (byte)((vGet * aGet + ((yuv[uFinBase + vIndex] & 0xff) * (255 - aGet))) / 255);
                    }
                }
            }
        }

        /**
         * Same blend as the unrotated case, but the text coordinates belong to a picture shown
         * rotated by 90 degrees. Text column x+xAxis lands on frame row finHeight-1-(x+xAxis), and
         * text row y+yAxis lands on frame column y+yAxis.
         */
        private void mergeBufferRoate90(int cpWidth, int cpHeight, int xAxis, int yAxis, int midWidth, int midHeight, int finWidth, int finHeight, byte[] rgb, byte[] yuv) {
            int xOffset = -xAxis;
            int yOffset = -yAxis;

            if (xOffset < 0) {
                xOffset = 0;
            }
            if (yOffset < 0) {
                yOffset = 0;
            }

            int yIndex;
            int uIndex;
            int vIndex;
            int aIndex;
            int yGet;
            int uGet;
            int vGet;
            int aGet;

            // y alpha blending
            for (int j = yOffset; j < cpHeight; ++j) {
                for (int i = xOffset; i < cpWidth; ++i) {
                    //  y:j/x    src:w/h    dst:h/w    dstX:h-x-xAxis
                    aIndex = finWidth * (finHeight - (i + xAxis) - 1) + j + yAxis;
                    // For example, in a 1920x1080 frame with xAxis 100 and yAxis 200, text pixel
                    // (0,0) maps to row 979, column 200, which is index 1879880.
                    yIndex = midWidth * j + i;
                    aGet = (rgb[midWidth * midHeight * 3 / 2 + yIndex] & 0xff);
                    yGet = (rgb[yIndex] & 0xff);
                    yuv[aIndex] = (byte)((yGet * aGet + ((yuv[aIndex] & 0xff) * (255 - aGet))) / 255);
                }
            }

            // u v alpha blending
            int yuvFinMidSize = finWidth * finHeight;
            int uFinBase = yuvFinMidSize;
            int vFinBase =  uFinBase + yuvFinMidSize / 4;
            int yuvMidSize = midWidth * midHeight;
            int rgbUByase = yuvMidSize;
            int rgbVBase = rgbUByase + yuvMidSize / 4;
            int rgbAbase = rgbVBase + yuvMidSize / 4;
            if (mVideoParamsHolder.colorFormat == I420) {//yu12
                for (int j = yOffset / 2; j < cpHeight / 2; ++j) {
                    for (int i = xOffset / 2; i < cpWidth / 2; ++i) {
                        rgbAbase = midWidth * midHeight * 3 / 2 + midWidth * 2 * j + i * 2;
                        aGet = (rgb[rgbAbase] & 0xff);
                        // Chroma uses the same mapping at half resolution, with a planar row
                        // stride of finWidth/2.
                        uIndex = finWidth * (finHeight / 2 - (i + xAxis / 2) - 1) / 2 + j + yAxis / 2;
                        vIndex = uIndex ;
                        rgbUByase= midWidth * j  / 2 + i;
                        rgbVBase = rgbUByase;
                        uGet = (rgb[midWidth * midHeight + rgbUByase] & 0xff);
                        vGet = (rgb[midWidth * midHeight + midWidth * midHeight / 4 + rgbVBase] & 0xff);

                        yuv[uFinBase + uIndex] = (byte)((uGet * aGet + ((yuv[uFinBase + uIndex] & 0xff) * (255 - aGet))) / 255);
                        yuv[vFinBase + vIndex] = (byte)((vGet * aGet + ((yuv[vFinBase + vIndex] & 0xff) * (255 - aGet))) / 255);
                    }
                }
            } else {//nv12
                for (int j = yOffset / 2; j < cpHeight / 2; ++j) {
                    for (int i = xOffset / 2; i < cpWidth / 2; ++i) {
                        rgbAbase = midWidth * midHeight * 3 / 2 + midWidth * 2 * j + i * 2;
                        aGet = (rgb[rgbAbase] & 0xff);
                        // The pair starts at byte 2*(j + yAxis/2) of chroma row
                        // finHeight/2-1-(i+xAxis/2); since yAxis is even, that byte is j*2 +
                        // yAxis.
                        uIndex = finWidth * (finHeight / 2 - (i + xAxis / 2) - 1) + j * 2 + yAxis;
                        vIndex = uIndex + 1;
                        rgbVBase = midWidth * j / 2 + i;
                        rgbUByase = rgbVBase;
                        uGet = (rgb[midWidth * midHeight + rgbUByase] & 0xff);
                        vGet = (rgb[midWidth * midHeight + midWidth * midHeight / 4 + rgbVBase] & 0xff);

                        yuv[uFinBase + uIndex] = (byte)((uGet * aGet + ((yuv[uFinBase + uIndex] & 0xff) * (255 - aGet))) / 255);
                        yuv[uFinBase + vIndex] = (byte)((vGet * aGet + ((yuv[uFinBase + vIndex] & 0xff) * (255 - aGet))) / 255);
                    }
                }
            }
        }

        /**
         * Maps the text upside down: row finHeight-1-(y+yAxis) and column finWidth-1-(x+xAxis).
         * For example, in a 1920x1080 frame with xAxis 100 and yAxis 800, pixel (0,0) maps to row
         * 279, column 1819.
         */
        private void mergeBufferRoate180(int cpWidth, int cpHeight, int xAxis, int yAxis, int midWidth, int midHeight, int finWidth, int finHeight, byte[] rgb, byte[] yuv) {
            int xOffset = -xAxis;
            int yOffset = -yAxis;

            if (xOffset < 0) {
                xOffset = 0;
            }
            if (yOffset < 0) {
                yOffset = 0;
            }

            int yIndex;
            int uIndex;
            int vIndex;
            int aIndex;
            int yGet;
            int uGet;
            int vGet;
            int aGet;

            // y alpha blending
            for (int j = yOffset; j < cpHeight; ++j) {
                for (int i = xOffset; i < cpWidth; ++i) {
                    aIndex = finWidth * (finHeight - (j + yAxis) - 1) + finWidth - (i + xAxis) - 1;
                    yIndex = midWidth * j + i;
                    aGet = (rgb[midWidth * midHeight * 3 / 2 + yIndex] & 0xff);
                    yGet = (rgb[yIndex] & 0xff);
                    yuv[aIndex] = (byte)((yGet * aGet + ((yuv[aIndex] & 0xff) * (255 - aGet))) / 255);
                }
            }

            // u v alpha blending
            int yuvFinMidSize = finWidth * finHeight;
            int uFinBase = yuvFinMidSize;
            int vFinBase =  uFinBase + yuvFinMidSize / 4;
            int yuvMidSize = midWidth * midHeight;
            int rgbUByase = yuvMidSize;
            int rgbVBase = rgbUByase + yuvMidSize / 4;
            int rgbAbase = rgbVBase + yuvMidSize / 4;
            if (mVideoParamsHolder.colorFormat == I420) {//yu12
                for (int j = yOffset / 2; j < cpHeight / 2; ++j) {
                    for (int i = xOffset / 2; i < cpWidth / 2; ++i) {
                        rgbAbase = midWidth * midHeight * 3 / 2 + midWidth * 2 * j + i * 2;
                        aGet = (rgb[rgbAbase] & 0xff);
                        uIndex = finWidth * (finHeight / 2 - (j + yAxis / 2) - 1) / 2 + finWidth / 2 - (i + xAxis / 2) - 1;
                        vIndex = uIndex;
                        rgbUByase= midWidth * j  / 2 + i;
                        rgbVBase = rgbUByase;
                        uGet = (rgb[midWidth * midHeight + rgbUByase] & 0xff);
                        vGet = (rgb[midWidth * midHeight + midWidth * midHeight / 4 + rgbVBase] & 0xff);

                        yuv[uFinBase + uIndex] = (byte)((uGet * aGet + ((yuv[uFinBase + uIndex] & 0xff) * (255 - aGet))) / 255);
                        yuv[vFinBase + vIndex] = (byte)((vGet * aGet + ((yuv[vFinBase + vIndex] & 0xff) * (255 - aGet))) / 255);
                    }
                }
            } else {//nv12
                for (int j = yOffset / 2; j < cpHeight / 2; ++j) {
                    for (int i = xOffset / 2; i < cpWidth / 2; ++i) {
                        rgbAbase = midWidth * midHeight * 3 / 2 + midWidth * (2 * j) + i * 2;
                        aGet = (rgb[rgbAbase] & 0xff);
                        // Subtracting 2 points at the first byte of the mirrored pair, which keeps
                        // +1 inside the row; for finWidth 1920, i=0 and xAxis 100 this gives byte
                        // 1818.
                        uIndex = finWidth * (finHeight / 2 - (j + yAxis / 2) - 1) + finWidth - (i * 2 + xAxis) - 2;
                        vIndex = uIndex + 1;
                        rgbUByase = midWidth * j / 2 + i;
                        rgbVBase = rgbUByase;
                        uGet = (rgb[midWidth * midHeight + rgbUByase] & 0xff);
                        vGet = (rgb[midWidth * midHeight + midWidth * midHeight / 4 + rgbVBase] & 0xff);

                        yuv[uFinBase + uIndex] = (byte)((uGet * aGet + ((yuv[uFinBase + uIndex] & 0xff) * (255 - aGet))) / 255);
                        yuv[uFinBase + vIndex] = (byte)((vGet * aGet + ((yuv[uFinBase + vIndex] & 0xff) * (255 - aGet))) / 255);
                    }
                }
            }
        }

        /**
         * Text column x+xAxis lands on frame row x+xAxis, and text row y+yAxis on frame column
         * finWidth-1-(y+yAxis). For example, with finWidth 1920, xAxis 100 and yAxis 200, pixel
         * (0,0) maps to row 100, column 1719.
         */
        private void mergeBufferRoate270(int cpWidth, int cpHeight, int xAxis, int yAxis, int midWidth, int midHeight, int finWidth, int finHeight, byte[] rgb, byte[] yuv) {
            int xOffset = -xAxis;
            int yOffset = -yAxis;

            if (xOffset < 0) {
                xOffset = 0;
            }
            if (yOffset < 0) {
                yOffset = 0;
            }

            int yIndex;
            int uIndex;
            int vIndex;
            int aIndex;
            int yGet;
            int uGet;
            int vGet;
            int aGet;

            // y alpha blending
            for (int j = yOffset; j < cpHeight; ++j) {
                for (int i = xOffset; i < cpWidth; ++i) {
                    aIndex = finWidth * (i + xAxis) + finWidth - (j + yAxis) - 1;
                    yIndex = midWidth * j + i;
                    aGet = (rgb[midWidth * midHeight * 3 / 2 + yIndex] & 0xff);
                    yGet = (rgb[yIndex] & 0xff);
                    yuv[aIndex] = (byte)((yGet * aGet + ((yuv[aIndex] & 0xff) * (255 - aGet))) / 255);
                }
            }

            // u v alpha blending
            int yuvFinMidSize = finWidth * finHeight;
            int uFinBase = yuvFinMidSize;
            int vFinBase =  uFinBase + yuvFinMidSize / 4;
            int yuvMidSize = midWidth * midHeight;
            int rgbUByase = yuvMidSize;
            int rgbVBase = rgbUByase + yuvMidSize / 4;
            int rgbAbase = rgbVBase + yuvMidSize / 4;
            if (mVideoParamsHolder.colorFormat == I420) {//yu12
                for (int j = yOffset / 2; j < cpHeight / 2; ++j) {
                    for (int i = xOffset / 2; i < cpWidth / 2; ++i) {
                        rgbAbase = midWidth * midHeight * 3 / 2 + midWidth * 2 * j + i * 2;
                        aGet = (rgb[rgbAbase] & 0xff);
                        uIndex = finWidth * (i + xAxis / 2) / 2 + finWidth / 2 - (j + yAxis / 2) - 1;
                        vIndex = uIndex;
                        rgbUByase= midWidth * j  / 2 + i;
                        rgbVBase = rgbUByase;
                        uGet = (rgb[midWidth * midHeight + rgbUByase] & 0xff);
                        vGet = (rgb[midWidth * midHeight + midWidth * midHeight / 4 + rgbVBase] & 0xff);

                        yuv[uFinBase + uIndex] = (byte)((uGet * aGet + ((yuv[uFinBase + uIndex] & 0xff) * (255 - aGet))) / 255);
                        yuv[vFinBase + vIndex] = (byte)((vGet * aGet + ((yuv[vFinBase + vIndex] & 0xff) * (255 - aGet))) / 255);
                    }
                }
            } else {//nv12
                for (int j = yOffset / 2; j < cpHeight / 2; ++j) {
                    for (int i = xOffset / 2; i < cpWidth / 2; ++i) {
                        rgbAbase = midWidth * midHeight * 3 / 2 + midWidth * (2 * j) + i * 2;
                        aGet = (rgb[rgbAbase] & 0xff);
                        // The pair for chroma sample (i,j) sits on chroma row i+xAxis/2 at byte
                        // finWidth-2-(2j+yAxis), the mirrored even position.
                        uIndex = finWidth * (i + xAxis / 2) + finWidth - (j * 2 + yAxis) - 2;
                        vIndex = uIndex + 1;
                        rgbUByase = midWidth * j / 2 + i;
                        rgbVBase = rgbUByase;
                        uGet = (rgb[midWidth * midHeight + rgbUByase] & 0xff);
                        vGet = (rgb[midWidth * midHeight + midWidth * midHeight / 4 + rgbVBase] & 0xff);

                        yuv[uFinBase + uIndex] = (byte)((uGet * aGet + ((yuv[uFinBase + uIndex] & 0xff) * (255 - aGet))) / 255);
                        yuv[uFinBase + vIndex] = (byte)((vGet * aGet + ((yuv[uFinBase + vIndex] & 0xff) * (255 - aGet))) / 255);
                    }
                }
            }
        }

        /**
         * Clips the text rectangle to the frame and dispatches on rotation; only 0, 90, 180 and
         * 270 blend anything. Positions are rounded down to even so text and frame chroma share
         * 2x2 blocks. For 90 and 270 the limits swap: in a 1920x1080 frame at 90 with xaxis 1000
         * and text width 102, the clipped width is 1080-1000 = 80.
         */
        public void mergeBuffer(byte[] screen, TextInfo textInfo, int roate) {
            int xaxis = textInfo.getTextXAxis() & ~1;//奇数像素对齐偶数
            int yaxis = textInfo.getTextYAxis() & ~1;

            int screenWidth = mWidth;
            int screenHeight = mHeight;
            int textWidth = textInfo.getTextWidth();
            int textHeight = textInfo.getTextHeight();
            byte[] buffer = textInfo.getTextBuffer();

            int srcWidth = calcMergeSize(textWidth, screenWidth, xaxis);    // crop width
            int srcHeight = calcMergeSize(textHeight, screenHeight, yaxis); // crop height
            if (roate == 90 || roate == 270) {
                srcWidth = calcMergeSize(textWidth, screenHeight, xaxis);    // if roated, crop opposite
                srcHeight = calcMergeSize(textHeight, screenWidth, yaxis);
            }

            Log.d(TAG, "merge info, video size:" + mWidth + "x" + mHeight + ",text size:" + textWidth + "x" + textHeight +  ",out size:" + srcWidth + "x" + srcHeight + ",pos:" + xaxis + "x" + yaxis);
            // Nothing is drawn when the text starts at or past the right or bottom limit.
            if (srcWidth <= 0 || srcHeight <= 0) {
                return;
            }

            if (roate == 0) { // no roate
                mergeBufferRoate0(srcWidth, srcHeight, xaxis, yaxis, textWidth, textHeight,
                        screenWidth, screenHeight, buffer, screen);
            } else if (roate == 90) { // rotate 90
                mergeBufferRoate90(srcWidth, srcHeight, xaxis, yaxis, textWidth, textHeight,
                        screenWidth, screenHeight, buffer, screen);
            } else if (roate == 180) { // rotate 180
                mergeBufferRoate180(srcWidth, srcHeight, xaxis, yaxis, textWidth, textHeight,
                        screenWidth, screenHeight, buffer, screen);
            } else if (roate == 270) { // rotate 270
                mergeBufferRoate270(srcWidth, srcHeight, xaxis, yaxis, textWidth, textHeight,
                        screenWidth, screenHeight, buffer, screen);
            }
        }

        @Override
        public void onDecodeStop(boolean success) {
            Log.d(TAG, "onDecodeStop, decodeEnd: " + success);
            // The decoder and its thread are released before the marker goes in, and put() may
            // block until the encoder makes room.
            release();

            // The end marker is queued whenever decoding stops.
            putEndFlagToQueue();
        }

        @Override
        public void onError() {
            release();
            notifyEncodeStop();
            notifyTaskError();
        }

        /**
         * quitSafely still runs messages already due on the decode thread, such as a posted list
         * clear.
         */
        private void release() {
            mDecoder.release();
            mDecodeThread.quitSafely();
        }

        /**
         * Clearing drops frames the encoder has not taken yet.
         */
        private void notifyEncodeStop() {
            mEncoder.stop();
            mQueue.clear();
        }
    }

    /**
     * Starts itself in the constructor. getLooper() waits until the looper exists, so mHandler is
     * ready when the constructor returns and can be handed to the decoder or encoder.
     */
    public static class MediaCodecHandlerThread extends HandlerThread {
        public Handler mHandler;

        public MediaCodecHandlerThread(String name) {
            super(name);
            start();
            mHandler = new Handler(getLooper());
        }

        @Override
        public void run() {
            // super.run() returns only after quit or quitSafely stops the looper, so this log
            // marks the thread's exit.
            super.run();
            Log.d(getName(), "thread exit");
        }
    }

    private static final int AV_PIX_FMT_YUVA420P = 35;
    private static final int AV_PIX_FMT_YUVA422P = 89;
    private static final int AV_PIX_FMT_YUVA444P = 90;
    /**
     * Same value as Build.VERSION_CODES.S.
     */
    private static final int ANDROID_VERSION_S = 31;
}
