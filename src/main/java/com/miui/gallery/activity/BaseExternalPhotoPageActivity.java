package com.miui.gallery.activity;

/**
 * The base of the photo page as other apps open it (the external, translucent and split-screen photo pages).
 * Written from its callers, which only tell it apart from the gallery's own photo page: edits made there are
 * not re-edited or overwritten. The full photo page is not in this build yet.
 */
public class BaseExternalPhotoPageActivity extends PhotoPageActivity {
}
