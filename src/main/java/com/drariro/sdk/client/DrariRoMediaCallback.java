package com.drariro.sdk.client;

/**
 * The caller's playback callback; the client hands the service its own binder and forwards each
 * event here.
 */
public interface DrariRoMediaCallback {
    void onLoading();

    void onPlaying();

    void onStopped();

    void onPaused();

    void onVolume(int percent);

    void onNextAudio(boolean auto);

    void onPrevAudio(boolean auto);
}
