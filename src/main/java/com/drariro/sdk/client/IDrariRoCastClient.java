package com.drariro.sdk.client;

import com.drariro.sdk.cast.DrariRoDevice;

/**
 * Cast operations shared by DrariRoCastClient and the versioned clients it wraps. The facade
 * forwards every call unchanged, so a method added here must also be implemented by each wrapped
 * client.
 */
public interface IDrariRoCastClient {
    int init(DrariRoCastCallback callback);

    void release();

    int startWithUI(int profile);

    int stopConnect(int code);

    int startPhotoShow();

    int showPhoto(String path);

    int operatePhoto(String path, int direction, int angle, int xZoomLocation, int yZoomLocation, int xSpanOffset, int ySpanOffset, float zoomRate);

    int stopPhotoShow();

    int setMediaCallback(DrariRoMediaCallback mediaCallback);

    int startPlayVideo(String url, String name, String cookie, int flag, double volumeGain);

    int stopPlay();

    int setRate(float rate);

    long getDuration();

    long getProgress();

    int setProgress(long progress);

    int getVolume();

    int setVolume(int volume);

    boolean support(String feature);

    DrariRoDevice getConnectDrariRoDevice();
}
