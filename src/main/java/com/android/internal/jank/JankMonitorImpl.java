/*
 * Forwards interaction jank statistics to a performance service. It also maps interaction begin
 * and end events onto scenario states stamped with elapsed realtime since boot.
 */
package com.android.internal.jank;

import android.os.SystemClock;

import com.miui.daemon.performance.PerfShielderManager;

import miui.scenariorecognition.ScenarioRecognitionManager;

public class JankMonitorImpl extends JankMonitorStub {
    /**
     * Added to each interaction code to form the scenario id: code 5 becomes scenario 774.
     */
    private static final int CUJ_TO_MI_SCENE_BASE = 769;

    public void reportInteractionJank(String interactionName, int displayRefresh, int totalFramesCount, int missedFramesCount, int missedSfFramesCount, int missedAppFramesCount, int maxSuccessiveMissedFramesCount, long maxFrameTimeNanos, long time) {
        PerfShielderManager.reportInteractionJank(interactionName, displayRefresh, totalFramesCount, missedFramesCount, missedSfFramesCount, missedAppFramesCount, maxSuccessiveMissedFramesCount, maxFrameTimeNanos, time);
    }

    /**
     * begin and end use the same scenario id and differ only in the boolean, true for start and
     * false for finish.
     */
    public void begin(int cuj_code) {
        ScenarioRecognitionManager.getInstance().setScenarioState(cuj_code + CUJ_TO_MI_SCENE_BASE, SystemClock.elapsedRealtime(), true);
    }

    public void end(int cuj_code) {
        ScenarioRecognitionManager.getInstance().setScenarioState(cuj_code + CUJ_TO_MI_SCENE_BASE, SystemClock.elapsedRealtime(), false);
    }
}
