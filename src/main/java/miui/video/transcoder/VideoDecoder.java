/*
 * Decodes the first video track of a file with an asynchronous MediaCodec and hands each decoded
 * frame to a DecodeUpdateListener. A constructor opens the file with a MediaExtractor, fills a
 * VideoParams from the track format and configures a decoder whose CustomCallback runs on the
 * given Handler; start then rethrows any construction failure or starts the codec. CustomCallback
 * pulls samples from the extractor into input buffers, and in slow-motion mode it rewrites or
 * drops output timestamps around the mStartTime to mEndTime window, while in subtitle-edit mode it
 * passes frames through unchanged. The expected order is construct, setListener, start, then stop
 * or release.
 */
package miui.video.transcoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Locale;

public class VideoDecoder {
    private static final String TAG = VideoDecoder.class.getSimpleName();
    /**
     * These are the output rates the slow-motion timing aims for, matching the 33333 and 16666
     * microsecond frame durations chosen in the first constructor.
     */
    private static final int DEFAULT_FPS = 30;
    private static final int DEFAULT_HIGH_FPS = 60;
    private final String mTargetFile;
    private final MediaExtractor mVideoExtractor;
    /**
     * Holds any exception from construction, so start can rethrow it instead of the constructor
     * throwing.
     */
    private Exception mInitException;
    private MediaCodec mVideoDecoder;
    private int mFrameRate = 0;
    /**
     * Shared by the slow-motion paths: it indexes output slots before mStartTime, is reset to 0 by
     * each frame inside the window, and then counts frames after mEndTime to pick one in every
     * mRate.
     */
    private int mFrameCount = 0;

    private long mStartTime = 0;
    private long mEndTime = 0;
    /**
     * Output frame spacing in microseconds, used with mRate, the slow-motion factor; only the
     * start/end constructor sets these, so with the other constructor both stay 0.
     */
    private long mFrameDuration = 0;
    private int mRate;
    private final VideoParams mVideoParams;

    private Handler mHandler;
    private DecodeUpdateListener mUpdateListener;
    private MediaUtils.TRANS_TYPE mTransType;

    private int mDecodeFrameIndex = 0;
    /**
     * Timestamp of the last frame passed on in slow-motion mode; frames after mEndTime are placed
     * one mFrameDuration after it.
     */
    private long mLastPts = 0;
    private int mVideoRotate = 0;


