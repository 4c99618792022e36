package com.miui.gallery.storage.constants;

import com.miui.gallery.model.dto.Album;

/** The system apps' media folders, relative to a storage root. */
public class MIUIStorageConstants {
    public static final String DIRECTORY_CAMERA_PATH = "DCIM/Camera";
    /** Screenshots in the old layout. */
    public static final String DIRECTORY_SCREENSHOT_PATH = Album.PATH_SCREENSHOTS;
    /** Screen recordings in the old layout. */
    public static final String DIRECTORY_SCREENRECORDER_PATH = Album.PATH_SCREEN_RECORDER;
    /** Screenshots and screen recordings together in the new layout. */
    public static final String DIRECTORY_SCREENSHOT_AND_SCREENRECORDER_PATH = Album.PATH_NEW_SCREENSHOTS;
}
