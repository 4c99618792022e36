package org.videolan.libvlc;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import miui.video.transcoder.EncodeListener;
import miui.video.transcoder.FontProp;
import miui.video.transcoder.VideoTranscoder;

/**
 * Runs one job of the type fixed at construction. Slow motion and subtitle jobs go through
 * VideoTranscoder and report through listeners. The other types run as a single ffmpeg command.
 */
public class MIPlayerTranscoder {
    private static final String TAG = "MIPlayerTranscoder";

    /**
     * Default CTOR
     */
    public MIPlayerTranscoder(TrancoderType type){
        mTranscoderType = type;
        mInputFps = 240;
        spaceKey = "|040";
    }

    /**
     * Selects the job transcoderVideo runs. TYPE_NONE builds no command, so it returns -1.
     */
    public enum TrancoderType {
        TYPE_NONE,
        TYPE_SLOW_MOTION,
        TYPE_MATCH_MUSIC,
        TYPE_TRANSTO_AAC,
        TYPE_TRANSTO_COMBINE_FILES,
        TYPE_EDIT_SUBTITLE,
        TYPE_AAC_SPLICE_14,
        TYPE_AAC_CUT_14,
    }

    /*
     * Interfaces declare
     */
    private onCompletionListener mOnCompletionListener;
    private onErrorListener mOnErrorListener;
    private VideoTranscoder mTranscoder;

    /*
     * Parameters set by the caller.
     */
    private String mInput;
    private String mSrtPath;
    private String mFontPath;
    private FontProp mFontProp;
    private String mOutput;
    private float mStartTime;
    private float mEndTime;
    private float mDuration;
    private int mOutputFrames;

    private int mInputFps;

    /**
     * Set the input fps.
     * default input fps is 240.
     * @param fps fps of the input file
     */
    public void setInputFps(int fps) {
        mInputFps = fps;
    }

    /**
     * Time point can be set by users, only used by slow-motion.
     * @param start begin time point.
     * @param end end time point.
     * @param duration3 input duration.
     */
    public void setTimePoint(float start, float end, float duration3) {
        mStartTime = start;
        mEndTime = end;
        mDuration = duration3;
    }

    /**
     * Set the input and output file path.
     * @param input input file path.
     * @param output output file path.
     */
    public void setInputOutput(String input, String output) {
        mInput  = input;
        mOutput = output;
    }

    private String mAudio;
    private String mVideo;
    private String mTimeStamp;

    /**
     * set the two input file path, default output is mp4 format
     * @param audioInPath input audio file path.
     * @param videotimestamp input video file path.
     * @param audioMatchPath timestamp for the output.
     * @param matchOutPath output file path.
     */
    public void setInputOutput(String audioInPath, String videotimestamp, String audioMatchPath, String matchOutPath) {
        //audio input file
        mAudio  = audioInPath;
        //video input file
        mVideo  = videotimestamp;
        //timestamp for video
        mTimeStamp = audioMatchPath;
        //match output
        mOutput = matchOutPath;
    }

    /**
     * Set the input for merge video & subtitle.
     * @param srt subtitle file path
     * @param FontPath font path
     * @param prop font properties
     */
    public void setSubtitleParams(String srt, String FontPath, FontProp prop) {
        mFontPath = FontPath;
        mFontProp = prop;
        mSrtPath = srt;
    }

    /*transcoding type*/
    private TrancoderType mTranscoderType;
    /**
     * Static, so the busy flag is shared by every instance: a job on one instance blocks
     * transcoderVideo on all others.
     */
    private static boolean mIsTranscoding = false;

    private final float mDefaultFps = 30.0f;

    private final String spaceKey;
    private final String mDebugString = "trace";

