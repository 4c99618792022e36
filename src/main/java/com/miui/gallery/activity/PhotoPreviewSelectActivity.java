package com.miui.gallery.activity;

/**
 * The photo page as a list opens it to look over the checked items and pick what to share
 * ({@link com.miui.gallery.util.IntentUtil#gotoPreviewSelectPage}): the photo page in choice mode. The HDR display
 * leaves the source's HDR off on this page where the screen has no XDR.
 */
public class PhotoPreviewSelectActivity extends InternalPhotoPageActivity {
}
