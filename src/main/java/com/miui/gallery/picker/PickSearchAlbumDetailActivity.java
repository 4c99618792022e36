package com.miui.gallery.picker;

/**
 * The picker opened on a search album (a tag's photos, from the picker's tag list): the album page of the tag's
 * uri, which the launching intent carries as its data.
 */
public class PickSearchAlbumDetailActivity extends PickAlbumDetailActivity {
}