    public class CustomCallback extends MediaCodec.Callback {
        private CustomCallback() {
        }

        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            try {
                ByteBuffer inputBuffer = codec.getInputBuffer(index);
                int size = mVideoExtractor.readSampleData(inputBuffer, 0);
                long presentationTimeUs = mVideoExtractor.getSampleTime();
                // This counter is used only in the log line.
                mDecodeFrameIndex ++;
                Log.d(TAG, String.format(Locale.US, "input  decode index : %d time : %d simple size : %d", mDecodeFrameIndex, presentationTimeUs, size));
                if (size <= 0) {
                    codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    codec.queueInputBuffer(index, 0, size, presentationTimeUs, 0);
                    mVideoExtractor.advance();
                }
            } catch (Exception e) {
                Log.d(TAG, "onInputBufferAvailable exception", e);
            }
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            Log.d(TAG, "onOutputBufferAvailable");
            if (mTransType == MediaUtils.TRANS_TYPE.TYPE_SLOW_MOTION) {
                try {
                    boolean eof = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    ByteBuffer buf = codec.getOutputBuffer(index);
                    if (!eof) {
                        long origPts = info.presentationTimeUs;
                        Log.d(TAG, "onDecodeBuffer >=< @ origpts: " + origPts);
                        // Inside the window, timestamps are stretched by mRate: with mStartTime
                        // 1000000, mRate 8 and origPts 1004166, pts is 1000000 + 4166*8 = 1033328,
                        // so frames about 4 ms apart come out about 33 ms apart.
                        if ((origPts >= mStartTime) && (origPts < mEndTime)) {
                            long pts = mStartTime + (origPts - mStartTime)*mRate;
                            info.presentationTimeUs = pts;
                            mUpdateListener.onDecodeBuffer(buf, info);
                            mLastPts = pts;
                            mFrameCount =0;
                            Log.d(TAG, "onDecodeBuffer >=< @ slow motion pts: " + info.presentationTimeUs);
                        } else {
                            if (origPts < mStartTime) {
                                // Before the window, frames are resampled onto a grid of
                                // mFrameDuration steps: with 33333 and a 240 fps source, slot 0
                                // takes the frame at 0, frames at 4166 to 29166 fail origPts >=
                                // 33333 and are dropped, and the next frame at or past 33333 fills
                                // slot 1.
                                long pts = mFrameDuration*mFrameCount;
                                if (origPts >= pts) {
                                    mLastPts = pts;
                                    info.presentationTimeUs = pts;
                                    mUpdateListener.onDecodeBuffer(buf, info);
                                    mFrameCount ++;
                                    Log.d(TAG, "onDecodeBuffer <start @ pts: " + pts);
                                }
                            }

                            if (origPts >= mEndTime) {
                                // After the window, every mRate-th frame is kept, counting from
                                // the reset inside the window, and placed one mFrameDuration after
                                // mLastPts, so the timeline continues without a gap. With mRate 8,
                                // frames 0, 8 and 16 after mEndTime are kept; an mRate of 0 or
                                // less keeps every frame.
                                if (mRate <= 0 || (mFrameCount % mRate) == 0) {
                                    long pts = mLastPts + mFrameDuration;
                                    info.presentationTimeUs = pts;
                                    mLastPts = pts;
                                    mUpdateListener.onDecodeBuffer(buf, info);
                                    Log.d(TAG, "onDecodeBuffer >end @ pts: " + pts);
                                }
                                mFrameCount ++;
                            }
                        }
                        buf.clear();
                        // The frame is released without rendering because the codec was configured
                        // with no output surface; the data is read only through the ByteBuffer.
                        codec.releaseOutputBuffer(index, false);
                    } else if (mUpdateListener != null) {
                        mUpdateListener.onDecodeStop(true);
                        Log.d(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                    }
                } catch (Exception e) {
                    Log.d(TAG, "onOutputBufferAvailable TYPE_SLOW_MOTION exception", e);
                }
            }

            if (mTransType == MediaUtils.TRANS_TYPE.TYPE_EDIT_SUBTITLE) {
                try {
                    boolean eof = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    ByteBuffer buf = codec.getOutputBuffer(index);
                    if (!eof) {
                        Log.d(TAG, "onOutputBufferAvailable TYPE_EDIT_SUBTITLE to onDecodeBuffer");
                        mUpdateListener.onDecodeBuffer(buf, info);
                        buf.clear();
                        codec.releaseOutputBuffer(index, false);
                    } else if (mUpdateListener != null) {
                        mUpdateListener.onDecodeStop(true);
                        Log.d(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                    }
                } catch (Exception e) {
                    Log.d(TAG, "onOutputBufferAvailable TYPE_EDIT_SUBTITLE exception", e);
                }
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
            Log.d(TAG, String.format("onOutputFormatChanged : %s", format));
            if (mUpdateListener != null) {
                mUpdateListener.onOutputFormatChange(format);
            }
        }
    }

    /**
     * Opens targetFile, takes the first track whose MIME type starts with video/, records its
     * size, rotation, frame rate and MIME type in mVideoParams, derives the slow-motion timing,
     * and creates and configures a decoder for it. Any failure is stored in mInitException rather
     * than thrown. If no track is video, the loop ends with no decoder created and mInitException
     * still null.
     */
    public VideoDecoder(MediaUtils.TRANS_TYPE trans_type, String targetFile, Handler handler, long startTime, long endTime) {
        mHandler = handler;
        mTargetFile = targetFile;
        mVideoParams = new VideoParams();
        mVideoExtractor = new MediaExtractor();
        mStartTime = startTime;
        mEndTime = endTime;
        mFrameCount = 0;
        mTransType = trans_type;
        try {
            mVideoExtractor.setDataSource(targetFile);
            for (int i = 0; i < mVideoExtractor.getTrackCount(); i++) {
                MediaFormat format = mVideoExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    mVideoParams.videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    mVideoParams.videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    //workaround, if not set, use default rotation 0
                    try {
                        mVideoParams.videoDegree = format.getInteger(MediaFormat.KEY_ROTATION);
                    } catch (NullPointerException e) {
                        mVideoParams.videoDegree = 0;
                        Log.d(TAG, "Catch format.getInteger(MediaFormat.KEY_ROTATION) NullPointerException");
                    }
                    mVideoRotate = mVideoParams.videoDegree;
                    try {
                        // MediaFormat.getInteger throws NullPointerException for an absent key, so
                        // a missing frame rate becomes 0, which then gives mRate 0.
                        mVideoParams.frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    } catch (NullPointerException e) {
                        mVideoParams.frameRate = 0;
                        Log.d(TAG, "Catch mVideoParams.frameRate(MediaFormat.KEY_FRAME_RATE) NullPointerException");
                    }
                    mVideoParams.mimeType = mime;
                    mFrameRate = mVideoParams.frameRate;
                    // Rates for which mFrameRate/480 rounds to 1, roughly 241 to 719 fps, use 60
                    // fps output timing, and all other rates use 30 fps. Math.rint rounds halves
                    // to even, so 240 fps gives rint(0.5) = 0 and falls to the else branch with
                    // mRate rint(240/30) = 8, while 480 fps gives 16666 and mRate rint(480/60) =
                    // 8.
                    if ((int)Math.rint((mFrameRate/480.0)) == 1) {
                        mFrameDuration = 16666;
                        mRate = (int)Math.rint((mFrameRate/(double) DEFAULT_HIGH_FPS));
                    } else {
                        mFrameDuration = 33333;
                        mRate = (int)Math.rint((mFrameRate/(double) DEFAULT_FPS));
                    }
                    Log.d(TAG, "Frame Rate :" + mFrameRate + " Rate : " + mRate);
                    mVideoExtractor.selectTrack(i);

                    mVideoDecoder = MediaCodec.createDecoderByType(mime);
                    // The callback must be set before configure for the codec to run
                    // asynchronously, and its methods are delivered on the handler's looper.
                    mVideoDecoder.setCallback(new CustomCallback(), handler);
                    format.setInteger("priority", 1);
                    mVideoDecoder.configure(format, null, null, 0);
                    break;
                }
            }
        } catch (Exception e) {
            mInitException = e;
        }
    }

