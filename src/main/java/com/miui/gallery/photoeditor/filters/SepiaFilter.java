package com.miui.gallery.photoeditor.filters;

/** Sepia step of the photo editor. */
public class SepiaFilter extends Filter {
}
