package com.miui.gallery.app.activity;

import miuix.appcompat.app.AppCompatActivity;

/** The base of the gallery's activities, on the vendor-style AppCompat activity. */
public class GalleryActivity extends AppCompatActivity {
}
