package android.media.audiorecorder.presenter;

/**
 * RecorderManager interface
 * Receive initialization parameters, handle algorithm processing requests
 *
 */
public interface RecorderPlatManager {

    /**
     * Initialize the framework
     *
     * @param sampleRateInHz  the Recoding sample rate.
     * @param channelConfig   describes the configuration of the audio channels.
     * @param audioFormat     AudioFormat.ENCODING_PCM_16BIT or AudioFormat.ENCODING_PCM_FLOAT.
     * @param bufferSizeInBytes The AudioRecord minimum buffer size in bytes.
     * @param fadeStep The number of fading steps between different input routes (0 to 25).
     * @return Initialize parameter status. Success: TRUE; failure:FALSE.
     */
    public abstract int init(int sampleRateInHz, int channelConfig, int audioFormat,
                     int bufferSizeInBytes, int fadeStep);

    /**
     * To enable/disable sea audio function
     *
     * @param seastatus enable/disable sea audio function.(true or false)
     * @return To enable/disable status. Success: TRUE; failure:FALSE.
     *
     */
    public abstract int startSeaAudio(boolean seastatus);

    /**
     * Set audio data to sea audio
     *
     * @param inbuffer input data buffer. (max size: int bytesize)
     * @param outbuffer output data buffer.  (max size: int bytesize)
     * @param bytesize buffer one process.
     * @param currentrouteid route status flag passed on to the platform implementation.
     * @param seekflag flag flag to insert the fade operation on the input stream, true represents that fade operation is required, and false represents that fade operation is not required.
     * @return Result of the audio processing & transfer. Success: TRUE  failure: FALSE.
     *
     */
    public abstract int process(byte[] inbuffer, byte[] outbuffer, int bytesize, boolean currentrouteid, boolean seekflag);

    /**
     * Clean up framework resources
     *
     * @return Success: TRUE; failure:FALSE.
     *
     */
    public abstract int release();
  
}