    /**
     * Runs the transcoding job for the configured type.
     * @return ret value, 0 if started or finished, -1 if the input is invalid.
     */
    public int transcoderVideo(){
        // A call made while busy is reported through the error listener but still returns 0.
        if (mIsTranscoding) {
            Log.e(TAG, "got error, is in transcoding! ");
            if (null != mOnErrorListener)
                mOnErrorListener.onError();
            return 0;
        }

        mIsTranscoding = true;
        String cmd = null;

        switch (mTranscoderType) {
            case TYPE_NONE:

                break;
            case TYPE_SLOW_MOTION:
                // start time & end time
                Log.i(TAG, "start time     : " + mStartTime);
                Log.i(TAG, "end   time     : " + mEndTime);
                Log.i(TAG, "input duration : " + mDuration);

                // Both times are multiplied by 1000000 before truncation, e.g. 1.5 becomes
                // 1500000.
                long timeStart = (long)(mStartTime * 1000000);
                long timeEnd = (long) (mEndTime * 1000000);
                mTranscoder = new VideoTranscoder(mInput, mOutput, timeStart, timeEnd);
                // A configure failure is reported through the error listener and the job ends.
                try {
                    mTranscoder.configure();
                } catch (IOException e) {
                    e.printStackTrace();
                    mIsTranscoding = false;
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError();
                    }
                    return 0;
                }

                EncodeListener encodeListener = new EncodeListener() {
                    @Override
                    public void onError() {
                        Log.e(TAG, "got error! ");
                        if (mTranscoder != null) {
                            mTranscoder.cancelSave();
                        }
                        if (mOnErrorListener != null) {
                            mOnErrorListener.onError();
                        }
                        mIsTranscoding = false;
                    }

                    @Override
                    public void onEncodeFinish() {
                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion();
                        }
                        mIsTranscoding = false;
                        Log.i(TAG, "transcoder finished!");
                    }
                };
                mTranscoder.setEncodeListener(encodeListener);
                // The outcome of this path reaches callers only through encodeListener; the method
                // returns 0 here.
                mTranscoder.doDecodeAndEncode();

                return 0;
            case TYPE_MATCH_MUSIC:
                Log.d(TAG, "mAudio  : " + mAudio);
                Log.d(TAG, "mVideo  : " + mVideo);
                Log.d(TAG, "mTimeStamp : " + mTimeStamp);
                Log.d(TAG, "mOutput : " + mOutput);

                //check if the match music input is valid.
                if (!fileIsExist(mAudio) || !fileIsExist(mVideo)) {
                    mIsTranscoding = false;
                    Log.e(TAG, "input file don't exist.");
                    return -1;
                }

                //check no output.
                if (fileIsExist(mOutput)) {
                    Log.w(TAG, mOutput + " is exists. The file will be covered.");
                }

                //set option with "-v". if no time stamp, set it to now.
                if (null == mTimeStamp || mTimeStamp.equals("null")) {
                    cmd = String.format(Locale.US, "ffmpeg -i %s -i %s -acodec copy -absf aac_adtstoasc -vcodec copy -timestamp now -y -f mp4 %s -v %s",
                            strProcess(mAudio), strProcess(mVideo), strProcess(mOutput), mDebugString);
                } else {
                    cmd = String.format(Locale.US, "ffmpeg -i %s -i %s -acodec copy -absf aac_adtstoasc -vcodec copy -timestamp %s -y -f mp4 %s -v %s",
                            strProcess(mAudio), strProcess(mVideo), strProcess(mTimeStamp), strProcess(mOutput), mDebugString);
                }

                break;
            case TYPE_TRANSTO_AAC:
                // A missing input leaves cmd null, which returns -1 below. Otherwise only the
                // first 10 seconds are kept, resampled to 48000 Hz.
                if (!fileIsExist(mInput)) {
                    break;
                }
                //time we need is 10 seconds
                cmd = String.format(Locale.US, "ffmpeg -i %s -acodec aac -ar 48000 -ss 00:00:00 -to 00:00:10 -y %s -v %s", strProcess(mInput), strProcess(mOutput), mDebugString);
                break;
            case TYPE_TRANSTO_COMBINE_FILES:
                if (!fileIsExist(mInput)) {
                    break;
                }
                cmd = String.format(Locale.US, "ffmpeg -f concat -i %s -c copy %s", strProcess(mInput), strProcess(mOutput));
                break;
            case TYPE_AAC_SPLICE_14:
                // The input is joined to itself, cut at 14 s and faded from 13 s for 1 s, so it
                // reaches silence exactly at 14 s. An input shorter than 7 s gives less than 14 s.
                if (!fileIsExist(mInput)) {
                    break;
                }

                //concatenate the input with itself and cut it to 14 seconds with a fade-out.
                cmd = String.format(Locale.US, "ffmpeg -i concat:%s|%s -acodec aac -t 14 -filter_complex afade=t=out:st=13:d=1 -y %s",
                        strProcess(mInput), strProcess(mInput), strProcess(mOutput));
                break;
            case TYPE_AAC_CUT_14:
                // Same 14-second cut and fade as the splice, but from the input alone and
                // resampled to 48000 Hz.
                if (!fileIsExist(mInput)) {
                    break;
                }

                //cut the input to 14 seconds with a fade-out in the last second.
                cmd = String.format(Locale.US, "ffmpeg -i %s -acodec aac -ar 48000 -ss 00:00:00 -to 00:00:14 -filter_complex afade=t=out:st=13:d=1 -y %s -v %s",
                        strProcess(mInput), strProcess(mOutput), mDebugString);

