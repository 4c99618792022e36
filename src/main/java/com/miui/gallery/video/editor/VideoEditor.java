package com.miui.gallery.video.editor;

import java.util.List;

/**
 * The gallery's video editor (smallest version: the listener of a thumbnail strip, which
 * NexOnGetVideoClipDetailThumbnailsListener feeds from the SDK's clip thumbnails).
 */
public abstract class VideoEditor {
    public interface OnGetVideoThumbnailListener {
        /** The thumbnails in time order; null when they could not be taken. */
        void onGetVideoThumbnailCompleted(List<VideoThumbnail> thumbnails);
    }
}
