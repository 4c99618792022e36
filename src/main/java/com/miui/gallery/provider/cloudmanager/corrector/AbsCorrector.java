/*
 * Defines a template for one-off data fixes: correct() runs preparData, then check, and only when
 * check passes runs doCorrect (catching any Throwable) and postCorrect.
 */
package com.miui.gallery.provider.cloudmanager.corrector;

import com.miui.gallery.util.logger.DefaultLogger;

public abstract class AbsCorrector implements ICorrector {

    public void preparData() {
    }

    public void postCorrect() {

    }

    public boolean check() {
        return true;
    }

    /**
     * Returns true when check finds nothing to do and false after a correction ran; the boolean
     * from doCorrect is ignored.
     */
    public final boolean correct() {
        preparData();
        if(!check()) {
            DefaultLogger.d(AbsCorrector.TAG, "%s no need to correct.", this.toString());
            return true;
        }
        try {
            doCorrect();
        } catch (Throwable t) {
            DefaultLogger.d(AbsCorrector.TAG, "%s correct error: %s", this.toString(), t);
        }
        postCorrect();
        return false;
    }

    private static final String TAG = "AbsCorrector";
}
