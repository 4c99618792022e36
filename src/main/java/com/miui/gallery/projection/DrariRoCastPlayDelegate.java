/*
 * Wraps one DrariRo cast client behind the client interface, so callers hold the interface and the
 * wrapped client does all the work. The constructor builds that client from a Context, and every
 * call returns the client's own result. The delegate keeps no state beyond the client, so release
 * only passes through to it.
 */
package com.miui.gallery.projection;

import android.content.Context;

import com.drariro.sdk.cast.DrariRoDevice;
import com.drariro.sdk.client.IDrariRoCastClient;
import com.drariro.sdk.client.DrariRoCastCallback;
import com.drariro.sdk.client.DrariRoCastClient;
import com.drariro.sdk.client.DrariRoMediaCallback;

/**
 * Forwards every IDrariRoCastClient call to one DrariRoCastClient and returns its results unchanged;
 * startWithUI is the only method that alters an argument.
 */
public class DrariRoCastPlayDelegate implements IDrariRoCastClient {

    /**
     * Public and final, so it is set once per delegate and can be called directly, which skips the
     * startWithUI override.
     */
    public final DrariRoCastClient mCastClient;

    public DrariRoCastPlayDelegate(Context context) {
        // Each delegate builds its own client, so two delegates never share one.
        this.mCastClient = new DrariRoCastClient(context);
    }

    @Override
    public int init(DrariRoCastCallback callback) {
        return mCastClient.init(callback);
    }

    @Override
    public void release() {
        mCastClient.release();
    }

    @Override
    public int startWithUI(int type) {
        // The requested type is ignored; type 2 is always passed on.
        return mCastClient.startWithUI(2);
    }

    @Override
    public int stopConnect(int type) {
        // The type passes through unchanged here, unlike in startWithUI.
        return mCastClient.stopConnect(type);
    }

    @Override
    public int startPhotoShow() {
        return mCastClient.startPhotoShow();
    }

    @Override
    public int showPhoto(String imageUrl) {
        return mCastClient.showPhoto(imageUrl);
    }

    @Override
    public int operatePhoto(String url, int type, int startLocX, int startLocY, int endLocX, int endLocY, int degree, float scale) {
        // All eight arguments pass in the same order, and no coordinate, degree or scale is
        // checked or converted here.
        return mCastClient.operatePhoto(url, type, startLocX, startLocY, endLocX, endLocY, degree, scale);
    }

    @Override
    public int stopPhotoShow() {
        return mCastClient.stopPhotoShow();
    }

    @Override
    public int setMediaCallback(DrariRoMediaCallback drariroMediaCallback) {
        return mCastClient.setMediaCallback(drariroMediaCallback);
    }

    @Override
    public int startPlayVideo(String url, String title, String album, int type, double seek) {
        // No argument is checked or converted before it is passed on.
        return mCastClient.startPlayVideo(url,title,album,type,seek);
    }

    @Override
    public int stopPlay() {
        return mCastClient.stopPlay();
    }

    @Override
    public int setRate(float rate) {
        return mCastClient.setRate(rate);
    }

    @Override
    public long getDuration() {
        // Nothing is cached, so each call asks the wrapped client again.
        return mCastClient.getDuration();
    }

    @Override
    public long getProgress() {
        // Read fresh from the wrapped client on every call, like getDuration.
        return mCastClient.getProgress();
    }

    @Override
    public int setProgress(long progress) {
        // The value is passed on as given, with no range check against getDuration.
        return mCastClient.setProgress(progress);
    }

    @Override
    public int getVolume() {
        return mCastClient.getVolume();
    }

    @Override
    public int setVolume(int volume) {
        return mCastClient.setVolume(volume);
    }

    @Override
    public boolean support(String feat) {
        return mCastClient.support(feat);
    }

    @Override
    public DrariRoDevice getConnectDrariRoDevice() {
        // The delegate keeps no device reference and returns whatever the wrapped client reports.
        return mCastClient.getConnectDrariRoDevice();
    }
}
