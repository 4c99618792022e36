package com.android.miwnsaudio.lib;

import android.os.RemoteException;
import android.util.Log;

/**
 * Stand-in for the vendor's Miwns (wind-noise suppression) recording library, provider 3 of the
 * audio zoom factory. It keeps the session the way the Lvacfs library in this tree does: a
 * session id for the media recorder parameter and a prepared flag; the processing itself runs in
 * the audio HAL's effect, which this machine does not have.
 */
public class MiwnsAudio {
    private static final String TAG = "MiwnsAudio";
    private static int sNextSessionId = 1;

    private final int mSessionId;
    private boolean mInitialized;

    private MiwnsAudio(int sessionId) {
        mSessionId = sessionId;
    }

    public static synchronized MiwnsAudio create() throws RemoteException {
        return new MiwnsAudio(sNextSessionId++);
    }

    public int getSessionId() {
        return mSessionId;
    }

    public String getSessionIdMediaRecorderParameter() {
        return "miwns-session-id=" + mSessionId;
    }

    public void setEffect() {
        Log.d(TAG, "setEffect for session " + mSessionId);
    }

    /** Succeeds once per session, as the Lvacfs library does. */
    public boolean prepare() throws RemoteException {
        if (mInitialized) {
            Log.e(TAG, "Miwns processing already initialized, invalid call");
            return false;
        }
        mInitialized = true;
        return true;
    }

    public boolean release() {
        return true;
    }
}
