/*
 * Encodes raw frames into an MP4 file with MediaCodec in asynchronous mode and copies the source
 * file's audio into the same MediaMuxer as video output arrives. The caller builds the object,
 * then calls setFilePath, configure, setListener and start. Codec callbacks then run on the
 * handler's looper: they pull each frame from the listener through the shared EncodeBuffer, and
 * write encoded video plus the audio that falls before it. Slow-motion jobs replace audio in the
 * slowed range with a pre-encoded silent frame and shift later audio, while subtitle-edit jobs
 * copy audio with its own timestamps. configure stores failures in mInitException for start to
 * rethrow, and release frees the codec, muxer and extractor.
 */
package miui.video.transcoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.util.Locale;

public class MediaEncoder {
    private static final String TAG = "MediaEncoder";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Key-frame spacing in seconds, passed to KEY_I_FRAME_INTERVAL.
     */
    private static final float I_FRAME_INTERVAL = 1;
    private static final int DEFAULT_FPS = 30;
    private static final int DEFAULT_HIGH_FPS = 60;
    private static final int TIMEOUT_US = 8000;
    /**
     * Capacity in bytes of mAudioBuffer, which holds one extracted audio sample at a time, and of
     * mSilenceBuffer.
     */
    private static final int AAC_BUFFER_SIZE = 10240;

    private final int mWidth;
    private final int mHeight;
    private final int mDegree;
    private int mFrameRate;
    /**
     * Slow-down factor derived from the capture frame rate in the first constructor; it stays 0
     * with the second constructor.
     */
    private int mRate;
    private MediaCodec mEncoder;
    private MediaCodec mAudioEncoder;
    private MediaMuxer mMediaMuxer;
    /**
     * Single buffer shared with the listener: each input callback asks the listener to refill it
     * and then queues its contents.
     */
    private EncodeBuffer mEncodeBuffer = new EncodeBuffer();
    private MediaExtractor mAudioExtractor;
    private MediaFormat mAudioFormat;
    private String mAudioMime;
    /**
     * Muxer track indices, -1 until onOutputFormatChanged adds the tracks.
     */
    private int mTrackIndex = -1;
    private int mAudioTrackIdx = -1;
    /**
     * Bounds of the slowed section in source-time microseconds.
     */
    private long mStartPts;
    private long mEndPts;
    private int mSampleRate;
    /**
     * Microseconds covered by 1024 audio samples at mSampleRate, used as the step between retimed
     * audio timestamps.
     */
    private int mAudioInterval;
    private int mSilenceBufferSize;
    /**
     * Timestamp of the last audio sample written in slow-motion mode; each retimed sample is
     * placed one mAudioInterval after it.
     */
    private long mLastPts;
    private ByteBuffer mAudioBuffer;
    private ByteBuffer mSilenceBuffer;
    private Handler mHandler;
    /**
     * True while slow-motion audio is taken from the extractor, false while silence is being
     * inserted up to mAudioEndPts.
     */
    private boolean mReadSample;
    /**
     * Set when the slowed section ends within 100 ms of the end of the source audio.
     */
    private boolean mEndPtsIsDuration;
    private long mOrigDuration;
    /**
     * Expected output audio length, used as the denominator for slow-motion progress.
     */
    private long mTotalDuration;
    private String mOutMp4Path;
    private String mInFilePath;
    /**
     * Percentage from 0 to 100 rounded to two decimals, written by codec callbacks and read by
     * getProgress.
     */
    private float mProgress;
    private EncodeUpdateListener mUpdateListener;
    private MediaUtils.TRANS_TYPE mTransType;
    /**
     * First failure seen by configure; start rethrows it instead of starting the codec.
     */
    private Exception mInitException;
    private NumberFormat mNumberFormat;
    /**
     * Output timestamp at which inserted silence ends and copying of source audio resumes.
     */
    private long mAudioEndPts;
    private long mVideoDuration;

    private int mColorRange;
    private int mColorTransfer;
    private int mColorStandard;

    public interface EncodeUpdateListener {
        /**
         * Called with true when the encoder emits its end-of-stream buffer, and with false from
         * stop.
         */
        void onEncodeEnd(boolean success);

        /**
         * Called when the codec reports a CodecException.
         */
        void onError();