                break;
            case TYPE_EDIT_SUBTITLE:
                mTranscoder = new VideoTranscoder(mInput,mOutput, mSrtPath, mFontPath, mFontProp);

                EncodeListener encodeListener1 = new EncodeListener() {
                    @Override
                    public void onEncodeFinish() {
                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion();
                        }
                        mIsTranscoding = false;
                        Log.i(TAG, "transcoder finished!");
                    }

                    @Override
                    public void onError() {
                        Log.e(TAG, "got error! ");
                        if (mTranscoder != null) {
                            mTranscoder.cancelSave();
                        }
                        if (mOnErrorListener != null) {
                            mOnErrorListener.onError();
                        }
                        mIsTranscoding = false;
                    }
                };

                try {
                    mTranscoder.configure();
                } catch (IOException e) {
                    e.printStackTrace();
                    mIsTranscoding = false;
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError();
                    }
                    return 0;
                }

                mTranscoder.setEncodeListener(encodeListener1);
                mTranscoder.doDecodeAndEncode();
                return 0;
            default:
                break;
        }

        Log.d(TAG, "input string : " + cmd);

        //no command for this type or input missing
        if (cmd == null) {
            // cmd is still null for TYPE_NONE, an unmatched type or a missing input. The busy flag
            // must be cleared here, or every later call would be refused.
            mIsTranscoding = false;
            Log.e(TAG, "no command to run.");
            return -1;
        }

        //call ffmpeg CLI
        String[] cmd_s = cmd.split(" ");
        int ret = 0;

        // ret is used directly as the job result. The flag is cleared before the listeners run, so
        // a listener can start another job.
        ret = ffmpegCore(cmd_s.length, cmd_s);

        mIsTranscoding = false;

        if (ret == 0) {
            if (null != mOnCompletionListener)
                mOnCompletionListener.onCompletion();
            Log.i(TAG, "transcoder finished!");
        }
        else {
            Log.e(TAG, "got error : " + ret);
            if (null != mOnErrorListener)
                mOnErrorListener.onError();
        }

        // Returns 0 whether ffmpeg succeeded or failed; the outcome goes only to the listeners.
        return 0;
    }

    /**
     * VideoTranscoder jobs are cancelled with cancelSave, command jobs with the native stop. The
     * busy flag is cleared either way.
     */
    public void stopTranscoder() {
        if (mTranscoder != null) {
            if (mTranscoderType == TrancoderType.TYPE_SLOW_MOTION ||
                    mTranscoderType == TrancoderType.TYPE_EDIT_SUBTITLE) {
                mTranscoder.cancelSave();
            } else {
                stop();
            }
        } else {
            stop();
        }
        mIsTranscoding = false;
    }

    /**
     * Returns 0.0 until a VideoTranscoder has been created on this instance; ffmpeg command jobs
     * report no progress here.
     */
    public float getProgress() {
        if (mTranscoder != null) {
            return mTranscoder.getProgress();
        }
        return 0.0f;
    }

    /**
     * Callback function will be called after transcoding finished.
     */
    public void setOnCompletionListener(onCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * Callback function will be called after error occurred.
     */
    public void setOnErrorListener(onErrorListener listener) {
        mOnErrorListener = listener;
    }

    //test weather the file is exist.
    private boolean fileIsExist(String strFile) {
        // Unset paths return false here instead of making File throw NullPointerException.
        if (null == strFile) {
            return false;
        }

        File f = new File(strFile);
        if(!f.exists() || !f.isFile()) {
            return false;
        }

        return true;
    }

    //process the string: replace every space with the space key.
    private String strProcess(String path) {
        // A null path throws NullPointerException here, so paths reaching a command must be set.
        if (!path.contains(" ")) {
            return path;
        }
        return path.replaceAll(" ", spaceKey);
    }

    /*
     * Load the native libraries.
     * */
    static {
        // A load failure is only logged; the first native call then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("migalleryffmpeg");
            System.loadLibrary("mitranscoder");
        }
        catch (Throwable t) {
            Log.w(TAG, "Unable to load the library: "+t);
        }
    }

    /**
     * Callbacks for completion or error
     */
    public interface onCompletionListener {
        void onCompletion();
    }

    public interface onErrorListener {
        void onError();
    }

    /**
     * native function to ffmpeg
     */
    public static native int ffmpegCore(int argc, String argv[]);

    private static native void stop();
}
