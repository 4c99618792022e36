package com.android.internal.jank;

/**
 * Stand-in for the host framework's stub JankMonitorStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class JankMonitorStub {
    public void begin(int cuj_code) {}
    public void end(int cuj_code) {}
    public void reportInteractionJank(String interactionName, int displayRefresh, int totalFramesCount, int missedFramesCount, int missedSfFramesCount, int missedAppFramesCount, int maxSuccessiveMissedFramesCount, long maxFrameTimeNanos, long time) {}
}
