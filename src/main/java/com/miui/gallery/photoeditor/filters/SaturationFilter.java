package com.miui.gallery.photoeditor.filters;

/** Saturation step of the photo editor. */
public class SaturationFilter extends Filter {
}
