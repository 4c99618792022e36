package com.miui.gallery.assistant.algorithm;

import com.miui.gallery.util.logger.DefaultLogger;

/**
 * An on-device analysis algorithm that runs from a downloaded library (its library id is handed to the
 * constructor). Each algorithm has a flag bit; MediaFeature's featureFlag holds the bits of the
 * algorithms that have run on an image. The scene (32) and face (64) bits are the ones their callers
 * ask AlgorithmFactroy for. No file names the bits of the image feature algorithms, so
 * FLAG_FEATURE_ALL_ARRAY names none and a "every feature processed" selection asks for no bit.
 */
public abstract class Algorithm {
    public static final int FLAG_SCENE = 32;
    public static final int FLAG_FACE = 64;
    public static final int[] FLAG_FEATURE_ALL_ARRAY = new int[0];

    protected final String TAG = getClass().getSimpleName();

    public final long mLibraryId;

    public Algorithm(long libraryId) {
        mLibraryId = libraryId;
    }

    /** Loads the algorithm; false when it can't run. */
    public abstract boolean onInitAlgorithm();

    public abstract void onDestroyAlgorithm();

    /** Drops what the algorithm holds between runs. */
    public void clearAlgorithm() {
    }

    /** Logs an error that the algorithm's native code raised. */
    public void reportAlgorithmError(Throwable e) {
        DefaultLogger.e(TAG, "algorithm of library %d failed: %s", mLibraryId, e);
    }

    /** Whether a foreground screen uses the algorithm now (then it is kept loaded). */
    public boolean isForegroundUsed() {
        return false;
    }
}
