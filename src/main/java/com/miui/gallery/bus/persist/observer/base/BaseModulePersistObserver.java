/*
 * Wraps a subclass's handleEvent with timing and logging, and turns any exception into a null
 * result.
 */
package com.miui.gallery.bus.persist.observer.base;

import android.os.SystemClock;

import com.miui.gallery.bus.persist.event.IPersistEvent;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.List;

public abstract class BaseModulePersistObserver {

    /**
     * Taken from the runtime class, so log lines carry the concrete subclass name.
     */
    public final String TAG = this.getClass().getSimpleName();

    public List<IPersistEvent> handleModulePersistEvents(List<IPersistEvent> eventDAtaList) {
        long beforeTime = SystemClock.uptimeMillis();

        DefaultLogger.i(TAG, "start handleModulePersistEvents");
        try {
            // On failure the caller gets null, which differs from the empty list a subclass
            // returns when there is nothing to do.
            return handleEvent(eventDAtaList);
        } catch (Exception ex) {
            DefaultLogger.e(TAG, "handleModulePersistEvents fail => %s", ex.getMessage());
            return null;
        } finally {
            DefaultLogger.i(TAG, "finish handleModulePersistEvents, cost [%s]ms", SystemClock.uptimeMillis() - beforeTime);
        }
    }

    public abstract List<IPersistEvent> handleEvent(List<IPersistEvent> eventDAtaList);
}
