/*
 * Declares an audio-processing contract: initialize with format parameters, process byte buffers,
 * then release. SeaAudioStatus holds zero for success and one negative code per failure stage.
 */
package com.xiaomi.seaaudio.lib;

public interface SeaAudio {
    String TAG = "SeaAudio";

    int initServer(int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int fadeStep);

    int processAudioData(byte[] inbuffer, byte[] outbuffer, int bytesize, boolean status, boolean seekflag);

    int releaseServer();

    public final class SeaAudioStatus {
        public static final int STATUS_OK              = 0;
        public static final int SERVER_STATUS_ERROR    = -1000;
        public static final int INIT_STATUS_FAILED     = -1001;
        public static final int PROCESS_DATA_ERROR     = -1002;
        public static final int RELEASE_STATUS_ERROR   = -1003;

        /**
         * The private constructor keeps this a holder of constants only.
         */
        private SeaAudioStatus(){
        }
    }
}
