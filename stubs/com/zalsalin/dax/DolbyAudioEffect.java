package com.zalsalin.dax;

import android.util.SparseArray;

/**
 * Stand-in for the Dolby DAX audio effect (its DSP is a vendor library of the audio HAL, not here).
 * It keeps the settings that the effect presenters write and answers them back, as the effect's
 * parameter store does; after release() the instance has no control.
 */
public class DolbyAudioEffect {
    private boolean mReleased;
    private boolean mDsOn;
    private int mProfile;
    private final SparseArray<String> mTuningDevices = new SparseArray<>();
    private boolean mDialogEnhancer;
    private int mDialogEnhancerAmount;
    private int mDsoListenerDistance;
    private boolean mDsoSteering;
    private boolean mHeadphoneVirtualizer;
    private final SparseArray<Integer> mStereoWidening = new SparseArray<>();

    public DolbyAudioEffect(int priority, int audioSession) {
    }

    public boolean hasControl() {
        return !mReleased;
    }

    public void release() {
        mReleased = true;
    }

    public void setDsOn(boolean on) {
        mDsOn = on;
    }

    public boolean getDsOn() {
        return mDsOn;
    }

    public void setProfile(int profile) {
        mProfile = profile;
    }

    public int getProfile() {
        return mProfile;
    }

    public void setSelectedTuningDevice(int port, String deviceId) {
        mTuningDevices.put(port, deviceId);
    }

    public String getSelectedTuningDevice(int port) {
        return mTuningDevices.get(port);
    }

    public void setDialogEnhancerEnabled(boolean enable) {
        mDialogEnhancer = enable;
    }

    public void setDialogEnhancerAmount(int amount) {
        mDialogEnhancerAmount = amount;
    }

    public void setDsoListenerDistance(int distance) {
        mDsoListenerDistance = distance;
    }

    public void setDsoSteeringEnable(boolean enable) {
        mDsoSteering = enable;
    }

    public void setHeadphoneVirtualizerEnabled(boolean enable) {
        mHeadphoneVirtualizer = enable;
    }

    public void setStereoWideningAmount(int amount, int port) {
        mStereoWidening.put(port, amount);
    }
}
