package com.miui.gallery.photoeditor.filters;

/** Brightness step of the photo editor. */
public class HighlightFilter extends Filter {
}
