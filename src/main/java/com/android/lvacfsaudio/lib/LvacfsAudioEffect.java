package com.android.lvacfsaudio.lib;

import android.media.audiofx.AudioEffect;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Java wrapper for the Lvacfs audio effect.
 */
public class LvacfsAudioEffect extends AudioEffect {
    private static final String TAG = "LvacfsAudioEffect";

    // immutable shared Lvacfs effect uuid
    private final static UUID LVACFS_EFFECT_TYPE = UUID.fromString("56d6b082-1a83-455a-84a8-9db3a35cf534");
    private final static UUID LVACFS_EFFECT_UUID = UUID.fromString("7e384a3b-7850-4a64-a097-884250d8a838");
    /**
     * The same parameter id is used to set and to read the session id.
     */
    private final int LVACFS_PARAM_SESSION_ID = 333333;

    /**
     * @param session audio session
     * @throws IllegalArgumentException
     * @throws UnsupportedOperationException
     * @throws RuntimeException
     */
    private LvacfsAudioEffect(int session) throws IllegalArgumentException,
            UnsupportedOperationException, RuntimeException {
        // Priority 0 with the given session; the constructor throws if the effect cannot be
        // created.
        super(LVACFS_EFFECT_TYPE, LVACFS_EFFECT_UUID, 0, session);
    }

    /**
     * @param session audio session
     * @return LvacfsAudioEffect instance on success, null on failure
     */
    public static LvacfsAudioEffect create(int session) {
        // Each of the three failures is logged and turned into a null result, so callers must
        // null-check.
        LvacfsAudioEffect LvacfsEffect = null;

        /* Catch all exceptions */
        try {
            LvacfsEffect = new LvacfsAudioEffect(session);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "not implemented on this device" + LvacfsEffect);
        } catch (UnsupportedOperationException e) {
            Log.w(TAG, "not enough resources");
        } catch (RuntimeException e) {
            Log.w(TAG, "not enough memory");
        }

        return LvacfsEffect;
    }

    /**
     * @param session_id Lvacfs session id
     * @return status code of setting the parameter
     */
    public int setLvacfsSessionId(int session_id) {
        // Set ID to Java String as bytes
        try {
            // The id is sent as decimal text, e.g. 42 becomes the two bytes '4' and '2', not a
            // 4-byte integer.
            byte[] value = (Integer.toString(session_id)).getBytes("UTF-8");

            return setParameter(LVACFS_PARAM_SESSION_ID, value);

        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "Unable to set Lvacfs session ID: " + e);
            // Java always supports UTF-8, so this branch is not expected to run.
            return AudioEffect.ERROR_BAD_VALUE;
        }
    }

    /**
     * @return Lvacfs Session ID
     */
    public int getLvacfsSessionId() {
        // get session id
        byte[] value = new byte[4];
        getParameter(LVACFS_PARAM_SESSION_ID, value);

        // Decodes the four returned bytes with AudioEffect's byteArrayToInt helper.
        return byteArrayToInt(value, 0);
    }
}
