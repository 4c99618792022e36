package com.miui.gallery.card.scenario;

/**
 * Which media rows of the cloud table the gallery's analyses compute on: the media that are in the gallery
 * (not deleted, or kept after a custom or recovery status) and outside the private album.
 */
public class ScenarioConstants {

    private static final String IN_GALLERY = "(localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15)"
            + " OR (localFlag = 0 AND (serverStatus = 'custom' OR serverStatus = 'recovery')))"
            + " AND localGroupId != -1000";

    /** The photos that the image feature (quality, heat map) is computed for. */
    public static final String IMAGE_FEATURE_CALCULATION_SELECTION = "serverType = 1 AND " + IN_GALLERY;

    /** The photos and videos that the face and scene analysis runs on. */
    public static final String ALL_MEDIA_CALCULATION_SELECTION = "serverType IN (1,2) AND " + IN_GALLERY;

    private ScenarioConstants() {
    }
}
