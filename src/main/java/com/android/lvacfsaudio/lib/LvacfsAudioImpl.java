package com.android.lvacfsaudio.lib;

import android.os.RemoteException;
import android.util.Log;

/**
 * Lvacfs Audio Library
 * @hide
 */

public class LvacfsAudioImpl implements LvacfsAudio {
    private static final String TAG = "LvacfsAudio";
    private boolean mLvacfsEffect = false;
    private int mSessionId;
    /**
     * Accumulates "key=value;" segments in call order. Nothing here clears it, so repeated calls
     * append repeated segments.
     */
    private String mInitConfiguration = "";
    private boolean mUUIDAvailable = false;
    private boolean mInitialized = false;
    private LvacfsAudio.AudioWindscreen mWnr = new AudioWindscreenImpl();

    /**
     * sets string-represented value for a key
     * @param key parameter identifier
     * @param value parmeter value
     * @return true on success, false on failure
     */
    private boolean setValue(String key, String value) {
        // Once prepare() has run, control values are rejected with false.
        if (!mInitialized) {
            // control parameters are only accepted before prepare()
            return setControlInitParameter(key, value);
        }

        return false;
    }

    /**
     * retrieves Windscreen control block
     * @return WindscreenControl block instance
     */
    @Override
    public AudioWindscreen getWindscreenControl() {
        return mWnr;
    }

    /**
     * sets processing effect(s) associated with current audio stream
     */
    @Override
    public void setEffect() {
        mLvacfsEffect = true;
    }

    /**
     * retrieves session ID associated with current audio stream
     * @return Lvacfs session ID
     */
    @Override
    public int getSessionId() {
        return mSessionId;
    }

    /**
     * retrieves extended media record configuration string
     * @return Lvacfs Media Recorder parameter string
     */
    @Override
    public String getSessionIdMediaRecorderParameter() {
        return "lvacfs-session-id=" + getSessionId();
    }

    /**
     * Appends initialization parameters
     * @param device String containing device
     * @param channels Number of channels based on the device
     */
    @Override
    public void setInitParameters(String device, int channels) {
        mUUIDAvailable = true;

        // Example: ("mic", 2) appends "mode=lvacfsaudio;device=mic;input-channels=2;".
        mInitConfiguration += "mode=lvacfsaudio;"
                    + "device=" + device + ";"
                    + "input-channels=" + channels + ";";
    }

    /**
     * Sets the channel's mask
     * @param channelMask  Channel's mask
     */
    @Override
    public void setEffectChannelMask(long channelMask) {
        // The mask is written in decimal, e.g. 12 appends "channelmask=12;".
        mInitConfiguration += "channelmask=" + channelMask + ";";
    }

    /**
     * appends a control parameter to the init configuration
     * @param key parameter key/tag
     * @param value parameter value
     * @return true on success, false on failure
     */
    private boolean setControlInitParameter(String key, String value) {
        // Repeats setValue's guard so a direct call also refuses after prepare().
        if (mInitialized) {
            Log.e(TAG, "Lvacfs processing already initialized, invalid call");
            return false;
        }

        // Example: the windscreen enable call produces "control=wnr=on;".
        String controlParameter = LvacfsAudioParams.CONTROL_PARAM + "=" + key + "=" + value + ";";

        mInitConfiguration += controlParameter;

        return true;
    }

    /**
     * Initialize Lvacfs Audio processing
     */
    @Override
    public boolean prepare() throws RemoteException {
        // Succeeds only once per instance; a second call logs and returns false.
        if (mInitialized) {
            Log.e(TAG, "Lvacfs processing already initialized, invalid call");
            return false;
        }

        mInitialized = true;

        return mInitialized;
    }

    /**
     * Releases Lvacfs processing
     * @return always true
     */
    public boolean release() {
        // Does not reset mInitialized, so the instance still cannot be prepared again.
        boolean initialized = true;

        return initialized;
    }

    public synchronized String getInterfaceHash() throws RemoteException {
        return "hash";
    }

    public int getInterfaceVersion() {
        return 1;
    }

    /**
     * creates instance of LvacfsAudio
     * @return LvacfsAudio instance
     * @throws RemoteException on error
     */
    public static LvacfsAudio create() throws RemoteException {
        Log.d(TAG, "LvacfsAudio create().");
        LvacfsAudio lvacfs = new LvacfsAudioImpl();
        return lvacfs;
    }

    /**
     * Instances are only obtained through create().
     */
    private LvacfsAudioImpl() {
    }

    /**
     * Inner class so enable() and disable() write into the enclosing instance's configuration.
     */
    private class AudioWindscreenImpl implements LvacfsAudio.AudioWindscreen {
        /**
        * enable windscreen noise reduction monitoring
        * @return True on success, false on failure
        */
        @Override
        public boolean enable() {
            return setValue(LvacfsAudioParams.FEAT_WINDSCREEN, LvacfsAudioParams.ENABLED);
        }

        /**
        * disable windscreen noise reduction monitoring
        * @return True on success, false on failure
        */
        @Override
        public boolean disable() {
            return setValue(LvacfsAudioParams.FEAT_WINDSCREEN, LvacfsAudioParams.DISABLED);
        }
    }
}
