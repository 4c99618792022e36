package com.miui.gallery.editor.photo;

import com.miui.gallery.util.GallerySamplingStatHelper;

import java.util.Map;

/**
 * Records the editors' sampled events (enter, save, discard and their details) under the editor's tag.
 */
public class Sampler {
    public void recordEvent(String tag, String event) {
        GallerySamplingStatHelper.recordCountEvent(tag, event);
    }

    public void recordEvent(String tag, String event, Map<String, String> params) {
        GallerySamplingStatHelper.recordCountEvent(tag, event, params);
    }
}