        /**
         * Must fill buf's data, ptsUs and flag before returning; the same buf object is passed
         * every time and is queued right after the call, so leaving data null queues an empty
         * buffer.
         */
        void onInputBufferAvailable(EncodeBuffer buf);
    }

    /**
     * Takes the start and end of the slowed range in microseconds; the color fields stay 0 here
     * and configure passes them to the format as they are.
     */
    public MediaEncoder(MediaUtils.TRANS_TYPE type, long start, long end, VideoParams vp, Handler handler) {
        mTransType = type;
        mStartPts = start;
        mEndPts = end;
        mLastPts = 0;
        mHandler = handler;
        mWidth = vp.videoWidth;
        mHeight = vp.videoHeight;
        mDegree = vp.videoDegree;
        mFrameRate = vp.frameRate;
        mProgress = 0;
        mVideoDuration = 0;

        // When frameRate/480 rounds to 1 (above 240 and below 720 fps, because rint rounds halves
        // to even) the factor is frameRate/60, otherwise frameRate/30. At 480 fps that gives 8; at
        // 240 fps, 240/480 rounds to 0, so 240/30 gives 8; at 120 fps it gives 4.
        if ((int) Math.rint((double) mFrameRate / 480) == 1) {
            mRate = (int) Math.rint((double) mFrameRate / DEFAULT_HIGH_FPS);
        } else {
            mRate = (int) Math.rint((double) mFrameRate / DEFAULT_FPS);
        }

        mReadSample = true;
        mEndPtsIsDuration = false;
        // The slowed range lasts mRate times longer in the output, so audio copying resumes at
        // start + length * mRate; for start 1 s, end 3 s and mRate 8 that is 1,000,000 +
        // 16,000,000 = 17,000,000 us. configure may recompute it.
        mAudioEndPts = mStartPts + (mEndPts - mStartPts) * mRate;
        // The US locale keeps a dot as decimal separator, so progress strings formatted with it
        // parse back with Float.parseFloat.
        mNumberFormat = NumberFormat.getNumberInstance(Locale.US);
        mNumberFormat.setMaximumFractionDigits(2);
        Log.d(TAG, "mAudioEndPts =  " + mAudioEndPts + " mRate: " + mRate);
    }

    /**
     * Leaves start, end, mRate and mAudioEndPts at 0 and mReadSample false, and takes the color
     * range, transfer and standard that configure puts into the format.
     */
    public MediaEncoder(MediaUtils.TRANS_TYPE type, VideoParams vp, Handler handler) {
        mTransType = type;
        mLastPts = 0;
        mHandler = handler;
        mWidth = vp.videoWidth;
        mHeight = vp.videoHeight;
        mDegree = vp.videoDegree;
        mFrameRate = vp.frameRate;

        mColorRange = vp.colorRange;
        mColorTransfer = vp.colorTransfer;
        mColorStandard = vp.colorStandard;

        mProgress = 0;
        mVideoDuration = 0;
        mNumberFormat = NumberFormat.getNumberInstance(Locale.US);
        mNumberFormat.setMaximumFractionDigits(2);
        Log.d(TAG, "mAudioEndPts =  " + mAudioEndPts + " mRate: " + mRate);
    }

    /**
     * Must run before configure, which opens the muxer on outPath and the extractor on inPath.
     */
    public void setFilePath(String inPath, String outPath) {
        mInFilePath = inPath;
        mOutMp4Path = outPath;
    }

