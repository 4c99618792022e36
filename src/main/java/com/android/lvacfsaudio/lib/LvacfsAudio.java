package com.android.lvacfsaudio.lib;

import android.os.RemoteException;

/**
 * Record-time processing control. create() builds a new, unprepared LvacfsAudioImpl on every call.
 */
public interface LvacfsAudio {
    public static final String TAG = "LvacfsAudio";

    final class LvacfsAudioParams {
        public static final String DUMMY = "-";

        /* Enable/disable control */
        public static final String ENABLED = "on";
        public static final String DISABLED = "off";
        /**
         * Prefixes each control entry in the init configuration as "control=<key>=<value>;", for
         * example "control=wnr=on;".
         */
        public static final String CONTROL_PARAM = "control";

        /* Features keyword */
        public static final String FEAT_WINDSCREEN = "wnr";

        /* Features keyword notification */
        public static final String WINDSCREEN_NOTIFICATION = "wnr";

        /**
         * Holder of constants only; cannot be instantiated.
         */
        private LvacfsAudioParams() {}
    }

    /**
    * Controls the Lvacfs Windscreen noise reduction
    */
    public interface AudioWindscreen {
         /**
          * enable windscreen noise reduction monitoring
          * @return True on success, false on failure
          */
        public boolean enable();

        /**
        * disable windscreen noise reduction monitoring
        * @return True on success, false on failure
        */
        public boolean disable();
    }

    /**
     * Marks Lvacfs processing as initialized
     * @return true on success, false on failure
     */
    public boolean prepare() throws RemoteException;

    /**
     * apply lvacfs processing for current media record
     */
    public void setEffect();

    /*
     * Returns LVACFS session id already used in this processing
     */
    /**
     * Retrieve the Lvacfs session Id
     * @return Lvacfs session id
     */
    public int getSessionId();

    /**
     * Builds the media recorder parameter holding the session Id
     * @return String containing Lvacfs Session ID
     */
    public String getSessionIdMediaRecorderParameter();

    /**
     * Set initialization parameters for the LvacfsAudio processing to be used in current record
     * @param device String containing device
     * @param channels Number of channels based on the device
     */
    public void setInitParameters(String device, int channels);

    /**
     * Set channel mask for the LvacfsAudio processing to be used in current record
     * @param channelMask  Channel's mask
     */
    public void setEffectChannelMask(long channelMask);

    /**
     * In LvacfsAudioImpl, enable() and disable() only succeed before prepare(); afterwards both
     * return false.
     */
    public AudioWindscreen getWindscreenControl();

    /**
     * Releases Lvacfs processing
     * @return true on success
     */
    public boolean release();
    /**
     * Creates an LvacfsAudio instance
     * @return dynamic instance is returned on success @see LvacfsAudioImpl
     * @throws RemoteException on error
     */
    public static LvacfsAudio create() throws RemoteException {
        // Each call returns a separate instance with its own configuration string.
        return LvacfsAudioImpl.create();
    }
}
