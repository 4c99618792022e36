package com.miui.gallery.assistant.algorithm;

import com.miui.gallery.util.logger.DefaultLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes and keeps the algorithms by their flag bit (Algorithm.FLAG_SCENE, FLAG_FACE): an
 * algorithm is made and initialised on first use and kept until released.
 */
public class AlgorithmFactroy {
    private static final String TAG = "AlgorithmFactroy";
    private static final Map<Integer, Algorithm> sAlgorithms = new HashMap<>();

    private AlgorithmFactroy() {
    }

    /**
     * The initialised algorithm of a flag, or null when there is none or it can't be initialised.
     */
    public static synchronized Algorithm getAlgorithmByFlag(int flag) {
        Algorithm algorithm = sAlgorithms.get(flag);
        if (algorithm != null) {
            return algorithm;
        }
        switch (flag) {
            case Algorithm.FLAG_SCENE:
                algorithm = new AnalyticSceneAlgorithm();
                break;
            case Algorithm.FLAG_FACE:
                algorithm = new AnalyticFaceAlgorithm();
                break;
            default:
                DefaultLogger.w(TAG, "no algorithm of flag %d", flag);
                return null;
        }
        if (!algorithm.onInitAlgorithm()) {
            DefaultLogger.w(TAG, "algorithm of flag %d failed to init", flag);
            return null;
        }
        sAlgorithms.put(flag, algorithm);
        return algorithm;
    }

    /**
     * Destroys the algorithm of a flag, unless a foreground screen still uses it.
     */
    public static synchronized void releaseAlgorithmByFlag(int flag) {
        Algorithm algorithm = sAlgorithms.get(flag);
        if (algorithm == null || algorithm.isForegroundUsed()) {
            return;
        }
        sAlgorithms.remove(flag);
        algorithm.onDestroyAlgorithm();
    }
}