    /**
     * Uses the same track selection as the constructor above, but also reads the color standard,
     * range and transfer, and leaves mStartTime, mEndTime, mRate and mFrameDuration at 0. Here a
     * missing KEY_FRAME_RATE is not caught locally, so it ends up in mInitException.
     */
    public VideoDecoder(MediaUtils.TRANS_TYPE trans_type, String targetFile, Handler handler) {
        mHandler = handler;
        mTargetFile = targetFile;
        mVideoParams = new VideoParams();
        mVideoExtractor = new MediaExtractor();
        mFrameCount = 0;
        mTransType = trans_type;
        try {
            mVideoExtractor.setDataSource(targetFile);
            for (int i = 0; i < mVideoExtractor.getTrackCount(); i++) {
                MediaFormat format = mVideoExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    mVideoParams.videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    mVideoParams.videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    try {
                        mVideoParams.colorStandard = format.getInteger(MediaFormat.KEY_COLOR_STANDARD);
                    } catch (NullPointerException e) {
                        mVideoParams.colorStandard = 0;
                    }
                    try {
                        mVideoParams.colorRange = format.getInteger(MediaFormat.KEY_COLOR_RANGE);
                    } catch (NullPointerException e) {
                        mVideoParams.colorRange = 0;
                    }
                    try {
                        mVideoParams.colorTransfer = format.getInteger(MediaFormat.KEY_COLOR_TRANSFER);
                    } catch (NullPointerException e) {
                        mVideoParams.colorTransfer = 0;
                    }
                    //workaround, if not set, use default rotation 0
                    try {
                        mVideoParams.videoDegree = format.getInteger(MediaFormat.KEY_ROTATION);
                    } catch (NullPointerException e) {
                        mVideoParams.videoDegree = 0;
                        Log.d(TAG, "Catch format.getInteger(MediaFormat.KEY_ROTATION) NullPointerException");
                    }
                    mVideoRotate = mVideoParams.videoDegree;
                    mVideoParams.frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    mVideoParams.mimeType = mime;
                    mFrameRate = mVideoParams.frameRate;
                    Log.d(TAG, "Frame Rate :" + mFrameRate + " Rate : " + mRate);
                    mVideoExtractor.selectTrack(i);

                    mVideoDecoder = MediaCodec.createDecoderByType(mime);
                    mVideoDecoder.setCallback(new CustomCallback(), handler);

                    // request high decoding priority
                    format.setInteger("priority", 1);
                    mVideoDecoder.configure(format, null, null, 0);
                    break;
                }
            }
        } catch (Exception e) {
            mInitException = e;
        }
    }

    public void setListener(DecodeUpdateListener listener) {
        mUpdateListener = listener;
    }

    /**
     * Rethrows the stored construction failure before touching the codec. Call setListener first,
     * because decoded frames reach mUpdateListener without a null check.
     */
    public void start() throws Exception {
        if (mInitException != null) {
            throw mInitException;
        }
        mVideoDecoder.start();
    }

    /**
     * Stops the codec, then reports onDecodeStop(true). When called from a thread other than the
     * handler's, the report is posted, so it arrives on the same looper as the codec callbacks.
     * The posted runnable checks the listener again because it may change before the runnable
     * runs.
     */
    public void stop() {
        Log.d(TAG, "stop");
        mVideoDecoder.stop();
        if (mUpdateListener != null) {
            if (mHandler != null && mHandler.getLooper() != Looper.myLooper()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mUpdateListener != null) {
                            Log.d(TAG, "stop onDecodeStop");
                            mUpdateListener.onDecodeStop(true);
                        }
                    }
                });
            } else {
                mUpdateListener.onDecodeStop(true);
            }
        }
    }

    public void release() {
        if (mVideoDecoder != null) {
            try {
                // mVideoDecoder is released and set to null even if stop fails; the
                // extractor is released either way.
                mVideoDecoder.stop();
            } catch (IllegalStateException e) {
                Log.d(TAG, "IllegalStateException e");
            }
            mVideoDecoder.release();
            mVideoDecoder = null;
        }
        if (mVideoExtractor != null) {
            mVideoExtractor.release();
        }
    }

    /**
     * Returns the same instance the constructor filled, not a copy.
     */
    public VideoParams getMediaParamsHolder() {
        return mVideoParams;
    }

    public int getVideoRotate() {
        return mVideoRotate;
    }


    /**
     * In the code shown, onDecodeStop is always passed true, both at end of stream and from stop.
     */
    public interface DecodeUpdateListener {
        void onOutputFormatChange(MediaFormat format);
        void onError();
        void onDecodeBuffer(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo);
        void onDecodeStop(boolean success);
    }
}
