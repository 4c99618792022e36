/*
 * Adapts the engine's auto-trim callback to the public result listener: it forwards only the array
 * of trim end times, drops the start time and always returns 0.
 */
package com.lanlaza.nexeditorsdk;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;

class AutoTrimResultAdapter implements NexEditor.AutoTrimListener {
    final nexEngine engine;
    final nexEngine.OnAutoTrimResultListener listener;

    AutoTrimResultAdapter(nexEngine engine, nexEngine.OnAutoTrimResultListener listener) {
        this.engine = engine;
        this.listener = listener;
    }

    @Override
    public int onAutoTrimResult(int iTrimStartTime, int[] iTrimEndTime) {
        // The listener is not null-checked, so one must be supplied when the adapter is built.
        listener.onAutoTrimResult(iTrimEndTime);
        return 0;
    }
}
