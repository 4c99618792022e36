package com.android.miwnsaudio.lib;

import android.media.audiofx.AudioEffect;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Stand-in for the vendor's Miwns audio effect wrapper: an {@link AudioEffect} of the Miwns effect
 * type on the recording session; create() answers null where the device has no such effect, as
 * the Lvacfs wrapper of this tree does.
 */
public class MiwnsAudioEffect extends AudioEffect {
    private static final String TAG = "MiwnsAudioEffect";
    private static final UUID MIWNS_EFFECT_TYPE = UUID.fromString("0a5c5f3e-4c6b-4d6e-9d0f-6d1c2b3a4e5f");
    private static final UUID MIWNS_EFFECT_UUID = UUID.fromString("1b6d6a4f-5d7c-4e7f-8e10-7e2d3c4b5f60");
    private static final int MIWNS_PARAM_SESSION_ID = 333333;

    private MiwnsAudioEffect(int session) {
        super(MIWNS_EFFECT_TYPE, MIWNS_EFFECT_UUID, 0, session);
    }

    public static MiwnsAudioEffect create(int session) {
        try {
            return new MiwnsAudioEffect(session);
        } catch (RuntimeException e) {
            Log.w(TAG, "no Miwns effect on this device: " + e);
            return null;
        }
    }

    /** The session id goes to the effect as decimal text. */
    public int setMiwnsSessionId(int sessionId) {
        try {
            return setParameter(MIWNS_PARAM_SESSION_ID, Integer.toString(sessionId).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return AudioEffect.ERROR_BAD_VALUE;
        }
    }
}
