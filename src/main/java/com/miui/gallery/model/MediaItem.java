package com.miui.gallery.model;

/**
 * An item of the system's media store that the gallery's own rows do not hold (its key is the media store id).
 * Its special types are not in a row, so the HDR parse recognizes them from the file.
 */
public class MediaItem extends BaseDataItem {
}
