/*
 * Validates recording parameters and runs a SeaAudio processing server through init,
 * startSeaAudio, process and release. init stores the five values in static fields, fetches the
 * SeaAudio singleton and calls checkParameters, which range-checks them and, via
 * convertParameters, rewrites the channel config as a channel count and the encoding as bits per
 * sample. startSeaAudio hands these rewritten values to initServer, so init must run first;
 * process and release forward to the server. All state is static and shared by every instance.
 * Methods return 1 on success and -1 on failure, while the server calls report success as 0.
 */
package android.media.audiorecorder.presenter;

import android.media.AudioFormat;
import android.media.AudioSystem;
import android.os.RemoteException;
import android.util.Log;

import com.xiaomi.seaaudio.lib.SeaAudio;
import com.xiaomi.seaaudio.lib.SeaAudioImpl;

public class XRINGRecorderManager implements RecorderPlatManager {
    private static final String TAG = "XRINGRecorderManager";

    private static final int FRAME_DURATION_MS = 20;
    private static final int CHANNEL_OUT_STEREO = 2;
    private static final int CHANNEL_OUT_MONO = 1;
    private static final int DEFAULT_SAMPLE_RATE = 48000;
    private static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO;
    private static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Shared by all instances and overwritten by init. convertParameters later replaces mChannels
     * and mAudioFormat in place, so after a check they hold a channel count and bits per sample
     * instead of AudioFormat constants.
     */
    private static int mSampleRate = DEFAULT_SAMPLE_RATE;
    private static int mChannels = DEFAULT_CHANNEL_CONFIG;
    private static int mAudioFormat = DEFAULT_AUDIO_FORMAT;
    /**
     * Only a starting value: init replaces it with the caller's size, which checkParameters then
     * compares with the size of one 20 ms frame.
     */
    private static int mBufferSizeInBytes = mSampleRate * mChannels * mAudioFormat
                / 8 * FRAME_DURATION_MS / 1000;
    /**
     * Bits per sample with the float flag cleared, read only by the buffer-size check; 32-bit
     * integer and float PCM both give 32 here.
     */
    private static int mAudioFormatTemp = DEFAULT_AUDIO_FORMAT;
    private final static int FADE_STEPCOUNT_MAX = 25;
    /**
     * Checked only against the upper bound of 25, so zero or a negative step passes.
     */
    private static int mFadeStep = FADE_STEPCOUNT_MAX;
    /**
     * Bit ORed onto the bits-per-sample value for float PCM, so the server can tell float from
     * 32-bit integer PCM.
     */
    private static final int FLOAT_FORMAT_FLAG = 0x00010000;

    /**
     * Return codes of this class, separate from the server's codes, where 0 means success.
     */
    private static final int FALSE = -1;
    private static final int TRUE = 1;
    private static SeaAudio seaAudio = null;
    private static long mRecorderHandle = 0;

    /**
     * @return int
     * @brief check the record parameters.
     */
    private int checkParameters() {
        Log.d(TAG, "checkParameters");

        // Checks run in order and stop at the first failure with -1; the rate must lie within
        // AudioSystem's minimum and maximum.
        if ((mSampleRate < AudioSystem.SAMPLE_RATE_HZ_MIN) ||
                (mSampleRate > AudioSystem.SAMPLE_RATE_HZ_MAX)) {
            Log.e(TAG, "sampleRate is invalid");
            return FALSE;
        }

        // Only stereo and left-channel input pass. Because convertParameters turns these into the
        // counts 1 or 2, calling this method again without a fresh init fails here.
        if ((mChannels != AudioFormat.CHANNEL_IN_STEREO) &&
                (mChannels != AudioFormat.CHANNEL_IN_LEFT)) {
            Log.e(TAG, "channelConfig is invalid");
            return FALSE;
        }

        if ((mAudioFormat != AudioFormat.ENCODING_PCM_16BIT) &&
                (mAudioFormat != AudioFormat.ENCODING_PCM_8BIT) &&
                (mAudioFormat != AudioFormat.ENCODING_PCM_24BIT_PACKED) &&
                (mAudioFormat != AudioFormat.ENCODING_PCM_32BIT) &&
                (mAudioFormat != AudioFormat.ENCODING_PCM_FLOAT)) {
            Log.e(TAG, "audioFormat is invalid");
            return FALSE;
        }

        if (mFadeStep > FADE_STEPCOUNT_MAX) {
            Log.e(TAG, "fadeStep is invalid");
            return FALSE;
        }

        // Must run before the buffer check, which needs a channel count and bits per sample rather
        // than AudioFormat constants. A conversion failure rejects the parameters.
        if (convertParameters() == FALSE) {
            return FALSE;
        }

        // Example: float PCM arrives as 32 | 0x10000 after conversion, so the flag is cleared and
        // 32 is used for the size; other encodings are used as converted.
        if ((mAudioFormat & FLOAT_FORMAT_FLAG) != 0) {
            mAudioFormatTemp = (mAudioFormat & ~(FLOAT_FORMAT_FLAG));
            Log.d(TAG, "checkParameters, audioFormat is AudioFormat.ENCODING_PCM_FLOAT"
                        + ", mAudioFormat is: " + mAudioFormat + ".");
        } else {
            mAudioFormatTemp = mAudioFormat;
        }

        // The size must equal exactly one 20 ms frame, computed with integer division in this
        // order. Example: 48000 Hz, stereo, 16-bit gives 48000*2*16/8 = 192000 bytes per second,
        // then *20/1000 = 3840 bytes; 3841 is rejected.
        if (mBufferSizeInBytes != (mSampleRate * mChannels * mAudioFormatTemp
                / 8 * FRAME_DURATION_MS / 1000)) {
            Log.e(TAG, "bufferSizeInBytes is invalid");
            return FALSE;
        }

        return TRUE;
    }

