package com.lanlaza.nexeditorsdk;

import com.lanlaza.checkcaps.CapabilityChecker;

/**
 * Stand-in for the nexeditor SDK's capability check (nexChecker, in no file): runs the engine's
 * CapabilityChecker and hands its result code to the listener (through CheckerCapsListenerAdapter).
 */
public class nexChecker {
    public interface nexCheckerListener {
        void onCheckerCapsResult(int result);
    }

    public static void checkCapability(nexCheckerListener listener) {
        new CapabilityChecker(new CheckerCapsListenerAdapter(listener)).check();
    }
}
