/*
 * Runs every corrector that the factory creates, one after another, on a background thread, so the
 * caller returns at once.
 */
package com.miui.gallery.util;

import android.content.Context;

import com.miui.gallery.provider.cloudmanager.corrector.AbsCorrector;
import com.miui.gallery.provider.cloudmanager.corrector.CorrectorFactory;
import com.miui.gallery.util.concurrent.ThreadManager;

public class OperationCorrectorManager {
    public static void correct(Context context) {
        ThreadManager.execute(143, new Runnable(){
            @Override
            public void run() {
                // Correctors run in the order the factory returns them, and an exception from one
                // ends the loop for the rest.
                for (AbsCorrector absCorrector : CorrectorFactory.create()) {
                    absCorrector.correct();
                }
            }
        });
    }
}