    /**
     * @return int
     * @brief convert the channel config to a channel count and the encoding to bits per sample.
     */
    private int convertParameters() {
        Log.d(TAG, "convertParameters");

        // Called only after checkParameters has rejected other configs and encodings, so the
        // default branches are not reached from this class.
        switch (mChannels) {
        case AudioFormat.CHANNEL_IN_LEFT:
            mChannels = CHANNEL_OUT_MONO;
            break;
        case AudioFormat.CHANNEL_IN_STEREO:
            mChannels = CHANNEL_OUT_STEREO;
            break;
        default:
            Log.e(TAG, "convertParameters mChannels error! mChannels is: "
                        + mChannels);
            return FALSE;
        }

        // Each encoding becomes its bit depth, for example 24-bit packed becomes 24.
        switch (mAudioFormat) {
        case AudioFormat.ENCODING_PCM_8BIT:
            mAudioFormat = 8;
            break;
        case AudioFormat.ENCODING_PCM_16BIT:
            mAudioFormat = 16;
            break;
        case AudioFormat.ENCODING_PCM_24BIT_PACKED:
            mAudioFormat = 24;
            break;
        case AudioFormat.ENCODING_PCM_32BIT:
            mAudioFormat = 32;
            break;
        case AudioFormat.ENCODING_PCM_FLOAT:
            /* Float is handled as 32 bits, marked with the float flag. */
            mAudioFormat = 32 | FLOAT_FORMAT_FLAG;
            Log.d(TAG, "convertParameters, audioFormat is AudioFormat.ENCODING_PCM_FLOAT"
                        + ", mAudioFormat is: " + mAudioFormat + ".");
            break;
        default:
            Log.e(TAG, "convertParameters mAudioFormat error! mAudioFormat is: "
                        + mAudioFormat);
            return FALSE;
        }

        return TRUE;
    }

    /**
     * @return int
     * @brief init the XRING.
     */
    @Override
    public int init(int sampleRateInHz,
            int channelConfig, int audioFormat, int bufferSizeInBytes, int fadeStep) {
        // Fields are set before the singleton is fetched, so if getInstance throws they keep these
        // unchecked values and -1 is returned.
        mSampleRate = sampleRateInHz;
        mChannels = channelConfig;
        mAudioFormat = audioFormat;
        mBufferSizeInBytes = bufferSizeInBytes;
        mFadeStep = fadeStep;

        try {
            seaAudio = SeaAudioImpl.getInstance();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to get SeaAudio instance", e);
            return FALSE;
        }
        // The check result is returned as is. On failure seaAudio stays set and the fields may
        // already be converted, so callers must test for -1 before startSeaAudio.
        int paramterstatus = checkParameters();
        if (paramterstatus == FALSE) {
            Log.e(TAG, "checkParameters() is error.");
        }
        return paramterstatus;
    }

    /**
     * @return int
     * @brief start the XRING.
     */
    @Override
    public int startSeaAudio(boolean seaStatus) {
        int initResult = 0;

        // A false seaStatus fails without touching the server.
        if (seaStatus) {
            if (seaAudio != null) {
                // Receives the converted values: the channel count, the bits per sample with any
                // float flag, the byte size and the fade step.
                initResult = seaAudio.initServer(mSampleRate,mChannels, mAudioFormat,
                        mBufferSizeInBytes, mFadeStep);
                Log.d(TAG, "startSeaAudio seaStatus is: " + seaStatus + ", initResult is: "
                        + initResult);
                // Any nonzero server code becomes -1; the code itself is only logged.
                if (initResult != 0) {
                    Log.e(TAG, "startSeaAudio initResult is: " + initResult);
                    return FALSE;
                }
            } else {
                Log.e(TAG, "startSeaAudio failed: seaAudio is null");
                return FALSE;
            }
        } else {
            Log.e(TAG, "startSeaAudio seaStatus is: " + seaStatus);
            return FALSE;
        }
        return TRUE;
    }

    /**
     * @return int
     * @brief process the XRING.
     */
    @Override
    public int process(byte[] inbuffer, byte[] outbuffer,
            int bytesize, boolean status, boolean seekflag) {
        int processResult = 0;
        if (seaAudio != null) {
            // Buffers, byte count and both flags pass through unchanged; a server result of 0
            // becomes 1, anything else -1.
            processResult = seaAudio.processAudioData(inbuffer, outbuffer, bytesize, status, seekflag);
            Log.v(TAG, "processResult is: " + processResult + "!");
            if (processResult != 0) {
                Log.e(TAG, "processResult is: " + processResult + "!");
                return FALSE;
            }
        } else {
            Log.e(TAG, "process failed: seaAudio is null");
            return FALSE;
        }
        return TRUE;
    }

    /**
     * @return int
     * @brief release the XRING.
     */
    @Override
    public int release() {
        int releaseResult = 0;
        if (seaAudio != null) {
            // seaAudio is not cleared here, so process and startSeaAudio still reach the server
            // object after release.
            releaseResult = seaAudio.releaseServer();
            Log.d(TAG, "releaseResult is: " + releaseResult + "!");
            if (releaseResult != 0) {
                Log.e(TAG, "releaseResult is: " + releaseResult + "!");
                return FALSE;
            }
        } else {
            Log.e(TAG, "release failed: seaAudio is null");
            return FALSE;
        }
        return TRUE;
    }
}