    /**
     * Returns the first encoder in MediaCodecList order that lists the MIME type (compared
     * ignoring case), or null when none does.
     */
    private MediaCodecInfo getCodecInfo(String mime) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mime)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first of the codec's advertised color formats that isRecognizedFormat accepts,
     * so the codec's own list order decides among several; -1 means none matched.
     */
    private int selectColorFormat(MediaCodecInfo codec, String mime) {
        MediaCodecInfo.CodecCapabilities capabilities = codec.getCapabilitiesForType(mime);
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int colorFormat = capabilities.colorFormats[i];
            if (isRecognizedFormat(colorFormat)) {
                Log.i(TAG, "selectColorFormat: " + colorFormat);
                return colorFormat;
            }
        }
        Log.e(TAG, "couldn't find a good color format for " + codec.getName() + " / " + mime);
        return -1;
    }

    /**
     * Accepts only the YUV 4:2:0 planar and semi-planar layouts listed below.
     */
    private boolean isRecognizedFormat(int colorFormat) {
        switch (colorFormat) {
            // these are the formats we know how to handle
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                return true;
            default:
                return false;
        }
    }

    /**
     * Sets up the video encoder, the muxer, the audio extractor and, for slow motion, the silence
     * frame. Most failures are kept in mInitException rather than thrown, so callers see them only
     * when they call start. A colorFormat of 0 selects the flexible YUV 4:2:0 format.
     */
    public void configure(String mime, int colorFormat) throws IOException {
        // A null or empty mime, or one for which no encoder can be created, falls back to AVC.
        mime = null == mime || mime.isEmpty() ? MIME_TYPE : mime;
        try {
            mEncoder = MediaCodec.createEncoderByType(mime);
        } catch(Exception e) {
            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            mime = MIME_TYPE;
            Log.d(TAG, "switch encoder to  " + mime);
        }

        MediaFormat format = MediaFormat.createVideoFormat(mime, mWidth, mHeight);
        if (colorFormat == 0) {
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        } else {
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        }
        // The frame rate key is always 30 regardless of mFrameRate; the bit rate is 10 bits per
        // pixel per second, so 1920x1080 gives 20,736,000.
        format.setInteger(MediaFormat.KEY_FRAME_RATE, DEFAULT_FPS);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mWidth * mHeight * 10);
        format.setFloat(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);

        format.setInteger(MediaFormat.KEY_COLOR_STANDARD, mColorStandard);
        format.setInteger(MediaFormat.KEY_COLOR_RANGE, mColorRange);
        format.setInteger(MediaFormat.KEY_COLOR_TRANSFER, mColorTransfer);

        try {
            // The callback is set before configure, as MediaCodec requires for asynchronous mode;
            // callbacks then run on mHandler's looper.
            mEncoder.setCallback(new CustomCallback(), mHandler);
            format.setInteger(MediaFormat.KEY_PRIORITY, 1); // 0: realtime, 1: non-realtime
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The muxer is created here but only started in onOutputFormatChanged, once its tracks
            // are added.
            mMediaMuxer = new MediaMuxer(mOutMp4Path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mMediaMuxer.setOrientationHint(mDegree);
        } catch(Exception e) {
            Log.e(TAG, "configure fail");
            mInitException = e;
        }
        // Logged even when the block above failed.
        Log.i(TAG, "configure success, colorFormat: " + colorFormat);

        mAudioExtractor = new MediaExtractor();
        try {
            // An IOException here is only printed, and configuration continues.
            mAudioExtractor.setDataSource(mInFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Every audio track found is selected and overwrites the audio fields, so with several
        // tracks the last one's values remain. Video tracks matter only for subtitle editing,
        // where their duration is the progress denominator.
        for (int i = 0; i < mAudioExtractor.getTrackCount(); i++) {
            MediaFormat trackFormat = mAudioExtractor.getTrackFormat(i);
            String trackMime = trackFormat.getString(MediaFormat.KEY_MIME);
            if (trackMime.startsWith("audio/")) {
                mSampleRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                mOrigDuration = trackFormat.getLong(MediaFormat.KEY_DURATION);
                mAudioExtractor.selectTrack(i);
                mAudioFormat = trackFormat;
                if (!mAudioFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    Log.w(TAG, "cannot extract bitrate from MediaExtractor, use default");
                    // Fallback bit rate, so that the format later given to the silence encoder
                    // carries one.
                    mAudioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 156000);
                }
                mAudioMime = trackMime;
                if (mTransType == MediaUtils.TRANS_TYPE.TYPE_SLOW_MOTION) {
                    // Output length grows by the extra (mRate - 1) copies of the slowed range: a
                    // 10 s source, a range from 1 s to 3 s and mRate 8 give 10,000,000 + 2,000,000
                    // * 7 = 24,000,000 us.
                    mTotalDuration = mOrigDuration + (mEndPts - mStartPts) * (mRate - 1);
                    // Microseconds spanned by 1024 samples, for example 21,333 at 48,000 Hz.
                    mAudioInterval = 1024000000 / mSampleRate;
                    // When the range ends within 100 ms of the audio's end, the tail after mEndPts
                    // is added to the silence end. Example: start 1,000,000, end 9,950,000,
                    // duration 10,000,000 and mRate 8 give 72,650,000. With start 0, reading is
                    // off from the first call, so silence is written first.
                    if (Math.abs(mOrigDuration - mEndPts) < 100000) {
                        mEndPtsIsDuration = true;
                        mAudioEndPts = mStartPts + (mEndPts - mStartPts) * mRate + (mOrigDuration - mEndPts);
                         Log.d(TAG, "origin duration : " + mOrigDuration + " mEndPts : " + mEndPts + "mAudioEndPts" + mAudioEndPts);
                        if (mStartPts == 0) {
                            mReadSample = false;
                        }
                    }
                }
            } else if (mTransType == MediaUtils.TRANS_TYPE.TYPE_EDIT_SUBTITLE && trackMime.startsWith("video/")) {
                mVideoDuration = trackFormat.getLong(MediaFormat.KEY_DURATION);
                Log.d(TAG, "video duration: " + mVideoDuration);
            }
        }

        // Reused for every extracted audio sample.
        mAudioBuffer = ByteBuffer.allocate(AAC_BUFFER_SIZE);
        // encode a block of silence that fills the audio track during the slowed-down section
        if (mTransType == MediaUtils.TRANS_TYPE.TYPE_SLOW_MOTION) {
            try {
                mAudioEncoder = MediaCodec.createEncoderByType(mAudioMime);
                mAudioFormat.setInteger(MediaFormat.KEY_PRIORITY, 1);
                mAudioEncoder.configure(mAudioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mAudioEncoder.start();
                // Feeds 1024 zero bytes into each free input buffer until the encoder returns its
                // first non-config output, which is kept as the reusable silence frame; the
                // encoder is then stopped and released.
                while (true) {
                    int inIndex = mAudioEncoder.dequeueInputBuffer(8000);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = mAudioEncoder.getInputBuffer(inIndex);
                        byte[] data = new byte[1024];
                        buffer.put(data);
                        mAudioEncoder.queueInputBuffer(inIndex, 0, data.length, 0, MediaCodec.BUFFER_FLAG_PARTIAL_FRAME);
                        Log.d(TAG, "AUDIOENCBUFFER @ queueInputBuffer index :" + inIndex);
                    }

                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    int outIndex = mAudioEncoder.dequeueOutputBuffer(info, 8000);
                    if (outIndex >= 0) {
                        // Codec-specific data is dropped; the muxer's audio track takes its setup
                        // from mAudioFormat.
                        if (info.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                            Log.d(TAG, "AUDIOENCBUFFER @ BUFFER_FLAG_CODEC_CONFIG");
                            mAudioEncoder.releaseOutputBuffer(outIndex, false);
                            continue;
                        }

                        ByteBuffer buf = mAudioEncoder.getOutputBuffer(outIndex);
                        // The frame is copied into a buffer owned here because the codec's output
                        // buffer must not be used after releaseOutputBuffer; later writes use only
                        // mSilenceBufferSize bytes from offset 0.
                        mSilenceBuffer = ByteBuffer.allocate(AAC_BUFFER_SIZE);
                        mSilenceBuffer.put(buf);
                        mSilenceBuffer.position(info.size);
                        mSilenceBuffer.limit(info.size);
                        mSilenceBufferSize = info.size;
                        mAudioEncoder.releaseOutputBuffer(outIndex, false);
                        mAudioEncoder.stop();
                        mAudioEncoder.release();
                        mAudioEncoder = null;
                        return;
                    }
                }
            } catch (MediaCodec.CodecException | IOException e) {
                // Codec and I/O failures are kept only if configure has not already stored an
                // earlier one.
                e.printStackTrace();
                if (mInitException == null) {
                    mInitException = e;
                }
            } catch (NullPointerException e) {
                // This branch only prints the stored exception; the NullPointerException itself is
                // not stored, so start does not fail because of it.
                Log.d(TAG, "create silence buffer, catch NullPointerException");
                try {
                    throw mInitException;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException is stored when nothing earlier was, then printed.
                Log.d(TAG, "catch java.lang.IllegalArgumentException");
                if (mInitException == null) {
                    mInitException = e;
                }
                try {
                    throw mInitException;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } finally {
                // Releases the encoder on the failure paths; on success it was already released
                // and set to null.
                if (mAudioEncoder != null) {
                    mAudioEncoder.release();
                    mAudioEncoder = null;
                }
            }
        }
    }

    /**
     * Rethrows the first failure recorded by configure; otherwise it starts the codec, after which
     * the input and output callbacks begin.
     */
    public void start() throws Exception {
        if (mInitException != null) {
            throw mInitException;
        }
        mEncoder.start();
    }

    /**
     * Stop failures of the encoder and the muxer are ignored so each object is still released, for
     * example a muxer that was never started. Fields are set to null, so a second call does
     * nothing.
     */
    public void release() {
        Log.d(TAG, "release: stop muxer, release audio extractor.");
        if (mEncoder != null) {
            try {
                mEncoder.stop();
            } catch (IllegalStateException e) {
                Log.d(TAG, "catch release Exception:" + e);
            }
            mEncoder.release();
            mEncoder = null;
        }

        if (mMediaMuxer != null) {
            try {
                mMediaMuxer.stop();
            } catch(Exception e) {
                // do nothing.
            }
            mMediaMuxer.release();
            mMediaMuxer = null;
        }

        if (mAudioExtractor != null) {
            mAudioExtractor.release();
            mAudioExtractor = null;
        }
    }

    /**
     * Stops the encoder and reports onEncodeEnd(false). The call is made directly when already on
     * the handler thread, as after a failed muxer write in the output callback.
     */
    public void stop() {
        try {
            mEncoder.stop();
        }catch (IllegalStateException e){
            Log.d(TAG,"catch stop exception: "+e);
        }
        if (mUpdateListener != null) {
            // From another thread, the end notice is posted so the listener hears it on the
            // handler thread.
            if (mHandler != null && mHandler.getLooper() != Looper.myLooper()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mUpdateListener != null) {
                            mUpdateListener.onEncodeEnd(false);
                        }
                    }
                });

                Thread thread = mHandler.getLooper().getThread();
                if (thread.getState() == Thread.State.WAITING) {
                    thread.interrupt();   // forces wait() to throw InterruptedException.
                }
            } else {
                mUpdateListener.onEncodeEnd(false);
            }
        }
    }

    /**
     * Returns the last value written by the callbacks; it stays 0 for types other than slow motion
     * and subtitle editing.
     */
    public float getProgress() {
        Log.d(TAG, "getProgress:" + mProgress);
        return mProgress;
    }

    public void setListener(EncodeUpdateListener listener) {
        mUpdateListener = listener;
    }

    /**
     * Runs on the handler given to setCallback and links codec buffers to the listener and the
     * muxer.
     */
    public class CustomCallback extends MediaCodec.Callback {
        private CustomCallback() {}

        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            // The listener fills mEncodeBuffer synchronously, then its contents decide what is
            // queued. A flag equal to END_OF_STREAM queues an empty EOS buffer, data is copied
            // with its pts and flag, and null data queues an empty buffer at pts 0.
            try {
                if (mUpdateListener != null) {
                    mUpdateListener.onInputBufferAvailable(mEncodeBuffer);
                }
                Log.d(TAG, "onInputBufferAvailable");
                if (mEncodeBuffer.flag == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                    mEncoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    Log.d(TAG, "onInputBufferAvailable got EOS");
                } else if (mEncodeBuffer.data != null) {
                    Log.d(TAG, "onInputBufferAvailable");
                    ByteBuffer inputBuffer = mEncoder.getInputBuffer(index);
                    // clear resets the position so the frame is written from offset 0, matching
                    // the offset passed to queueInputBuffer.
                    inputBuffer.clear();
                    inputBuffer.put(mEncodeBuffer.data);
                    mEncoder.queueInputBuffer(index, 0, mEncodeBuffer.data.length,
                            mEncodeBuffer.ptsUs, mEncodeBuffer.flag);
                } else {
                    mEncoder.queueInputBuffer(index, 0, 0, 0, 0);
                }
            } catch (Exception e) {
                // Failures are only logged.
                Log.d(TAG, "catch onInputBufferAvailable exception", e);
            }
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            Log.d(TAG, "onOutputBufferAvailable");
            try {
                ByteBuffer outputBuffer = mEncoder.getOutputBuffer(index);
                if (info.size != 0) {
                    outputBuffer.position(info.offset);
                    outputBuffer.limit(info.offset + info.size);
                    Log.d(TAG, "BufferInfo: "+ info.offset + "," + info.size + "," + info.presentationTimeUs);

                    // Before each video frame is written, audio up to that frame's timestamp is
                    // written so the two tracks stay interleaved. Codec-config buffers skip this
                    // step but still go to the muxer below.
                    if (info.flags != MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                        if (mTransType == MediaUtils.TRANS_TYPE.TYPE_SLOW_MOTION) {
                            doSlowMotionAudio(info);
                        }
                        if (mTransType == MediaUtils.TRANS_TYPE.TYPE_EDIT_SUBTITLE) {
                            doEditSubtitleAudio(info);
                        }
                    }

                    if (mTransType == MediaUtils.TRANS_TYPE.TYPE_EDIT_SUBTITLE) {
                        // Example: pts 2,500,000 in a 10,000,000 us video gives 25.0.
                        mProgress = (info.presentationTimeUs / (float) mVideoDuration) * 100;
                        mProgress = Float.parseFloat(mNumberFormat.format(mProgress));
                    }
                    try {
                        // A failed write stops the encoder and reports failure through stop.
                        mMediaMuxer.writeSampleData(mTrackIndex, outputBuffer, info);
                    } catch (Exception e) {
                        Log.i(TAG, "Too many frames", e);
                        Log.i(TAG, "stop ");
                        stop();
                    }

                    mEncoder.releaseOutputBuffer(index, false);
                }
                // Checked for every output, empty or not.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.i(TAG, "end of stream reached");
                    if (mUpdateListener != null ) {
                        mUpdateListener.onEncodeEnd(true);
                    }
                }
            } catch(Exception e) {
                Log.d(TAG, "onOutputBufferAvailable exception", e);
            }
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            Log.d(TAG, "onError", e);
            if (mUpdateListener != null) {
                mUpdateListener.onError();
            }
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            try {
                // All tracks must be added before the muxer starts. The codec reports this format
                // before its first output buffer, so writes in onOutputBufferAvailable find the
                // muxer started. The audio track uses the source's compressed format because audio
                // samples are copied without re-encoding.
                MediaFormat videoMediaFormat = mEncoder.getOutputFormat();
                mTrackIndex = mMediaMuxer.addTrack(videoMediaFormat);
                if (mAudioFormat != null) {
                    mAudioTrackIdx = mMediaMuxer.addTrack(mAudioFormat);
                }
                mMediaMuxer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes audio until its latest timestamp passes the current video frame's, in one of two
         * modes: reading source samples, or inserting silence until mAudioEndPts. Source audio
         * before mStartPts keeps its timestamps. Each sample inside the range becomes one silence
         * frame, and later samples are placed one mAudioInterval after mLastPts, so they follow
         * the inserted silence.
         */
        private void doSlowMotionAudio(MediaCodec.BufferInfo info) {
            long newPts = 0;
            do {
                if (mReadSample) {
                    int trackIndex = 0;
                    // The second argument is an offset into mAudioBuffer, not a track; the
                    // selected track is read. A size of 0 or less ends the loop once audio runs
                    // out.
                    int inSize = mAudioExtractor.readSampleData(mAudioBuffer, trackIndex);
                    if (inSize <= 0){
                        break;
                    }
                    long origPts = mAudioExtractor.getSampleTime();
                    MediaCodec.BufferInfo inInfo = new MediaCodec.BufferInfo();
                    // The last sample at or within one interval before mEndPts switches to silence
                    // mode once it has been handled.
                    if ((origPts <= mEndPts) && ((mAudioInterval + origPts) >= mEndPts)) {
                        mReadSample = false;
                        Log.d(TAG, "mReadSample = false  mEndPts: " + mEndPts);
                    }

                    // When the range ends at the audio's end, the first sample after mStartPts is
                    // skipped and silence mode starts; continue jumps to the loop test without
                    // updating progress.
                    if ((origPts > mStartPts) && mEndPtsIsDuration) {
                        mReadSample = false;
                        Log.d(TAG, "(origPts > mStartPts) && mEndPtsIsDuration");
                        mAudioExtractor.advance();
                        continue;
                    }

                    if (origPts < mStartPts) {
                        newPts = mLastPts = origPts;
                        inInfo.set(0, inSize, newPts, MediaCodec.BUFFER_FLAG_PARTIAL_FRAME);
                        mMediaMuxer.writeSampleData(mAudioTrackIdx, mAudioBuffer, inInfo);
                        Log.d(TAG, "MAUDIOPTS < start @ newPts: " + newPts);
                    }

                    // Example at 48 kHz: with mLastPts at 990,000, a sample inside the range
                    // becomes a silence frame at 1,011,333.
                    if (origPts >= mStartPts && origPts < mEndPts) {
                        mAudioBuffer.clear();
                        newPts = mLastPts + mAudioInterval;
                        inInfo.set(0, mSilenceBufferSize, newPts, MediaCodec.BUFFER_FLAG_PARTIAL_FRAME);
                        mLastPts = newPts;
                        mMediaMuxer.writeSampleData(mAudioTrackIdx, mSilenceBuffer, inInfo);
                        Log.d(TAG, "MAUDIOPTS >=< @ newPts: " + newPts + " origPts: " + origPts);
                    }

                    if (origPts >= mEndPts) {
                        newPts = mLastPts + mAudioInterval;
                        mLastPts = newPts;
                        inInfo.set(0, inSize, newPts, MediaCodec.BUFFER_FLAG_PARTIAL_FRAME);
                        mMediaMuxer.writeSampleData(mAudioTrackIdx, mAudioBuffer, inInfo);
                        Log.d(TAG, "MAUDIOPTS >= end @ newPts: " + newPts + " mEndPts: " + mEndPts + " origPts: " + origPts);
                    }
                    mAudioExtractor.advance();
                } else {
                    // Each pass adds one silence frame until the next timestamp would reach
                    // mAudioEndPts. With mAudioEndPts 17,000,000 and mLastPts 16,990,000, newPts
                    // 17,011,333 is not written, and reading resumes on the next pass.
                    mAudioBuffer.clear();
                    newPts = mLastPts + mAudioInterval;
                    if (newPts < mAudioEndPts) {
                        MediaCodec.BufferInfo silenceInfo = new MediaCodec.BufferInfo();
                        silenceInfo.set(0, mSilenceBufferSize, newPts, MediaCodec.BUFFER_FLAG_PARTIAL_FRAME);
                        mMediaMuxer.writeSampleData(mAudioTrackIdx, mSilenceBuffer, silenceInfo);
                        mLastPts = newPts;
                        Log.d(TAG, "MAUDIOPTS insert 0 @ newPts: " + newPts);
                    } else {
                        Log.d(TAG, "mReadSample = true ");
                        mReadSample = true;
                    }
                }
                // Progress follows output audio time over mTotalDuration: 12,000,000 of 24,000,000
                // gives 50.0.
                mProgress = (newPts / (float) mTotalDuration) * 100;
                mProgress = Float.parseFloat(mNumberFormat.format(mProgress));
            } while (newPts <= info.presentationTimeUs);
        }

        /**
         * Copies source samples unchanged, with their own timestamps, until one lies past the
         * video frame's timestamp (that one is still written) or the audio ends; the extractor
         * position carries over between calls.
         */
        private void doEditSubtitleAudio(MediaCodec.BufferInfo info) {
            while (true) {
                int audioInputLength = mAudioExtractor.readSampleData(mAudioBuffer, 0);
                if (audioInputLength <= 0) {
                    break;
                }
                long audioPresentationTimeUs = mAudioExtractor.getSampleTime();
                MediaCodec.BufferInfo inInfo = new MediaCodec.BufferInfo();
                inInfo.set(0, audioInputLength, audioPresentationTimeUs, MediaCodec.BUFFER_FLAG_PARTIAL_FRAME);
                mMediaMuxer.writeSampleData(mAudioTrackIdx, mAudioBuffer, inInfo);
                mAudioExtractor.advance();
                Log.d(TAG, "MAUDIOPTS  TYPE_EDIT_SUBTITLE, audio pts: " + audioPresentationTimeUs + " video pts: " + info.presentationTimeUs);

                if (audioPresentationTimeUs > info.presentationTimeUs) {
                   break;
                }
            }
        }
    }
}
