package com.lanlaza.checkcaps;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Stand-in for the nexeditor engine's device capability checker (in no file): the native check of the codecs is
 * absent, so it asks the framework's codec list whether an H.264 decoder and encoder are present, and reports
 * 0 (capable) or 1 (not) to its listener.
 */
public class CapabilityChecker {
    public static final int RESULT_OK = 0;
    public static final int RESULT_NO_CODEC = 1;
    private static final String AVC = "video/avc";

    public interface Listener {
        void onMessage(CapabilityChecker checker, String message);

        void onResult(CapabilityChecker checker, int result);
    }

    private final Listener mListener;

    public CapabilityChecker(Listener listener) {
        mListener = listener;
    }

    public void check() {
        boolean decoder = false;
        boolean encoder = false;
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            for (String type : info.getSupportedTypes()) {
                if (AVC.equalsIgnoreCase(type)) {
                    if (info.isEncoder()) {
                        encoder = true;
                    } else {
                        decoder = true;
                    }
                }
            }
        }
        mListener.onMessage(this, "avc decoder=" + decoder + " encoder=" + encoder);
        mListener.onResult(this, decoder && encoder ? RESULT_OK : RESULT_NO_CODEC);
    }
}
