package com.android.ozoaudio.lib;

/**
 * Stand-in for the OZO audio processing library's client interface (the vendor's spatial recording
 * engine, reached through the HAL service com.android.ozoaudio.notify.IOzoNotify, which is not
 * here). Only the tune callback that the recorder's listeners extend: the engine hands the raw tune
 * audio and control buffers to it.
 */
public interface OzoAudio {
    interface TuneListener {
        void onTuneAudioData(byte[] tuneaudiodata);

        void onTuneCtrlData(byte[] tunecontroldata);
    }
}
