/*
 * Wraps one process-wide videoAnalytic native engine that tags images and, on supported devices,
 * videos. The engine and its initialized flag are static and guarded by the class lock, so all
 * instances share one native state. onInitAlgorithm creates the engine, and checkInit constructs
 * it and configures separate image and video tagging options from the library directory.
 * analyticImage and analyticVideo re-check initialization before each call. clearAlgorithm
 * releases the native state in reverse order and clears the flag so it can be rebuilt.
 */
package com.miui.gallery.assistant.algorithm;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.library.LibraryUtils;
import com.miui.gallery.assistant.manager.AnalyticFaceAndSceneManager;
import com.miui.gallery.domain.LibraryStrategyUtils;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.player.videoAnalytic;

/**
 * 场景识别算法
 */
public class AnalyticSceneAlgorithm extends Algorithm {
    /**
     * Created only in onInitAlgorithm and kept after clearAlgorithm, so a later checkInit
     * reconstructs the same object.
     */
    public static videoAnalytic sVideoAnalytic;
    public static boolean sIsInited;
    /**
     * Evaluated once per instance when it is constructed, then passed to classifyImage on every
     * image call.
     */
    public boolean mIsMTK = LibraryStrategyUtils.isMtk();

    public AnalyticSceneAlgorithm() {
        super(3504L);
    }

    @Override
    public boolean onInitAlgorithm() {
        // checkInit needs the engine created here; before this, construct is called on null, the
        // exception is reported and false is returned.
        synchronized (AnalyticSceneAlgorithm.class) {
            if (sVideoAnalytic == null) {
                sVideoAnalytic = new videoAnalytic();
            }
            return checkInit();
        }
    }

    /**
     * Returns true at once when already initialized; otherwise it builds both configs and
     * initializes the engine. A failure is reported and leaves the flag false, so the next call
     * repeats everything from construct.
     */
    private boolean checkInit() {
        synchronized (AnalyticSceneAlgorithm.class) {
            if (sIsInited) {
                return true;
            }
            try {
                long start = System.currentTimeMillis();
                sVideoAnalytic.construct();
                DefaultLogger.d(TAG, "construct, cost %d", System.currentTimeMillis() - start);

                start = System.currentTimeMillis();
                String libPath = LibraryUtils.getLibraryDirPath(GalleryApp.sGetAndroidContext());
                // The config types are inner classes of the engine's image and video tag members,
                // so they are created through those instances.
                videoAnalytic.AlbumTag.AlbumInitConfig imageConfig = sVideoAnalytic.imageTag.new AlbumInitConfig();
                imageConfig.model_path = libPath;
                imageConfig.dsp_path = libPath;
                DefaultLogger.d(TAG, "library path: %s", libPath + "," + imageConfig.dsp_path);

                // The image config enables three flags combined by bitwise OR; the video config
                // below enables a different set that shares only VIDEO_LABELING.
                imageConfig.function_flag = videoAnalytic.FunctionFlag.VIDEO_LABELING.getValue() | videoAnalytic.FunctionFlag.VIDEO_PERSON_COUNT.getValue() | videoAnalytic.FunctionFlag.VIDEO_HEAT_MAP.getValue();

                videoAnalytic.VideoTag.InitConfig videoInitConfig = sVideoAnalytic.videoTag.new InitConfig();
                videoInitConfig.video_slice_min_time = 1;
                videoInitConfig.model_path = libPath;
                videoInitConfig.dsp_path = libPath;
                DefaultLogger.d(TAG, "library path: %s", libPath + "," + videoInitConfig.dsp_path);
                videoInitConfig.function_flag = videoAnalytic.FunctionFlag.VIDEO_INDOOR_OUTDOOR.getValue() | videoAnalytic.FunctionFlag.VIDEO_SHOT_TYPE.getValue() | videoAnalytic.FunctionFlag.VIDEO_LABELING.getValue();

                sVideoAnalytic.init(false, true, null, imageConfig, videoInitConfig);
                DefaultLogger.d(TAG, "initParams cost %d", System.currentTimeMillis() - start);

                // Set only after construct and init have both succeeded.
                sIsInited = true;
                return true;
            } catch (Exception e) {
                reportAlgorithmError(e);
            }
        }
        return false;
    }

    /**
     * Returns tag nodes for the video, or null when the device lacks video support, initialization
     * fails or the engine throws.
     */
    public videoAnalytic.VideoTag.TagNode[] analyticVideo(String path, boolean useDsp, boolean openMultiThread, boolean onlySceneResult) {
        // This check runs before the lock is taken, so unsupported devices get null without
        // waiting on or initializing the engine.
        if (!AnalyticFaceAndSceneManager.isDeviceSupportVideo()) {
            return null;
        }
        videoAnalytic.VideoTag.TagNode[] tagNodes = null;
        synchronized (AnalyticSceneAlgorithm.class) {
            try {
                if (checkInit()) {
                    DefaultLogger.d(TAG, "analyticVideo start -> %s", path);
                    long start = System.currentTimeMillis();
                    tagNodes = sVideoAnalytic.analyticVideo(path, useDsp, openMultiThread, onlySceneResult, 5L);
                    DefaultLogger.d(TAG, "analyticVideo %s, is quick %s, cost %d", path, onlySceneResult, System.currentTimeMillis() - start);
                }
            } catch (Exception e) {
                reportAlgorithmError(e);
            }
        }
        return tagNodes;
    }

    /**
     * Classifies one image, passing this instance's MTK flag to the engine; returns null on
     * initialization failure or a reported exception.
     */
    public videoAnalytic.FaceAndTagNode analyticImage(String path, boolean useDsp, boolean openMultiThread) {
        videoAnalytic.FaceAndTagNode faceAndTagNode = null;
        synchronized (AnalyticSceneAlgorithm.class) {
            try {
                if (checkInit()) {
                    DefaultLogger.d(TAG, "analyticImage start -> %s", path);
                    long start = System.currentTimeMillis();
                    faceAndTagNode = sVideoAnalytic.classifyImage(path, useDsp, openMultiThread, mIsMTK);
                    DefaultLogger.d(TAG, "analyticImage %s, cost %d", path, System.currentTimeMillis() - start);
                }
            } catch (Exception e) {
                reportAlgorithmError(e);
            }
        }
        return faceAndTagNode;
    }

    @Override
    public boolean isForegroundUsed() {
        return true;
    }

    @Override
    public void onDestroyAlgorithm() {

    }

    @Override
    public void clearAlgorithm() {
        // Teardown mirrors checkInit in reverse: destroy, then destruct. It is skipped when not
        // initialized; if either step throws, the Throwable is reported and sIsInited stays true.
        synchronized (AnalyticSceneAlgorithm.class) {
            try {
                if (sIsInited) {
                    long start = System.currentTimeMillis();
                    sVideoAnalytic.destroy();
                    DefaultLogger.d(TAG, "destroy cost %d", System.currentTimeMillis() - start);

                    start = System.currentTimeMillis();
                    sVideoAnalytic.destruct();
                    DefaultLogger.d(TAG, "destruct cost %d", System.currentTimeMillis() - start);
                    sIsInited = false;
                }
            } catch (Throwable e) {
                DefaultLogger.e(TAG, "clearAlgorithm exception " + e);
                reportAlgorithmError(e);
            }
        }
    }
}
