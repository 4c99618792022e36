package android.media.audiorecorder;

import android.content.Context;
import android.media.MQSUtils;
import android.media.audiorecorder.presenter.RecorderPlatManagerFactory;
import android.util.Log;

/**
 * AudioRecorderCenter class
 * Manage the formulation of the voice enhancement algorithm solution
 */
public class AudioRecorderCenter {

    private static final String TAG = "AudioRecorderCenter";
    /**
     * Static, so each new AudioRecorderCenter replaces the reporter used by every instance.
     */
    private static MQSUtils mMQSUtils;


    /**
     * Holds the platform manager. init must run before enableSeaAudio, process or release, because
     * mPlatManager is only assigned there.
     */
    RecorderUtils recorderUtils = new RecorderUtils();

    public AudioRecorderCenter(Context context) {
        // Platform detection runs only here, so isVoiceEnhanceSupport stays false for every caller
        // until an instance has been constructed.
        RecorderUtils.mPlatform = RecorderUtils.getPlatAudioRecorder();
        mMQSUtils = new MQSUtils(context);
    }

    /**
     * Initialize the framework with the parameters of AudioRecord.
     *
     * @param sampleRateInHz  the Recoding sample rate.
     * @param channelConfig   describes the configuration of the audio channels.
     * @param audioFormat     AudioFormat.ENCODING_PCM_16BIT or AudioFormat.ENCODING_PCM_FLOAT.
     * @param bufferSizeInBytes The AudioRecord minimum buffer size in bytes.
     * @param fadeStep The number of fading steps between different input routes (0 to 25).
     * @return Initialize parameter status. Success: TRUE; failure:FALSE.
     */
    public int init(int sampleRateInHz, int channelConfig, int audioFormat,
                     int bufferSizeInBytes, int fadeStep) {
        Log.d(TAG, "init: sampleRateInHz:" + sampleRateInHz + " channelConfig:" + channelConfig + " audioFormat:" + audioFormat + " bufferSizeInBytes:" + bufferSizeInBytes + " fadeStep:" + fadeStep);
        int paramterstatus = RecorderUtils.FALSE;

        // On an unsupported platform this returns before any parameter is stored or a manager is
        // created.
        if(!recorderUtils.isVoiceEnhanceSupport())
        {
            return RecorderUtils.FALSE;
        }

        RecorderUtils.mSampleRate=sampleRateInHz;
        RecorderUtils.mChannelConfig=channelConfig;
        RecorderUtils.mAudioFormat=audioFormat;
        // Reset so that the next enableSeaAudio(true) starts the service again with the new
        // parameters.
        RecorderUtils.mInitmodelStatus=false;

        // A new manager is created on each init. The managers keep their settings in static
        // fields, so one center's init also changes the configuration seen by another center's
        // manager of the same class.
        recorderUtils.mPlatManager = RecorderPlatManagerFactory.getPlatManager(RecorderUtils.mPlatform);

        paramterstatus = recorderUtils.mPlatManager.init(sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes,fadeStep);
        return paramterstatus;
    }

    /**
     * To enable/disable sea audio function
     *
     * @param seastatus enable/disable sea audio function.(true or false)
     * @return To enable/disable status. Success: TRUE; failure:FALSE.
     *
     */
    public int enableSeaAudio(boolean seastatus) {
        Log.d(TAG, "enableSeaAudio seastatus:" + seastatus);
        int status = RecorderUtils.FALSE;

        if(!recorderUtils.isVoiceEnhanceSupport())
        {
            return RecorderUtils.FALSE;
        }

        // Usage is reported on every call, including when the service is already running or when
        // seastatus is false.
        mMQSUtils.reportRecorderDailyUse(RecorderUtils.mSampleRate, RecorderUtils.mChannelConfig, RecorderUtils.mAudioFormat,seastatus);

        // The service is started at most once per init. Later calls only report whether it is
        // running.
        if(seastatus==true && RecorderUtils.mInitmodelStatus==false)
        {
            status = recorderUtils.mPlatManager.startSeaAudio(seastatus);
            if (status == RecorderUtils.TRUE ){
                RecorderUtils.mInitmodelStatus=true;
            }
        }
        else
        {
            // Returns TRUE only if the service was already started. Passing false does not stop
            // it.
            status = (RecorderUtils.mInitmodelStatus==true)?(RecorderUtils.TRUE):(RecorderUtils.FALSE);
        }
        return status;
    }

    /**
     * Set audio data to sea audio
     *
     * @param inbuffer input data buffer. (max size: int bytesize)
     * @param outbuffer output data buffer.  (max size: int bytesize)
     * @param bytesize buffer one process.
     * @param currentrouteid route status flag passed on to the platform manager.
     * @param seekflag flag flag to insert the fade operation on the input stream, true represents that fade operation is required, and false represents that fade operation is not required.
     * @return Result of the audio processing & transfer. Success: TRUE  failure: FALSE.
     *
     */
    public int process(byte[] inbuffer, byte[] outbuffer, int bytesize, boolean currentrouteid, boolean seekflag) {
        Log.v(TAG, "process");
        if(!recorderUtils.isVoiceEnhanceSupport())
        {
            return RecorderUtils.FALSE;
        }
        return recorderUtils.mPlatManager.process(inbuffer, outbuffer, bytesize, currentrouteid,seekflag);
    }

    /**
     * Clean up framework resources
     *
     * @return Success: TRUE; failure:FALSE.
     *
     */

    public int release(){
        Log.d(TAG, "release");
        // Cleared before the call, so a later enableSeaAudio(true) tries to start again even if
        // release fails.
        RecorderUtils.mInitmodelStatus=false;
        if (recorderUtils.mPlatManager == null) {
            return RecorderUtils.FALSE;
        }
        return recorderUtils.mPlatManager.release();
    }
}
