package com.miui.gallery.editor.photo;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>GLContext</code> implemented a observer-observable manager for gl-relative signals.
 *
 */
public class GLContext {
    /**
     * Duplicates are allowed, so a callback registered twice receives each signal twice.
     */
    private List<Callback> mCallbacks = new ArrayList<Callback>();

    /**
     * Register a gl-relative callback.
     * @param callback observer interface.
     */
    public void registerCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    /**
     * unregister a gl-relative callback.
     * @param callback observer interface.
     */
    public void unregisterCallback(Callback callback) {
        // Removes only the first matching entry; does nothing if the callback is not registered.
        mCallbacks.remove(callback);
    }

    protected void notifyResume() {
        // Callbacks must not register or unregister from inside onResume or onPause. The list is
        // iterated directly, and ArrayList then throws ConcurrentModificationException.
        for (Callback cb : mCallbacks) {
            cb.onResume();
        }
    }

    protected void notifyPause() {
        for (Callback cb : mCallbacks) {
            cb.onPause();
        }
    }

    /**
     * interface for implementing observer methods.
     * @see com.miui.gallery.editor.photo.GLContext
     */
    public interface Callback {
        public void onResume();

        public void onPause();
    }
}
