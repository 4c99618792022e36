/*
 * Sends one analytics event for each applied photo-editor filter whose event id is known. A static
 * table maps filter event ids to event names. trackEvent walks a stack of filters, looks up each
 * filter's getEventId() in that table, and passes any match to GalleryAnalyticsUtils.trackEvent.
 */
package com.miui.gallery.photoeditor;

import android.text.TextUtils;

import com.miui.gallery.photoeditor.filters.AutoFixFilter;
import com.miui.gallery.photoeditor.filters.ColorTemperatureFilter;
import com.miui.gallery.photoeditor.filters.ContrastFilter;
import com.miui.gallery.photoeditor.filters.CropFilter;
import com.miui.gallery.photoeditor.filters.CrossProcessFilter;
import com.miui.gallery.photoeditor.filters.DocumentaryFilter;
import com.miui.gallery.photoeditor.filters.DoodleFilter;
import com.miui.gallery.photoeditor.filters.Filter;
import com.miui.gallery.photoeditor.filters.FisheyeFilter;
import com.miui.gallery.photoeditor.filters.FlipFilter;
import com.miui.gallery.photoeditor.filters.FrameMovieFilter;
import com.miui.gallery.photoeditor.filters.FrameOverlayFilter;
import com.miui.gallery.photoeditor.filters.FrameSurroundFilter;
import com.miui.gallery.photoeditor.filters.GrayscaleFilter;
import com.miui.gallery.photoeditor.filters.HighlightFilter;
import com.miui.gallery.photoeditor.filters.LomoishFilter;
import com.miui.gallery.photoeditor.filters.PosterizeFilter;
import com.miui.gallery.photoeditor.filters.RedEyeFilter;
import com.miui.gallery.photoeditor.filters.RotateFilter;
import com.miui.gallery.photoeditor.filters.SaturationFilter;
import com.miui.gallery.photoeditor.filters.SepiaFilter;
import com.miui.gallery.photoeditor.filters.SharpenFilter;
import com.miui.gallery.photoeditor.filters.StraightenFilter;
import com.miui.gallery.photoeditor.filters.VignetteFilter;
import com.miui.gallery.util.GalleryAnalyticsUtils;

import java.util.HashMap;
import java.util.Stack;

public class PhotoEditorAnalytics {

    // Maps a filter's event id to the analytics event name.
    private static final HashMap<String, String> trackEventList = new HashMap<>();
    static {
        // Keys are fully qualified class names, so a filter's getEventId() must return exactly its
        // class name for it to be matched.
        trackEventList.put(RotateFilter.class.getName(), "v5_editor_旋转");
        trackEventList.put(CropFilter.class.getName(), "v5_editor_裁剪");
        trackEventList.put(FlipFilter.class.getName(), "v5_editor_翻转");
        trackEventList.put(StraightenFilter.class.getName(), "v5_editor_拉直");
        trackEventList.put(FisheyeFilter.class.getName(), "v5_editor_鱼眼镜头");
        trackEventList.put(DoodleFilter.class.getName(), "v5_editor_涂鸦");
        trackEventList.put(AutoFixFilter.class.getName(), "v5_editor_自动改善");
        trackEventList.put(RedEyeFilter.class.getName(), "v5_editor_去红眼");
        trackEventList.put(SharpenFilter.class.getName(), "v5_editor_锐化");
        trackEventList.put(HighlightFilter.class.getName(), "v5_editor_亮度");
        trackEventList.put(ContrastFilter.class.getName(), "v5_editor_对比度");
        trackEventList.put(SaturationFilter.class.getName(), "v5_editor_饱和度");
        trackEventList.put(ColorTemperatureFilter.class.getName(), "v5_editor_色调");
        trackEventList.put(VignetteFilter.class.getName(), "v5_editor_晕影");
        trackEventList.put(LomoishFilter.class.getName(), "v5_editor_LOMO滤镜");
        trackEventList.put(GrayscaleFilter.class.getName(), "v5_editor_黑白滤镜");
        trackEventList.put(DocumentaryFilter.class.getName(), "v5_editor_纪实滤镜");
        trackEventList.put(SepiaFilter.class.getName(), "v5_editor_怀旧滤镜");
        trackEventList.put(CrossProcessFilter.class.getName(), "v5_editor_交叉冲印滤镜");
        trackEventList.put(PosterizeFilter.class.getName(), "v5_editor_色调分离滤镜");
        trackEventList.put(FrameOverlayFilter.class.getName(), "v5_editor_经典框");
        trackEventList.put(FrameMovieFilter.class.getName(), "v5_editor_胶片框");
        // Frame-surround keys join the class name and a frame style name with no separator, so one
        // filter class gives three distinct events. That filter's event id must carry the same
        // suffix; its bare class name has no entry and is not tracked.
        trackEventList.put(FrameSurroundFilter.class.getName() + "photoeditor_frame_semicircle", "v5_editor_半圆框");
        trackEventList.put(FrameSurroundFilter.class.getName() + "photoeditor_frame_white", "v5_editor_白框");
        trackEventList.put(FrameSurroundFilter.class.getName() + "photoeditor_frame_black", "v5_editor_黑框");
    }

    /**
     * Reads the stack by index without popping, so the caller's stack is left unchanged. Events go
     * out from index 0, the earliest pushed filter, up to the top. A filter that appears twice
     * produces two events, and an empty stack sends nothing.
     */
    public static void trackEvent(final Stack<Filter> filterStack) {
        for (int i = 0; i < filterStack.size(); i++) {
            // HashMap.get returns null for an id with no entry, including a null id, since HashMap
            // accepts a null key.
            String eventId = trackEventList.get(filterStack.get(i).getEventId());
            // TextUtils.isEmpty treats null as empty, so unmapped filters are skipped silently
            // instead of sending a null event name.
            if (!TextUtils.isEmpty(eventId)) {
                GalleryAnalyticsUtils.trackEvent(eventId);
            }
        }
    }

}
