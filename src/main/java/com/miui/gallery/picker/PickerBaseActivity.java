package com.miui.gallery.picker;

import com.miui.gallery.activity.BaseActivity;

/**
 * The base of the pages that another app opens to pick from the gallery outside the gallery's own picker (the
 * system photo picker's permission page); the photo page's HDR display treats them as pickers.
 */
public class PickerBaseActivity extends BaseActivity {
}
