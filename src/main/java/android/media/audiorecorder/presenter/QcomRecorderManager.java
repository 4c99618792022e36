package android.media.audiorecorder.presenter;

import android.media.AudioSystem;
import android.os.RemoteException;
import android.util.Log;

import com.xiaomi.seaaudio.lib.SeaAudio;
import com.xiaomi.seaaudio.lib.SeaAudioImpl;

/**
 * All state is static, so every instance shares one configuration and one SeaAudio handle. The
 * most recent init overwrites it for all of them.
 */
public class QcomRecorderManager implements RecorderPlatManager {

    private static final String TAG = "QcomRecorderManager";
    private static final int TRUE = 1;
    private static final int FALSE = -1;

    // 20 ms duration for each frame
    private static final int FRAME_DURATION_MS = 20;

    private static final int DEFAULT_SAMPLE_RATE = 48000;

    private static final int DEFAULT_CHANNEL_CONFIG = 12;
    private static final int CHANNEL_OUT_MONO = 1;
    private static final int CHANNEL_OUT_STEREO = 2;
    private static final int DEFAULT_AUDIO_FORMAT = 2;
    private static final int FLOAT_FORMAT_FLAG = 0x00010000;

    private static final int FADE_STEPCOUNT_MAX = 25;

    /**
     * Assigned only in init. Until an init obtains it, startSeaAudio, process and release return
     * FALSE.
     */
    private static SeaAudio seaAudio = null;

    private static long mRecorderHandle;
    private static int mSampleRate=DEFAULT_SAMPLE_RATE;
    private static int mChannels=DEFAULT_CHANNEL_CONFIG;
    private static int mAudioFormat=DEFAULT_AUDIO_FORMAT;
    /**
     * Computed from the raw defaults (48000 * 12 * 2 / 8 * 20 / 1000 = 2880). init always
     * overwrites it before checkParameters reads it.
     */
    private static int mBufferSizeInBytes = mSampleRate * mChannels * mAudioFormat / 8 * FRAME_DURATION_MS / 1000;
    /**
     * Bit depth with the float flag removed. It is used only for the buffer size check.
     */
    private static int mAudioFormatTemp=DEFAULT_AUDIO_FORMAT;
    private static int mFadeStep=FADE_STEPCOUNT_MAX;



    /**
     * Check whether parameters that passed in during initialization are valid.
     *
     * @return Success status: TRUE; failure status:FALSE.
     *
     */
    private int checkParameters() {
        // The raw AudioRecord values are validated first. convertParameters then rewrites the
        // fields in place, so mChannels ends as a channel count and mAudioFormat as a bit depth,
        // which are the values startSeaAudio passes to the service.
        Log.d(TAG, "checkParameters");

        if (mSampleRate < AudioSystem.SAMPLE_RATE_HZ_MIN ||
                mSampleRate > AudioSystem.SAMPLE_RATE_HZ_MAX) {
            // Invalid sample rate
            Log.e(TAG, "sampleRate is invalid");
            return FALSE;
        }

        // Accepted channel masks: 12 (stereo) and 4 (mono)
        if (mChannels != DEFAULT_CHANNEL_CONFIG &&
                mChannels != 4) {
            // Check for valid channel config
            Log.e(TAG, "channelConfig is invalid");
            return FALSE;
        }

        // AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT,
        // AudioFormat.ENCODING_PCM_24BIT_PACKED, AudioFormat.ENCODING_PCM_32BIT,
        // AudioFormat.ENCODING_PCM_FLOAT
        if (mAudioFormat != DEFAULT_AUDIO_FORMAT &&
                mAudioFormat != 3 &&
                mAudioFormat != 21 &&
                mAudioFormat != 22 &&
                mAudioFormat != 4) {
            Log.e(TAG, "audioFormat is invalid");
            return FALSE;
        }

        // Values above 25 fail here.
        if (mFadeStep > FADE_STEPCOUNT_MAX ) {
            Log.e(TAG, "fadeStep is invalid");
            return FALSE;
        }

        // Must run before the buffer check, which needs the channel count and bit depth rather
        // than the AudioRecord codes.
        convertParameters();

        // Float is stored as 32 plus the flag. The flag is stripped so the size formula sees 32
        // bits.
        if ((mAudioFormat & FLOAT_FORMAT_FLAG) != 0) {
            mAudioFormatTemp = mAudioFormat & ~FLOAT_FORMAT_FLAG;
            Log.d(TAG,"checkParameters, audioFormat is AudioFormat.ENCODING_PCM_FLOAT, mAudioFormat is: " + mAudioFormat + ".");
        } else {
            mAudioFormatTemp = mAudioFormat;
        }

        // The buffer must hold exactly one 20 ms frame. For 48000 Hz stereo 16 bit this is 48000 *
        // 2 * 16 / 8 * 20 / 1000 = 3840 bytes, and float at the same rate needs 7680. Integer
        // division truncates, so 11025 Hz mono 24 bit must be 661 bytes.
        if (mBufferSizeInBytes != mSampleRate * mChannels * mAudioFormatTemp / 8 * FRAME_DURATION_MS / 1000) {
            // Invalid buffer size
            Log.e(TAG, "bufferSizeInBytes is invalid");
            return FALSE;
        }

        return TRUE;
    }

