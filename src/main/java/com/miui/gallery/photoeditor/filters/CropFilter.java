package com.miui.gallery.photoeditor.filters;

/** Crop step of the photo editor. */
public class CropFilter extends Filter {
}
