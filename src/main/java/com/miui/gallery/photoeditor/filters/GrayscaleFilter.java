package com.miui.gallery.photoeditor.filters;

/** Black and white step of the photo editor. */
public class GrayscaleFilter extends Filter {
}
