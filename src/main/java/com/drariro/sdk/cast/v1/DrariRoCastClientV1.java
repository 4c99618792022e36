package com.drariro.sdk.cast.v1;

import android.content.Context;
import android.util.Log;

import com.drariro.sdk.cast.DrariRoDevice;
import com.drariro.sdk.client.DrariRoCastCallback;
import com.drariro.sdk.client.DrariRoMediaCallback;
import com.drariro.sdk.client.IDrariRoCastClient;

/**
 * The client for cast services older than version 12040501, which DrariRoCastClient falls back to.
 * The protocol of those services is not in this project (only the V2 service's AIDL is), so this
 * client reaches no service: every call answers -2 ("no service", as the V2 client does before its
 * bind), the getters answer 0 and no device, and no feature is supported.
 */
public class DrariRoCastClientV1 implements IDrariRoCastClient {

    private static final String TAG = "MLC::DrariRoCastClientV1";

    private static final int NO_SERVICE = -2;

    public final Context mContext;

    public DrariRoCastClientV1(Context context) {
        mContext = context;
    }

    @Override
    public int init(DrariRoCastCallback callback) {
        Log.e(TAG, "init error, no cast service of this version");
        return NO_SERVICE;
    }

    @Override
    public void release() {
    }

    @Override
    public int startWithUI(int profile) {
        return NO_SERVICE;
    }

    @Override
    public int stopConnect(int code) {
        return NO_SERVICE;
    }

    @Override
    public int startPhotoShow() {
        return NO_SERVICE;
    }

    @Override
    public int showPhoto(String path) {
        return NO_SERVICE;
    }

    @Override
    public int operatePhoto(String path, int direction, int angle, int xZoomLocation, int yZoomLocation,
            int xSpanOffset, int ySpanOffset, float zoomRate) {
        return NO_SERVICE;
    }

    @Override
    public int stopPhotoShow() {
        return NO_SERVICE;
    }

    @Override
    public int setMediaCallback(DrariRoMediaCallback mediaCallback) {
        return NO_SERVICE;
    }

    @Override
    public int startPlayVideo(String url, String name, String cookie, int flag, double volumeGain) {
        return NO_SERVICE;
    }

    @Override
    public int stopPlay() {
        return NO_SERVICE;
    }

    @Override
    public int setRate(float rate) {
        return NO_SERVICE;
    }

    @Override
    public long getDuration() {
        return 0L;
    }

    @Override
    public long getProgress() {
        return 0L;
    }

    @Override
    public int setProgress(long progress) {
        return NO_SERVICE;
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public int setVolume(int volume) {
        return NO_SERVICE;
    }

    @Override
    public boolean support(String feature) {
        return false;
    }

    @Override
    public DrariRoDevice getConnectDrariRoDevice() {
        return null;
    }
}
