package com.miui.gallery.activity;

/**
 * The photo page as the gallery's own lists open it (through {@link com.miui.gallery.util.PhotoPageIntent}).
 * Written from its callers, which only name the class. The full photo page (the PhotoPageFragment of its base
 * PhotoPageActivity) is not in this build yet, so this screen is that base, which receives the intent.
 */
public class InternalPhotoPageActivity extends PhotoPageActivity {
}
