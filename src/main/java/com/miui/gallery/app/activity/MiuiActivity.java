package com.miui.gallery.app.activity;

/**
 * The gallery's activities with the vendor look (action bar, content insets), on {@link GalleryActivity}.
 * Written from its subclasses, which use only what GalleryActivity gives.
 */
public class MiuiActivity extends GalleryActivity {
}
