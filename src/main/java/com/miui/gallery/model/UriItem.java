package com.miui.gallery.model;

/**
 * A media item that the photo page shows from a uri handed in by another app, not from the
 * gallery's own tables; it can't be copied to the clipboard as a gallery item.
 */
public class UriItem extends BaseDataItem {
}
