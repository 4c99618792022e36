package com.miui.gallery.settings;

import android.preference.PreferenceActivity;

/**
 * 基础的设置界面
 */
public class GalleryPreferenceActivity extends PreferenceActivity {
}