    /**
     * Convert the initialization parameters in AudioRecord format into those that the framework input can identify
     *
     * @return Success:TRUE; failure: FALSE.
     *
     */
    private int convertParameters() {
        // Channel masks 12 and 4 become counts 2 and 1. Encodings become bits per sample, with
        // float marked by FLOAT_FORMAT_FLAG.
        Log.d(TAG, "convertParameters");

        switch(mChannels) {

            case DEFAULT_CHANNEL_CONFIG:
            {
                mChannels=CHANNEL_OUT_STEREO;
                break;
            }
            case 4:
            {
                mChannels=CHANNEL_OUT_MONO;
                break;
            }
            default:
            {
                Log.e(TAG, "convertParameters mChannels error! mChannels is: " + mChannels);
                return FALSE;
            }
        }

        switch(mAudioFormat) {

            case DEFAULT_AUDIO_FORMAT:
            {
                mAudioFormat = 16;
                break;
            }
            case 3:
            {
                mAudioFormat = 8;
                break;
            }

            case 21:
            {
                mAudioFormat = 24;
                break;
            }
            case 22:
            {
                mAudioFormat = 32;
                break;
            }
            case 4:
            {
                mAudioFormat = 32 + FLOAT_FORMAT_FLAG;
                Log.d(TAG, "convertParameters, audioFormat is AudioFormat.ENCODING_PCM_FLOAT, mAudioFormat is: " + mAudioFormat + ".");
                break;
            }
            default:
            {
                Log.e(TAG, "convertParameters mAudioFormat error! mAudioFormat is: " + mAudioFormat);
                return FALSE;
            }
        }

        return TRUE;
    }

    /**
     * Parameter passed in during initialization, obtain the object of the framework
     *
     * @param sampleRateInHz  the Recoding sample rate.
     * @param channelConfig   describes the configuration of the audio channels.
     * @param audioFormat     AudioFormat.ENCODING_PCM_16BIT or AudioFormat.ENCODING_PCM_FLOAT.
     * @param bufferSizeInBytes The AudioRecord minimum buffer size in bytes.
     *
     * @return Success status: TRUE; failure status:FALSE.
     *
     */
    @Override
    public int init(int sampleRateInHz, int channelConfig, int audioFormat,
                     int bufferSizeInBytes, int fadeStep) {

        int paramterstatus;

        // The fields are stored before anything can fail, so a failed init still leaves the new
        // raw values in place.
        mSampleRate=sampleRateInHz;
        mChannels=channelConfig;
        mAudioFormat=audioFormat;
        mBufferSizeInBytes=bufferSizeInBytes;
        mFadeStep=fadeStep;

        try {
            seaAudio = SeaAudioImpl.getInstance();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to get SeaAudio instance", e);
            return FALSE;
        }

        paramterstatus = checkParameters();
        // The status is passed through unchanged; the log is the only extra effect of a failure.
        if (paramterstatus == FALSE)
        {
            Log.e(TAG, "checkParameters() is error.");
        }
        return paramterstatus;

    }

    /**
     * To enable/disable sea audio function
     *
     * @param seastatus enable/disable sea audio function.(true or false)
     *
     * @return To enable/disable status. Success: TRUE; failure:FALSE.
     *
     */
    @Override
    public int startSeaAudio(boolean seastatus) {
        // Only enabling is handled. Passing false returns FALSE without calling the service.
        if (seastatus) {
            if (seaAudio == null) {
                Log.e(TAG,"startSeaAudio failed: seaAudio is null");
                return FALSE;
            }
            int initResult = seaAudio.initServer(
                    mSampleRate,
                    mChannels,
                    mAudioFormat,
                    mBufferSizeInBytes,
                    mFadeStep
            );
            Log.d(TAG, "startSeaAudio seaStatus is: " + seastatus + ", initResult is: " + initResult);
            // The service reports success as 0.
            if (initResult != 0) {
                Log.e(TAG, "startSeaAudio initResult is: "+ initResult);
                return FALSE;
            }
        } else {
            Log.e(TAG,"startSeaAudio seaStatus is: " + seastatus);
            return FALSE;
        }
        return TRUE;
    }

    /**
     * Set audio data to sea audio
     *
     * @param inbuffer input data buffer. (max size: int bytesize)
     * @param outbuffer output data buffer.  (max size: int bytesize)
     * @param bytesize buffer one process.
     * @param currentrouteid route status flag passed on to the sea audio service.
     * @param seekflag flag flag to insert the fade operation on the input stream, true represents that fade operation is required, and false represents that fade operation is not required.
     *
     * @return Result of the audio processing & transfer. Success: TRUE  failure: FALSE.
     *
     */
    @Override
    public int process(byte[] inbuffer, byte[] outbuffer, int bytesize, boolean currentrouteid, boolean seekflag) {
        if (seaAudio == null) {
            Log.e(TAG, "process failed: seaAudio is null");
            return FALSE;
        }
        int processResult = seaAudio.processAudioData(inbuffer, outbuffer, bytesize, currentrouteid, seekflag);
        Log.v(TAG, "processResult is: "+ processResult + "!");
        // Any nonzero service result becomes FALSE.
        if (processResult != 0) {
            Log.e(TAG, "processResult is: "+ processResult + "!");
            return FALSE;
        }
        return TRUE;
    }

    /**
     * Cleaning up framework resources
     *
     * @return Success: TRUE; failure:FALSE.
     *
     */
    @Override
    public int release() {
        if (seaAudio == null) {
            Log.e(TAG, "release failed: seaAudio is null");
            return FALSE;
        }
        int releaseResult = seaAudio.releaseServer();
        Log.d(TAG, "releaseResult is: "+ releaseResult + "!");
        // Any nonzero service result becomes FALSE. seaAudio stays assigned afterwards.
        if (releaseResult != 0) {
            Log.e(TAG, "releaseResult is: "+ releaseResult + "!");
            return FALSE;
        }
        return TRUE;
    }

}
