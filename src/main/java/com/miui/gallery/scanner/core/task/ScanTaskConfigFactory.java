package com.miui.gallery.scanner.core.task;

/**
 * One config per scene code, as the scanner's callers name them: 0 the classical scan of a start, 1 cancel all,
 * 2 the album folders, 3 and 4 MediaStore's new images and videos, 14 the shared albums, 15 an outer app's scan,
 * 21 and 22 the media correction, 23 the trash, 25 the local secret album. No caller names the scene of a request
 * for given paths: 5 is this build's own choice for it.
 */
public class ScanTaskConfigFactory {
    /** The scene of a request that scans the files and folders it names (no caller names one; this build's choice). */
    public static final int SCENE_SCAN_PATHS = 5;

    private ScanTaskConfigFactory() {
    }

    public static ScanTaskConfig get(int sceneCode) {
        return new ScanTaskConfig.Builder().setSceneCode(sceneCode).build();
    }
}
