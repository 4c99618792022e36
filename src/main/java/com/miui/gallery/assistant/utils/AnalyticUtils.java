package com.miui.gallery.assistant.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.miui.gallery.assistant.model.MediaScene;
import com.miui.gallery.preference.GalleryPreferences;
import com.xiaomi.player.videoAnalytic;

import java.util.ArrayList;
import java.util.List;

/**
 * The image analysis results that the widgets crop by (smallest version for the recommend widget's card finder).
 * The crop region of an image is what the gallery's analysis engine (a native algorithm library, not in this
 * build) stored for it; with no stored analysis the region is the invalid one (all -1, not accepted, score 0),
 * which the callers answer with the whole frame.
 */
public class AnalyticUtils {

    /** The aspect of the crop that a widget shows: 1:1, 2:1 (wide) or 2:3 (tall). */
    public enum RegionType {
        ONE_ONE(1f),
        TWO_ONE(2f),
        TWO_THREE(2f / 3f);

        /** Width over height. */
        private final float mAspect;

        RegionType(float aspect) {
            mAspect = aspect;
        }

        /** The type whose aspect is nearest (by ratio) to width over height; 1:1 for a size with no area. */
        public static RegionType getBestMatchRegionTypeByWidthHeight(int width, int height) {
            if (width <= 0 || height <= 0) {
                return ONE_ONE;
            }
            double aspect = Math.log((double) width / height);
            RegionType best = ONE_ONE;
            for (RegionType type : values()) {
                if (Math.abs(aspect - Math.log(type.mAspect)) < Math.abs(aspect - Math.log(best.mAspect))) {
                    best = type;
                }
            }
            return best;
        }
    }

    /** Where the analysis results are read from. */
    public enum DataFetcherType {
        /** The results that the analysis stored in the database. */
        DATA_FETCHER_DB
    }

    /** A crop region in fractions of the image (0..1), whether the analysis recommends the image, and its score. */
    public static class CropRegionInfo {
        public float mCropLeftTopX;
        public float mCropLeftTopY;
        public float mCropRightBottomX;
        public float mCropRightBottomY;
        public boolean mIsAccept;
        public float mScore;

        public CropRegionInfo(float cropLeftTopX, float cropLeftTopY, float cropRightBottomX, float cropRightBottomY) {
            mCropLeftTopX = cropLeftTopX;
            mCropLeftTopY = cropLeftTopY;
            mCropRightBottomX = cropRightBottomX;
            mCropRightBottomY = cropRightBottomY;
        }
    }

    /**
     * The crop region of an image for a region type, as the analysis stored it; the invalid region (-1) when there
     * is none. The analysis engine does not run in this build, so no region is stored.
     */
    public static CropRegionInfo getImageCropRegion(long mediaId, int width, int height, int orientation,
            RegionType regionType, DataFetcherType dataType, boolean forceAnalytic) {
        return new CropRegionInfo(-1f, -1f, -1f, -1f);
    }

    /**
     * The region of an image (0 left-top, 1 top-center, 2 right-top, 3 right-bottom, 4 bottom-center, 5 left-bottom)
     * that the analysis stored for a card title over it; bottom-center (4) when there is none. The analysis engine
     * does not run in this build, so no region is stored.
     */
    public static int getImageRegion(long mediaId, DataFetcherType dataType) {
        return 4;
    }

    /**
     * Refreshes the stored "power can sync" state from the current battery state (the sticky
     * battery broadcast): the analyses may run unless the system reports its battery low.
     */
    public static void initPowerState(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            GalleryPreferences.Sync.setPowerCanSync(!battery.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false));
        }
    }

    /**
     * The scene rows of a video's tags, each with the span it was found in; an empty list for no
     * tags.
     */
    public static List<MediaScene> generateMediaSceneList(videoAnalytic.VideoTag.TagNode[] nodes, long mediaId,
            int mediaType, String path, long fileSize, boolean isQuickResult, long dateTime) {
        List<MediaScene> scenes = new ArrayList<>();
        if (nodes != null) {
            for (videoAnalytic.VideoTag.TagNode node : nodes) {
                if (node == null) {
                    continue;
                }
                MediaScene scene = newScene(mediaId, mediaType, path, fileSize, isQuickResult, dateTime, node.tag,
                        node.confidence);
                scene.setStartTime(node.start_time);
                scene.setEndTime(node.end_time);
                scenes.add(scene);
            }
        }
        return scenes;
    }

    /**
     * The scene rows of an image's tags, each with the region it was found in; an empty list for no
     * tags.
     */
    public static List<MediaScene> generateMediaSceneList(videoAnalytic.AlbumTag.AlbumTagNode[] nodes, long mediaId,
            int mediaType, String path, long fileSize, boolean isQuickResult, long dateTime) {
        List<MediaScene> scenes = new ArrayList<>();
        if (nodes != null) {
            for (videoAnalytic.AlbumTag.AlbumTagNode node : nodes) {
                if (node == null) {
                    continue;
                }
                MediaScene scene = newScene(mediaId, mediaType, path, fileSize, isQuickResult, dateTime, node.tag,
                        node.confidence);
                scene.setHeatMapPos(node.left_top_x, node.left_top_y, node.right_bottom_x, node.right_bottom_y);
                scenes.add(scene);
            }
        }
        return scenes;
    }

    private static MediaScene newScene(long mediaId, int mediaType, String path, long fileSize,
            boolean isQuickResult, long dateTime, int tag, float confidence) {
        MediaScene scene = new MediaScene(mediaId, mediaType, path, fileSize);
        scene.setSceneTag(tag);
        scene.setConfidence(confidence);
        scene.setIsQuickResult(isQuickResult);
        scene.setDateTime(dateTime);
        return scene;
    }
}
