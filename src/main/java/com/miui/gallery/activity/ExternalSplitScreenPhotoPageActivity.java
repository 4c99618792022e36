package com.miui.gallery.activity;

/**
 * The photo page as another app opens a photo with it in split screen. Written from its caller, the AI
 * action provider, which only names the class among the photo pages. Nothing in this build starts it yet.
 */
public class ExternalSplitScreenPhotoPageActivity extends BaseExternalPhotoPageActivity {
}
